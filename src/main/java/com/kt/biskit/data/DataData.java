/*
 * Pairs a list of bus start time strings with an int icon color, exposed through plain accessors.
 */
package com.kt.biskit.data;

import java.util.ArrayList;

public class DataData {
    ArrayList<String> busStartTime;
    int iconColor;

    public DataData() {
    }

    public DataData(ArrayList<String> busStartTime, int iconColor) {
        // Keeps the caller's list itself, not a copy, so later changes through either reference
        // are shared.
        this.busStartTime = busStartTime;
        this.iconColor = iconColor;
    }

    public ArrayList<String> getBusStartTime() {
        return busStartTime;
    }

    public void setBusStartTime(ArrayList<String> busStartTime) {
        this.busStartTime = busStartTime;
    }

    public int getIconColor() {
        return iconColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }
}
