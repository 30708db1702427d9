/*
 * Response holder that adds a list of OrderList entries to BaseResponse; the setter keeps the list
 * it is given, not a copy.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class OrderListResponse extends BaseResponse {

    private List<OrderList> data;

    public List<OrderList> getData() {
        return data;
    }

    public void setData(List<OrderList> data) {
        this.data = data;
    }
}
