/*
 * Bean with a no-argument constructor and a getter and setter per coordinate, the shape Firebase's
 * getValue(Class) mapping needs.
 */
package com.kt.biskit.data;

/**
 * A company's position under biskit/company/&lt;name&gt;.
 */
public class DataCompanyInfo {
    double latitude;
    double longitude;

    public DataCompanyInfo() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
