/*
 * Holder that pairs a province ID string with the province text string; both are set and read with
 * no checks.
 */
package com.beldevia.colligate.model;

public class Province {

    private String provinceID;
    private String province;

    public String getProvinceID() {
        return provinceID;
    }

    public void setProvinceID(String provinceID) {
        this.provinceID = provinceID;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
