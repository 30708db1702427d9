/*
 * Reply carrying a list of City entries in data, beside BaseResponse's code and message.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class CityListResponse extends BaseResponse {

    private List<City> data;

    public List<City> getData() {
        return data;
    }

    public void setData(List<City> data) {
        this.data = data;
    }
}
