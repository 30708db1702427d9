// Stand-in for AMap location (com.amap.api.location.AMapLocationClient): locates with the device's LocationManager and Geocoder.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliverFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void startLocation() {
        if (started) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            deliverError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            deliverError(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位服务不可用");
            return;
        }
        started = true;
        Location last = null;
        boolean listening = false;
        try {
            for (String provider : providersFor(option.getLocationMode())) {
                if (!manager.getAllProviders().contains(provider)) {
                    continue;
                }
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
                if (manager.isProviderEnabled(provider)) {
                    // Fixes come from the platform providers at the option's interval. This stub
                    // never reads the location-cache option, which the AMap SDK uses to reuse
                    // recent fixes.
                    manager.requestLocationUpdates(provider, option.getInterval(), 0, updates, Looper.getMainLooper());
                    listening = true;
                }
            }
        } catch (SecurityException e) {
            started = false;
            deliverError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
            return;
        }
        if (last != null) {
            deliverFix(last);
        } else if (!listening) {
            started = false;
            deliverError(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位失败，定位服务未开启");
        }
    }

    public void stopLocation() {
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(updates);
        }
    }

    /** Stops locating for good: nothing more reaches the listener. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static String[] providersFor(AMapLocationClientOption.AMapLocationMode mode) {
        if (mode == AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            return new String[]{LocationManager.GPS_PROVIDER};
        }
        if (mode == AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            return new String[]{LocationManager.NETWORK_PROVIDER};
        }
        return PROVIDERS;
    }

    private void deliverFix(Location fix) {
        final AMapLocation location = new AMapLocation(fix);
        // Without a device Geocoder the fix goes out with empty address fields, whereas the AMap
        // SDK fills the address from its own service.
        if (!option.isNeedAddress() || !Geocoder.isPresent()) {
            post(location);
            return;
        }
        // the address comes from the device's geocoder, which may block: ask it off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                fillAddress(location);
                post(location);
            }
        }).start();
    }

    private void fillAddress(AMapLocation location) {
        try {
            List<Address> found = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return;
            }
            Address a = found.get(0);
            String province = text(a.getAdminArea());
            String city = text(a.getLocality()).length() > 0 ? text(a.getLocality()) : text(a.getSubAdminArea());
            String district = text(a.getSubLocality());
            String line = a.getMaxAddressLineIndex() >= 0 ? text(a.getAddressLine(0)) : "";
            if (line.length() == 0) {
                line = province + (city.equals(province) ? "" : city) + district
                        + text(a.getThoroughfare()) + text(a.getSubThoroughfare()) + text(a.getFeatureName());
            }
            location.setAddressFields(text(a.getCountryName()), province, city, line);
        } catch (IOException e) {
            // no address: the fix goes out with empty address fields
        } catch (IllegalArgumentException e) {
            // bad coordinates: same
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private void deliverError(int code, String info) {
        post(new AMapLocation(code, info));
    }

    private void post(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS && !started) {
                    // stopped while the fix was on its way
                    return;
                }
                listener.onLocationChanged(location);
            }
        });
    }
}
