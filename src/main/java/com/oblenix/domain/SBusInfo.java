/*
 * Pairs a bus id with its display name. Both are plain strings with no checks, set through the
 * constructor or the setters.
 */
package com.oblenix.domain;

/**
 * 班车信息 (a row of ak_sbus_info).
 */
public class SBusInfo {
    private String busId;
    private String busName;

    /**
     * Leaves both fields null until they are set.
     */
    public SBusInfo() {

    }

    public SBusInfo(String busId, String busName) {
        this.busId = busId;
        this.busName = busName;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public String getBusName() {
        return busName;
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }
}
