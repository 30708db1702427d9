/*
 * Adds a Post1 list payload to BaseResponse; data is null, not empty, until set.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class PostListResponse1 extends BaseResponse{

    private List<Post1> data;

    public List<Post1> getData() {
        return data;
    }

    public void setData(List<Post1> data) {
        this.data = data;
    }
}
