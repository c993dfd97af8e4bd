/*
 * Plain holder for one bus route with routeId, busId, pickType, routeName and goTime, all kept as
 * strings without parsing. routeId is the key the station service filters route details and users
 * by.
 */
package com.oblenix.domain;

public class SBusRoute {
    private String routeId;
    private String busId;
    private String pickType;
    private String routeName;
    private String goTime;

    public SBusRoute() {

    }

    /**
     * Stores the five values in declaration order with no checks; the no-argument constructor
     * leaves all of them null.
     */
    public SBusRoute(String routeId, String busId, String pickType, String routeName, String goTime) {
        this.routeId = routeId;
        this.busId = busId;
        this.pickType = pickType;
        this.routeName = routeName;
        this.goTime = goTime;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public String getPickType() {
        return pickType;
    }

    public void setPickType(String pickType) {
        this.pickType = pickType;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getGoTime() {
        return goTime;
    }

    public void setGoTime(String goTime) {
        this.goTime = goTime;
    }
}
