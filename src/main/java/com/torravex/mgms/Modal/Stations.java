/*
 * Holds a station's id, name, coordinates and address as plain strings, kept exactly as received
 * with no parsing or checks; the name is reached only through toString.
 */
package com.torravex.mgms.Modal;

/**
 * One air-quality station as the back end lists it. The spinners show its name (toString).
 */
public class Stations {
    private String id;
    private String station;
    private String latitude;
    private String longitude;
    private String address;

    public Stations(String id, String station, String latitude, String longitude, String address) {
        this.id = id;
        this.station = station;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        // Returns the name field, which is what an ArrayAdapter draws for each spinner row; no
        // getter exposes it otherwise.
        return station;
    }
}
