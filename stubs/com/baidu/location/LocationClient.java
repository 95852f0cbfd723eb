// Stand-in for the Baidu location service's client (com.baidu.location.LocationClient): while
// started it hands its listeners the device's newest last known location (Android's
// LocationManager) every scan span, on the main thread. Coordinates stay as Android gives them
// (no conversion to the coorType).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            BDLocation location = lastKnownLocation();
            // With no fix the listeners hear nothing here, but Baidu's client still calls
            // onReceiveLocation, with a failure code in getLocType.
            if (location != null) {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            // Any span above 0 repeats here, while Baidu's client treats a span under 1000 ms as a
            // single fix.
            if (started && option.scanSpan > 0) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(scan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    /** The newest fix of the enabled providers, or null when none has one or permission is missing. */
    private BDLocation lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) continue;
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                return null;
            }
            if (location == null || (!option.enableSimulateGps && location.isFromMockProvider())) continue;
            if (best == null || location.getTime() > best.getTime()) best = location;
        }
        if (best == null) return null;
        return new BDLocation(best.getLatitude(), best.getLongitude(),
                option.isNeedAddress ? address(best) : null);
    }

    private String address(Location location) {
        if (!Geocoder.isPresent()) return null;
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found == null || found.isEmpty() || found.get(0).getMaxAddressLineIndex() < 0) return null;
            return found.get(0).getAddressLine(0);
        } catch (IOException e) {
            return null;
        }
    }
}
