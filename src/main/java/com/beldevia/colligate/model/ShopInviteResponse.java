/*
 * Adds a single ShopInvite payload to BaseResponse; data stays null until set.
 */
package com.beldevia.colligate.model;

public class ShopInviteResponse extends BaseResponse {

    private ShopInvite data;

    public ShopInvite getData() {
        return data;
    }

    public void setData(ShopInvite data) {
        this.data = data;
    }
}
