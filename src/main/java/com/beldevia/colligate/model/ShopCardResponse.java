/*
 * Adds a single ShopCard payload to BaseResponse; data stays null until set.
 */
package com.beldevia.colligate.model;

public class ShopCardResponse extends BaseResponse {

    private ShopCard data;

    public ShopCard getData() {
        return data;
    }

    public void setData(ShopCard data) {
        this.data = data;
    }
}
