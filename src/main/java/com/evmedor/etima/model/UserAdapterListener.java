/*
 * Callback interface that receives the User chosen from a list.
 */
package com.evmedor.etima.model;

public interface UserAdapterListener {
    void onItemSelected(User user);
}
