// Stand-in for AMap's location client (device): hands on to Android's LocationManager (GPS and
// network providers) and answers on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final LocationListener androidListener = this::deliver;

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        Location last = null;
        for (String provider : PROVIDERS) {
            // Fixes come straight from Android's GPS and network providers, and addresses only
            // from their extras. AMap's client computes fixes itself and looks up the address.
            locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, androidListener, Looper.getMainLooper());
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (option.isLocationCacheEnable() && last != null) {
            Location cached = last;
            new Handler(Looper.getMainLooper()).post(() -> deliver(cached));
        }
    }

    public void onDestroy() {
        locationManager.removeUpdates(androidListener);
        listener = null;
    }

    private void deliver(Location location) {
        if (listener != null) {
            listener.onLocationChanged(new AMapLocation(location, option.isNeedAddress()));
        }
    }
}
