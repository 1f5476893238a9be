// Stand-in for the AMap location client (device stand-in).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

/**
 * Each request delivers one fix, posted to the main looper, at the system properties amap.location.lat /
 * amap.location.lon (default 31.2304 / 121.4737); none when amap.location.lat is "none".
 */
public class LocationManagerProxy {
    private static LocationManagerProxy instance;
    private final HashSet<AMapLocationListener> listeners = new HashSet<AMapLocationListener>();

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy();
        }
        return instance;
    }

    /**
     * Ignores minTime and minDistance and posts a single fix per request, unlike AMap, which keeps
     * sending fixes at the requested interval.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        listeners.add(listener);
        final String lat = System.getProperty("amap.location.lat", "31.2304");
        final String lon = System.getProperty("amap.location.lon", "121.4737");
        if ("none".equals(lat)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listeners.contains(listener)) {
                    AMapLocation location = new AMapLocation(provider);
                    location.setLatitude(Double.parseDouble(lat));
                    location.setLongitude(Double.parseDouble(lon));
                    location.setTime(System.currentTimeMillis());
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }
}
