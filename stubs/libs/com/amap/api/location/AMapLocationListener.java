// Stand-in for AMap location (com.amap.api.location.AMapLocationListener): receives each fix or error.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation amapLocation);
}
