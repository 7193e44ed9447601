/*
 * Wraps an AMap fix and copies its coordinates, time, accuracy and speed into its own fields. It
 * writes itself to a Parcel, so LocationParcelHelper can store it as bytes and rebuild it through
 * CREATOR.
 */
package com.solrodor.mapsdk.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.location.AMapLocation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One location fix: coordinates, time, accuracy radius and speed, with the AMap fix it came from.
 */
public class SFLocation implements Parcelable {
    /**
     * Written to a parcel by ordinal, so reordering SFMapType would change what stored bytes read
     * back as.
     */
    private final SFMapType mapType;
    private final AMapLocation aMapLocation;
    private double latitude;
    private double longitude;
    private long time;
    private final float radius;
    private final float speed;

    public SFLocation(SFMapType mapType, AMapLocation location) {
        this.mapType = mapType;
        this.aMapLocation = location;
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.time = location.getTime();
        this.radius = location.getAccuracy();
        this.speed = location.getSpeed();
    }

    protected SFLocation(Parcel in) {
        // Reads must follow exactly the order of writeToParcel; any other order puts the wrong
        // bytes into each field.
        mapType = SFMapType.values()[in.readInt()];
        latitude = in.readDouble();
        longitude = in.readDouble();
        time = in.readLong();
        radius = in.readFloat();
        speed = in.readFloat();
        aMapLocation = in.readParcelable(AMapLocation.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mapType.ordinal());
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(time);
        dest.writeFloat(radius);
        dest.writeFloat(speed);
        dest.writeParcelable(aMapLocation, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SFLocation> CREATOR = new Creator<SFLocation>() {
        @Override
        public SFLocation createFromParcel(Parcel in) {
            return new SFLocation(in);
        }

        @Override
        public SFLocation[] newArray(int size) {
            return new SFLocation[size];
        }
    };

    public AMapLocation getAMapLocation() {
        return aMapLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * The setters change only the copied fields; getAMapLocation still returns the fix as it was
     * received.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Milliseconds since the epoch, as AMapLocation.getTime gives them.
     */
    public long getTimeMills() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTimeStr() {
        // Formatted in the device's default locale and time zone. A new SimpleDateFormat is built
        // on each call, so threads never share one, which that class does not allow.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }
}
