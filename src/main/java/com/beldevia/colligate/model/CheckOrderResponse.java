/*
 * Adds a single CheckOrder payload to BaseResponse; data stays null until set.
 */
package com.beldevia.colligate.model;

public class CheckOrderResponse extends BaseResponse {

    private CheckOrder data;

    public CheckOrder getData() {
        return data;
    }

    public void setData(CheckOrder data) {
        this.data = data;
    }
}
