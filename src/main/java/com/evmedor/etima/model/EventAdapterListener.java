/*
 * Callback interface that receives the Event chosen from a list.
 */
package com.evmedor.etima.model;

public interface EventAdapterListener {
    void onItemSelected(Event event);
}
