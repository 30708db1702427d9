/*
 * Adds a single GoodsInfo payload to BaseResponse; data stays null until set.
 */
package com.beldevia.colligate.model;

public class GoodsInfoResponse extends BaseResponse {

    private GoodsInfo data;

    public GoodsInfo getData() {
        return data;
    }

    public void setData(GoodsInfo data) {
        this.data = data;
    }
}
