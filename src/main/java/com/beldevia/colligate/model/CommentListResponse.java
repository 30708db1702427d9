/*
 * Adds a MyComment list payload to BaseResponse; data is null, not an empty list, until set.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class CommentListResponse extends BaseResponse {

    private List<MyComment> data;

    public List<MyComment> getData() {
        return data;
    }

    public void setData(List<MyComment> data) {
        this.data = data;
    }
}
