package com.valvovex.location;

/**
 * Where the device is, as the SOS message states it: a readable address and a map link.
 */
public class LocationInfo {
    public String address;
    public String url;
}
