// Stand-in for AMap location (com.amap.api.location.AMapLocation): a device fix with its address, or an error.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /**
     * These codes are package-private in this stub, while the AMap SDK exposes them as public
     * constants, so app code cannot name them.
     */
    static final int LOCATION_SUCCESS = 0;
    static final int ERROR_CODE_FAILURE_LOCATION = 13;
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    static final int LOCATION_TYPE_GPS = 1;
    static final int LOCATION_TYPE_NETWORK = 5;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private int locationType;
    private String country = "";
    private String province = "";
    private String city = "";
    private String address = "";

    AMapLocation(Location fix) {
        super(fix);
        locationType = android.location.LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? LOCATION_TYPE_GPS : LOCATION_TYPE_NETWORK;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        setTime(System.currentTimeMillis());
    }

    void setAddressFields(String country, String province, String city, String address) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.address = address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    // 1 = GPS, 5 = network (Wi-Fi / cell)
    public int getLocationType() {
        return locationType;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
