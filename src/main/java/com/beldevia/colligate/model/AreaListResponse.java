/*
 * Reply carrying a list of Area entries in data, beside BaseResponse's code and message.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class AreaListResponse extends BaseResponse {

    private List<Area> data;

    public List<Area> getData() {
        return data;
    }

    public void setData(List<Area> data) {
        this.data = data;
    }
}
