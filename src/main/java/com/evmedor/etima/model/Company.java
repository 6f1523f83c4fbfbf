/*
 * Data holder for a company account. RecyclerEventsActivity fills it field by field from the
 * server's JSON and passes it to the company form as an intent extra. It implements Serializable
 * so putExtra can carry it, which requires every field to stay serializable; all of them are
 * Strings. Getters and setters do no checking, so a field stays null until it is set.
 */
package com.evmedor.etima.model;

import java.io.Serializable;

/**
 * A company account's record; the logo is the URL that the server serves it under.
 */
public class Company implements Serializable {
    private String name;
    /**
     * Filled from the company director key of the JSON.
     */
    private String leader;
    private String branch;
    private String city;
    private String country;
    private String address;
    private String email;
    private String telephone;
    private String website;
    private String logo;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getLeader() { return leader; }

    public void setLeader(String leader) { this.leader = leader; }

    public String getBranch() { return branch; }

    public void setBranch(String branch) { this.branch = branch; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getTelephone() { return telephone; }

    public void setTelephone(String telephone) { this.telephone = telephone; }

    public String getWebsite() { return website; }

    public void setWebsite(String website) { this.website = website; }

    public String getLogo() { return logo; }

    public void setLogo(String logo) { this.logo = logo; }
}
