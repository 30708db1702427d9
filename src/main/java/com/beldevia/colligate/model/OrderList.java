/*
 * One order row parsed by Gson: shop and goods names, quantity, price, image, status and two ids.
 * Each field is matched to its JSON key by exact name.
 */
package com.beldevia.colligate.model;

public class OrderList {

    private String shop_name;
    private String goods_name;
    /**
     * num and order_status are ints and read as 0 when the key is missing.
     */
    private int num;
    /**
     * The price is text while num is an int, so a line total needs goods_price parsed first.
     */
    private String goods_price;
    private String image;
    private int order_status;
    /**
     * order_id arrives as text while goods_id is an int; the two ids differ in type.
     */
    private String order_id;
    private int goods_id;

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }
}
