/*
 * Bundles five lists of bus data into one object: bus infos, routes, route details, stations and
 * users. Getters return the stored list references and setters store the references they are
 * given, so changes made through a returned list show up in this object.
 */
package com.oblenix.domain;

import java.util.ArrayList;

/**
 * 服务端下发的数据分装
 */
public class BusData {
    private ArrayList<SBusInfo> busInfos;
    private ArrayList<SBusRoute> busRoutes;
    private ArrayList<SBusRouteDetail> routesDetails;
    private ArrayList<SBusStation> busStations;
    private ArrayList<SBusUser> busUsers;


    /**
     * Leaves all five lists null until they are set, so callers must check for null before
     * iterating.
     */
    public BusData() {

    }

    /**
     * Keeps the passed references as they are; any of them may be null.
     */
    public BusData(ArrayList<SBusInfo> busInfos, ArrayList<SBusRoute> busRoutes, ArrayList<SBusRouteDetail> routesDetails, ArrayList<SBusStation> busStations, ArrayList<SBusUser> busUsers) {
        this.busInfos = busInfos;
        this.busRoutes = busRoutes;
        this.routesDetails = routesDetails;
        this.busStations = busStations;
        this.busUsers = busUsers;
    }

    public ArrayList<SBusInfo> getBusInfos() {
        return busInfos;
    }

    public void setBusInfos(ArrayList<SBusInfo> busInfos) {
        this.busInfos = busInfos;
    }

    public ArrayList<SBusRoute> getBusRoutes() {
        return busRoutes;
    }

    public void setBusRoutes(ArrayList<SBusRoute> busRoutes) {
        this.busRoutes = busRoutes;
    }

    public ArrayList<SBusRouteDetail> getRoutesDetails() {
        return routesDetails;
    }

    public void setRoutesDetails(ArrayList<SBusRouteDetail> routesDetails) {
        this.routesDetails = routesDetails;
    }

    public ArrayList<SBusStation> getBusStations() {
        return busStations;
    }

    public void setBusStations(ArrayList<SBusStation> busStations) {
        this.busStations = busStations;
    }

    public ArrayList<SBusUser> getBusUsers() {
        return busUsers;
    }

    public void setBusUsers(ArrayList<SBusUser> busUsers) {
        this.busUsers = busUsers;
    }
}
