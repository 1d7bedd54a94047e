// Stand-in for the location SDK's result (a device service that can't be had here): wraps an android.location.Location.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    // time
    public String b() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location.getTime())); }
    // latitude
    public double c() { return location.getLatitude(); }
    // longitude
    public double d() { return location.getLongitude(); }
    // altitude
    public double e() { return location.getAltitude(); }
    // speed
    public float f() { return location.getSpeed(); }
    // radius
    public float g() { return location.getAccuracy(); }
    // result type
    public int i() { return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation; }
    // satellite count
    public int j() { return location.getExtras() == null ? 0 : location.getExtras().getInt("satellites"); }
    // direction
    public float k() { return location.getBearing(); }
    // address (gps, network): no geocoder here
    public String n() { return ""; }
    public String o() { return ""; }
    // operators
    public int s() { return 0; }
}
