/*
 * Adds a UserSearch list payload to BaseResponse; data is null, not an empty list, until set.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class UserSearchResponse extends BaseResponse{

    private List<UserSearch> data;

    public List<UserSearch> getData() {
        return data;
    }

    public void setData(List<UserSearch> data) {
        this.data = data;
    }
}
