// Stand-in for the HERE SDK's search Address, written from the app's caller (heremap/HereLocationManager).
package com.here.android.mpa.search;

public class Address {
    private String city;

    public String getCity() {
        return city;
    }
}
