/*
 * Holds one station with every field as a string, set through the constructor or the setters with
 * no parsing or checks. Coordinates therefore pass between storage and upload unchanged as text.
 */
package com.oblenix.domain;

/**
 * 车站 (a row of ak_sbus_station). Latitude and longitude are kept as text; empty or null means
 * the station has not been located yet.
 */
public class SBusStation {
    private String stationId;
    /**
     * Text form; a caller must parse it before doing any distance math.
     */
    private String latitude;
    private String longitude;
    private String name;
    private String type;

    /**
     * Leaves all five fields null, which also marks the station as not yet located.
     */
    public SBusStation() {

    }

    /**
     * Argument order is stationId, latitude, longitude, name, type. Latitude comes before
     * longitude here, the reverse of GpsInfo's constructor, so values moved between the two must
     * be swapped.
     */
    public SBusStation(String stationId, String latitude, String longitude, String name, String type) {
        this.stationId = stationId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.type = type;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
