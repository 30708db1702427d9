/*
 * Adds a MyFans list payload to BaseResponse; data is null, not empty, until set.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class MyFansResponse extends BaseResponse{


    private List<MyFans> data;

    public List<MyFans> getData() {
        return data;
    }

    public void setData(List<MyFans> data) {
        this.data = data;
    }
}
