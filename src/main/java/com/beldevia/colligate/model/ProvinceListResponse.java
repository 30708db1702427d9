/*
 * BaseResponse subclass whose data is a list of Province entries; the setter keeps the list as
 * given.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class ProvinceListResponse extends BaseResponse {

    private List<Province> data;

    public List<Province> getData() {
        return data;
    }

    public void setData(List<Province> data) {
        this.data = data;
    }
}
