package com.norritec.ejb.service.management;

import java.util.Date;

/**
 * Used for recording statistical data for each type. That is service types like Add, delete, read etc.
 * 
 * 
 */
public class ServiceTypeData {

    /**
     * Times are in milliseconds as recorded by ServiceExecutionDataCollector. A minTime of 0 means
     * no minimum has been recorded yet.
     */
    private double minTime = 0;
    private double maxTime = 0;
    private double totalTime = 0;
    private int totalCalls = 0;
    /**
     * Only setAvgTime changes this value; it is not derived from totalTime and totalCalls on read.
     */
    private double avgTime = 0;
    /**
     * Defaults shown until the first execution is recorded, which overwrites the user, the time
     * and the date.
     */
    private String latestUser = "SYSTEM";
    private double latestTime = 0;
    /**
     * Date.toString uses a different format from the collector's timestamp, so only objects that
     * were never recorded show this form.
     */
    private String latestDate = new Date().toString();

    /**
     * @return the minTime
     */
    public double getMinTime() {
        return minTime;
    }

    /**
     * @param minTime
     *            the minTime to set
     */
    public void setMinTime(double minTime) {
        this.minTime = minTime;
    }

    /**
     * @return the maxTime
     */
    public double getMaxTime() {
        return maxTime;
    }

    /**
     * @param maxTime
     *            the maxTime to set
     */
    public void setMaxTime(double maxTime) {
        this.maxTime = maxTime;
    }

    /**
     * @return the totalTime
     */
    public double getTotalTime() {
        return totalTime;
    }

    /**
     * @param totalTime
     *            the totalTime to set
     */
    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * @return the totalCalls
     */
    public int getTotalCalls() {
        return totalCalls;
    }

    /**
     * @param totalCalls
     *            the totalCalls to set
     */
    public void setTotalCalls(int totalCalls) {
        this.totalCalls = totalCalls;
    }

    /**
     * @return the avgTime
     */
    public double getAvgTime() {
        return avgTime;
    }

    /**
     * @param avgTime
     *            the avgTime to set
     */
    public void setAvgTime(double avgTime) {
        this.avgTime = avgTime;
    }

    /**
     * @return the latestUser
     */
    public String getLatestUser() {
        return latestUser;
    }

    /**
     * @param latestUser
     *            the latestUser to set
     */
    public void setLatestUser(String latestUser) {
        this.latestUser = latestUser;
    }

    /**
     * @return the latestTime
     */
    public double getLatestTime() {
        return latestTime;
    }

    /**
     * @param latestTime
     *            the latestTime to set
     */
    public void setLatestTime(double latestTime) {
        this.latestTime = latestTime;
    }

    /**
     * @return the latestDate
     */
    public String getLatestDate() {
        return latestDate;
    }

    /**
     * @param latestDate
     *            the latestDate to set
     */
    public void setLatestDate(String latestDate) {
        this.latestDate = latestDate;
    }
}
