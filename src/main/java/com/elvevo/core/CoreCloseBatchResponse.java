package com.elvevo.core;

/**
 * The result of closing the open batch: when it was closed and in which time zone.
 */
public class CoreCloseBatchResponse {

    private String timeZone;
    private String batchTime;

    public CoreCloseBatchResponse() {
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getBatchTime() {
        return batchTime;
    }

    public void setBatchTime(String batchTime) {
        this.batchTime = batchTime;
    }
}
