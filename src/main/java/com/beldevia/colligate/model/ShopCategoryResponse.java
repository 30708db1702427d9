/*
 * Adds a ShopCategoryOne list payload to BaseResponse; data is null, not an empty list, until set.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class ShopCategoryResponse extends BaseResponse {

    private List<ShopCategoryOne> data;

    public List<ShopCategoryOne> getData() {
        return data;
    }

    public void setData(List<ShopCategoryOne> data) {
        this.data = data;
    }
}
