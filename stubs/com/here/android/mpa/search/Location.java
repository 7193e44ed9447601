// Stand-in for the HERE SDK's search Location, written from the app's caller (heremap/HereLocationManager).
package com.here.android.mpa.search;

public class Location {
    private Address address;

    public Address getAddress() {
        return address;
    }
}
