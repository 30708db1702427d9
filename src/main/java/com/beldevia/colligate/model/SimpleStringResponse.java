/*
 * BaseResponse subclass whose data is a single string, set and returned unchanged.
 */
package com.beldevia.colligate.model;

public class SimpleStringResponse extends BaseResponse {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
