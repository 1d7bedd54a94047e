// Stand-in for the location SDK's client (a device service that can't be had here): hands on to
// android.location.LocationManager and reports each fix to the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class g_2 implements LocationListener {
    private final LocationManager manager;
    private final List<c_2> listeners = new ArrayList<c_2>();
    private i option = new i();
    private boolean started;

    public g_2(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // register a listener
    public void b(c_2 listener) { listeners.add(listener); }

    // set the options
    public void a(i option) { this.option = option; }

    // start: the last known fix at once, then updates every scan span
    public void b() {
        if (started || manager == null) return;
        started = true;
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            if (provider.equals(LocationManager.GPS_PROVIDER) && !option.openGps) continue;
            try {
                manager.requestLocationUpdates(provider, option.scanSpan, 0, this, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) onLocationChanged(last);
            } catch (RuntimeException e) {
                // provider missing or no permission: no fix from it
            }
        }
    }

    // stop
    public void c() {
        if (!started) return;
        started = false;
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        BDLocation result = new BDLocation(location);
        for (c_2 listener : new ArrayList<c_2>(listeners)) listener.a(result);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
