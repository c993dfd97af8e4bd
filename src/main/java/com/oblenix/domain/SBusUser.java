/*
 * Carries one rider row as seven strings set by the full constructor. guid, routeId and type have
 * getters only, so after construction only the user, phone, station and reminder stations can
 * change.
 */
package com.oblenix.domain;

/**
 * 乘车用户 (a row of ak_sbus_users): a person's route and station and the phone to remind.
 */
public class SBusUser {
    private String guid;
    private String userGuid;
    private String reminderTel;
    private String routeId;
    private String stationId;
    private String type;
    /**
     * Kept as a single string; any splitting into several stations is left to whoever reads it.
     */
    private String reminderStations;

    /**
     * Leaves every field null. guid, routeId and type then stay null for good, since they have no
     * setters.
     */
    public SBusUser() {

    }

    /**
     * Argument order follows ReadJson.readBusJson: type comes before reminderStations.
     */
    public SBusUser(String guid, String userGuid, String reminderTel, String routeId, String stationId, String type, String reminderStations) {
        // Assignment follows the argument order, so a caller that swaps type and reminderStations
        // stores each in the other's field.
        this.guid = guid;
        this.userGuid = userGuid;
        this.reminderTel = reminderTel;
        this.routeId = routeId;
        this.stationId = stationId;
        this.type = type;
        this.reminderStations = reminderStations;
    }

    public String getGuid() {
        return guid;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getReminderTel() {
        return reminderTel;
    }

    public void setReminderTel(String reminderTel) {
        this.reminderTel = reminderTel;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getType() {
        return type;
    }

    public String getReminderStations() {
        return reminderStations;
    }

    public void setReminderStations(String reminderStations) {
        this.reminderStations = reminderStations;
    }
}
