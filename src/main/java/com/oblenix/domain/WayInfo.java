/*
 * Gathers a route's id and name with the name of its bus for display. It is filled only through
 * setters after the no-argument constructor.
 */
package com.oblenix.domain;

/**
 * 线路信息 for the route list: a route with the name of its bus.
 */
public class WayInfo {
    private String routeId;
    private String routeName;
    private String pickType;
    /**
     * Belongs to the bus, not the route, and is set on its own with setBusName.
     */
    private String busName;

    /**
     * Leaves all four fields null until the setters run.
     */
    public WayInfo() {

    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public void setPickType(String pickType) {
        this.pickType = pickType;
    }

    public String getBusName() {
        return busName;
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }
}
