// Stand-in for the HERE SDK's GeoCoordinate, written from the app's callers (heremap/, location/, hybirdmap/).
package com.here.android.mpa.common;

/**
 * Holds latitude and longitude only; HERE's class also carries altitude.
 */
public class GeoCoordinate {
    private double latitude;
    private double longitude;

    public GeoCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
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

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
