// Stand-in for the HERE SDK's GeoPosition, written from the app's callers (heremap/, location/, hybirdmap/).
package com.here.android.mpa.common;

import android.location.Location;

import java.util.Date;

/**
 * Both accuracy getters return one shared accuracy, where HERE's GeoPosition reports latitude and
 * longitude accuracy separately.
 */
public class GeoPosition {
    private final GeoCoordinate coordinate;
    private final Date timestamp;
    private double speed;
    private double heading;
    private float accuracy;

    public GeoPosition(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
        this.timestamp = new Date();
    }

    GeoPosition(Location location) {
        this(new GeoCoordinate(location.getLatitude(), location.getLongitude()));
        timestamp.setTime(location.getTime());
        speed = location.getSpeed();
        heading = location.getBearing();
        accuracy = location.getAccuracy();
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    // Speed in m/s.
    public double getSpeed() {
        return speed;
    }

    public double getHeading() {
        return heading;
    }

    public float getLatitudeAccuracy() {
        return accuracy;
    }

    public float getLongitudeAccuracy() {
        return accuracy;
    }

    public boolean isValid() {
        return coordinate != null && Math.abs(coordinate.getLatitude()) <= 90 && Math.abs(coordinate.getLongitude()) <= 180;
    }
}
