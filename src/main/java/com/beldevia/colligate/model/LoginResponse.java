/*
 * Reply whose data is a single User, not a list.
 */
package com.beldevia.colligate.model;

public class LoginResponse extends BaseResponse {

    private User data;

    public User getData() {
        return data;
    }

    public void setData(User data) {
        this.data = data;
    }
}
