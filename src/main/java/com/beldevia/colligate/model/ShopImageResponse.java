/*
 * BaseResponse subclass whose data is a nested list of strings; the outer list is stored as
 * passed.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class ShopImageResponse extends BaseResponse {

    private List<List<String>> data;

    public List<List<String>> getData() {
        return data;
    }

    public void setData(List<List<String>> data) {
        this.data = data;
    }
}
