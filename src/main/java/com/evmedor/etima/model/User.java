/*
 * Data holder for one account as the users list shows it, filled from JSON by UserListActivity.
 * The status keeps the server's int and is read both as a boolean and as the display word.
 */
package com.evmedor.etima.model;

/**
 * An account of the ticket service, as the users list shows it.
 */
public class User {
    private String name;
    private String email;
    private String role;
    private String createdAt;
    /**
     * A value of 0 makes getStatus false and the display word actif; 1 makes it true and inactif.
     */
    private int status;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getRole() { return role; }

    public void setRole(String role) { this.role = role; }

    public String getCreatedAt() { return createdAt; }

    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }

    /**
     * The status is kept as an int, as in Task. Any non-zero value reads as true, that is locked.
     */
    public boolean getStatus() { return this.status != 0; }

    public void setStatus(int status) { this.status = status; }

    /**
     * The status word that the users list shows for this user.
     */
    public String getActivityStatus() { return getStatus() ? "inactif" : "actif"; }
}
