/*
 * Data holder for one event. RecyclerEventsActivity fills it from the events JSON,
 * EventListAdapter shows it, and the event form receives it as an intent extra. Serializable lets
 * putExtra carry it, so any new field must be serializable too. Every field, including dates,
 * times and price, keeps the string the server sent, with no parsing or checking.
 */
package com.evmedor.etima.model;

import java.io.Serializable;

/**
 * An event of the company; the poster is the URL that the server serves it under.
 */
public class Event implements Serializable {
    private String id;
    private String name;
    private String director;
    private String genre;
    private String place;
    private String city;
    /**
     * Shown unchanged in the list row's date cell.
     */
    private String dateOfEvent;
    private String timeOfStarting;
    private String timeOfEntry;
    /**
     * Kept as a string, so no number or currency format is applied.
     */
    private String price;
    private String poster;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getDirector() { return director; }

    public void setDirector(String director) { this.director = director; }

    public String getGenre() { return genre; }

    public void setGenre(String genre) { this.genre = genre; }

    public String getPlace() { return place; }

    public void setPlace(String place) { this.place = place; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getDateOfEvent() { return dateOfEvent; }

    public void setDateOfEvent(String dateOfEvent) { this.dateOfEvent = dateOfEvent; }

    public String getTimeOfStarting() { return timeOfStarting; }

    public void setTimeOfStarting(String timeOfStarting) { this.timeOfStarting = timeOfStarting; }

    public String getTimeOfEntry() { return timeOfEntry; }

    public void setTimeOfEntry(String timeOfEntry) { this.timeOfEntry = timeOfEntry; }

    public String getPrice() { return price; }

    public void setPrice(String price) { this.price = price; }

    public String getPoster() { return poster; }

    public void setPoster(String poster) { this.poster = poster; }
}
