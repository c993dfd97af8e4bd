/*
 * Carries one stored position fix as fixed values. The constructor sets all seven fields and only
 * getters follow (id has none), so a changed fix needs a new object.
 */
package com.oblenix.domain;

/**
 * 定位信息 (a row of ak_Terminal_GpsInfo).
 */
public class GpsInfo {
    private int id;
    private double longitude;//经度
    private double latitude;//纬度
    private String address;
    /**
     * Upload flag kept as text, not a boolean.
     */
    private String isUpload;
    /**
     * Time of the fix as text, stored exactly as the caller passed it.
     */
    private String timestemp;
    /**
     * Route the fix belongs to, as a text id.
     */
    private String routeId;

    /**
     * Argument order is id, longitude, latitude, address, isUpload, timestemp, routeId.
     */
    public GpsInfo(int id, double longitude, double latitude, String address, String isUpload, String timestemp, String routeId) {
        this.id = id;
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
        this.isUpload = isUpload;
        this.timestemp = timestemp;
        this.routeId = routeId;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAddress() {
        return address;
    }

    public String getIsUpload() {
        return isUpload;
    }

    public String getTimestemp() {
        return timestemp;
    }

    public String getRouteId() {
        return routeId;
    }
}
