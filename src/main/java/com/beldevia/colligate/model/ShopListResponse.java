/*
 * Adds a ShopList payload to BaseResponse, holding a count next to a list of Shop entries.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class ShopListResponse extends BaseResponse {
    private ShopList data;

    public ShopList getData() {
        return data;
    }

    public void setData(ShopList data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so creating one with new needs an enclosing ShopListResponse;
     * count is stored on its own and need not match all_shop.size().
     */
    public class ShopList {
        //总数
        private int count;
        //附近商铺信息
        private List<Shop> all_shop;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<Shop> getAll_shop() {
            return all_shop;
        }

        public void setAll_shop(List<Shop> all_shop) {
            this.all_shop = all_shop;
        }
    }
}
