/*
 * BaseResponse subclass whose data field holds a list of Post objects, kept by reference.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class PostListResponse extends BaseResponse {

    private List<Post> data;

    public List<Post> getData() {
        return data;
    }

    public void setData(List<Post> data) {
        this.data = data;
    }
}
