/*
 * One product as parsed by Gson from a reply. Ids and counts are ints, while price and text fields
 * arrive as strings, and all_images is a list of strings. Each field is filled by its exact name.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class Goods {

    private int goods_id;
    private String goods_name;
    /**
     * The price is kept as text, so any arithmetic needs it parsed first; an absent key leaves it
     * null.
     */
    private String shop_price;
    private String original_img;
    private String give_comment;
    /**
     * An int; a missing key gives 0.
     */
    private int sales_sum;
    private String goods_remark;
    /**
     * Null, not an empty list, when the key is missing; check before iterating.
     */
    private List<String> all_images;

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getShop_price() {
        return shop_price;
    }

    public void setShop_price(String shop_price) {
        this.shop_price = shop_price;
    }

    public String getOriginal_img() {
        return original_img;
    }

    public void setOriginal_img(String original_img) {
        this.original_img = original_img;
    }

    public String getGive_comment() {
        return give_comment;
    }

    public void setGive_comment(String give_comment) {
        this.give_comment = give_comment;
    }

    public int getSales_sum() {
        return sales_sum;
    }

    public void setSales_sum(int sales_sum) {
        this.sales_sum = sales_sum;
    }

    public String getGoods_remark() {
        return goods_remark;
    }

    public void setGoods_remark(String goods_remark) {
        this.goods_remark = goods_remark;
    }

    public List<String> getAll_images() {
        return all_images;
    }

    public void setAll_images(List<String> all_images) {
        this.all_images = all_images;
    }
}
