/*
 * Adds a MyDiamondList list payload to BaseResponse; data is null, not empty, until set.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class MyDiamondListResponse extends BaseResponse {

    private List<MyDiamondList> data;

    public List<MyDiamondList> getData() {
        return data;
    }

    public void setData(List<MyDiamondList> data) {
        this.data = data;
    }
}
