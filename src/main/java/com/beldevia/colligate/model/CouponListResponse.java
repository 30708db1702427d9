/*
 * Adds a CouponSelect list payload to BaseResponse; data is null, not an empty list, until set.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class CouponListResponse extends BaseResponse{

    private List<CouponSelect> data;

    public List<CouponSelect> getData() {
        return data;
    }

    public void setData(List<CouponSelect> data) {
        this.data = data;
    }
}
