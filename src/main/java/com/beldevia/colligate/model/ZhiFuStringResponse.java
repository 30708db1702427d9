/*
 * Adds a ZhiFuString payload to BaseResponse; the toString override only delegates to the
 * inherited one, so output is unchanged.
 */
package com.beldevia.colligate.model;

public class ZhiFuStringResponse extends BaseResponse{

    private ZhiFuString data;

    public ZhiFuString getData() {
        return data;
    }

    public void setData(ZhiFuString data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
