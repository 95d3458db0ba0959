/*
 * Mutable holder for one bus stop's arrival time, name and coordinates, with plain accessors and
 * no validation.
 */
package com.kt.biskit.data;

public class DataBusStop {
    int arriveTime;
    String busStopName;
    /**
     * Boxed Doubles, so both coordinates are null after the no-arg constructor, and unboxing a
     * getter result then throws NullPointerException.
     */
    Double latitude;
    Double longitude;

    public DataBusStop() {

    }

    public DataBusStop(int arriveTime, String busStopName, Double latitude, Double longitude) {
        this.arriveTime = arriveTime;
        this.busStopName = busStopName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(int arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getBusStopName() {
        return busStopName;
    }

    public void setBusStopName(String busStopName) {
        this.busStopName = busStopName;
    }

    public Double getLatitude() {
        return latitude;
    }

    /**
     * Takes a primitive, so latitude is non-null once set here, while setLongitude also accepts
     * null.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
