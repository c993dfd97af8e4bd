/*
 * Plain holder for one route detail that links a routeId to a stationId, with its own guid and an
 * estimatedTime, all as strings. The station service joins ak_sbus_routesDetails on these ids and
 * orders a route's stations by estimatedTime.
 */
package com.oblenix.domain;

public class SBusRouteDetail {
    private String guid;
    private String estimatedTime;
    private String routeId;
    private String stationId;


    public SBusRouteDetail() {

    }

    /**
     * Parameter order is guid, estimatedTime, routeId, stationId; the no-argument constructor
     * leaves all four null.
     */
    public SBusRouteDetail(String guid, String estimatedTime, String routeId, String stationId) {
        this.guid = guid;
        this.estimatedTime = estimatedTime;
        this.routeId = routeId;
        this.stationId = stationId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getEstimatedTime() {
        return estimatedTime;
    }

    public void setEstimatedTime(String estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }
}
