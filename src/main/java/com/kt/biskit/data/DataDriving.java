package com.kt.biskit.data;

/**
 * One running bus under driving_bus, keyed by its bus number: the stop it is at, its passenger
 * count and the seconds it reports to the next stop.
 */
public class DataDriving {
    int busStopNum;
    int peopleCount;
    int remainNextBusStopTime;

    /**
     * Firebase fills this through the no-argument constructor and the setters, so the field names
     * must match the keys stored under each bus number.
     */
    public DataDriving() {
    }

    public int getBusStopNum() {
        return busStopNum;
    }

    public void setBusStopNum(int busStopNum) {
        this.busStopNum = busStopNum;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public int getRemainNextBusStopTime() {
        return remainNextBusStopTime;
    }

    public void setRemainNextBusStopTime(int remainNextBusStopTime) {
        this.remainNextBusStopTime = remainNextBusStopTime;
    }
}
