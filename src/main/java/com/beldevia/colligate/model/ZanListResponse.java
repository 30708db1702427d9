/*
 * BaseResponse subclass whose data is a list of Zan objects, which themselves hold no fields.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class ZanListResponse extends BaseResponse {

    private List<Zan> data;

    public List<Zan> getData() {
        return data;
    }

    public void setData(List<Zan> data) {
        this.data = data;
    }
}
