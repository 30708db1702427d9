/*
 * BaseResponse subclass whose data holds a list of User objects, stored by reference.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class UserListResponse extends BaseResponse {

    private List<User> data;

    public List<User> getData() {
        return data;
    }

    public void setData(List<User> data) {
        this.data = data;
    }
}
