/*
 * Mutable value holder for one bus entry: a current stop number, a people count, a bus number, a
 * stop name and a remaining-time value, each read and written through plain getters and setters
 * with no checks.
 */
package com.kt.biskit.data;

public class DataBusItem {
    /**
     * Fields are package-private, so code in the same package can read or change them without
     * going through the setters.
     */
    int currentBusStopNum;
    int peopleCount;
    String busNum;
    String busStopName;
    int busTimeRemained;

    /**
     * Leaves both strings null and all three ints at 0 until the setters run.
     */
    public DataBusItem() {
    }

    public DataBusItem(int currentBusStopNum, int peopleCount, String busNum, String busStopName, int busTimeRemained) {
        this.currentBusStopNum = currentBusStopNum;
        this.peopleCount = peopleCount;
        this.busNum = busNum;
        this.busStopName = busStopName;
        this.busTimeRemained = busTimeRemained;
    }

    public int getCurrentBusStopNum() {
        return currentBusStopNum;
    }

    public void setCurrentBusStopNum(int currentBusStopNum) {
        this.currentBusStopNum = currentBusStopNum;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public String getBusNum() {
        return busNum;
    }

    public void setBusNum(String busNum) {
        this.busNum = busNum;
    }

    public String getBusStopName() {
        return busStopName;
    }

    public void setBusStopName(String busStopName) {
        this.busStopName = busStopName;
    }

    public int getBusTimeRemained() {
        return busTimeRemained;
    }

    public void setBusTimeRemained(int busTimeRemained) {
        this.busTimeRemained = busTimeRemained;
    }
}
