/*
 * Adds a single ShopListInfo payload to BaseResponse; data stays null until set.
 */
package com.beldevia.colligate.model;

public class ShopListInfoResponse extends BaseResponse{

    private ShopListInfo data;

    public ShopListInfo getData() {
        return data;
    }

    public void setData(ShopListInfo data) {
        this.data = data;
    }
}
