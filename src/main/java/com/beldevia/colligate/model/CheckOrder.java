/*
 * Carries one order's goods, shop, price and contact values as plain mutable fields, and travels
 * as the data of CheckOrderResponse. Each getter and setter returns or stores its value unchanged,
 * so any total or discounted amount must already be set by whoever fills the object.
 */
package com.beldevia.colligate.model;

public class CheckOrder {


    private int goods_id;
    /**
     * Kept as a String while the other amounts are doubles, so comparing or adding it to them
     * needs parsing first; it stays null if never set.
     */
    private String goods_name;
    private String shop_price;
    private double give_bai;
    private int shop_id;
    private double is_baidiyong;
    private double use_bai;
    /**
     * Unset doubles here read as 0.0, so a zero amount cannot be told apart from one that was
     * never filled.
     */
    private double zong_price;
    private String bai_diyong;
    //优惠券数量
    private String counpn;
    //优惠券优惠后金额
    private double last_price;
    private String phone;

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

    public double getGive_bai() {
        return give_bai;
    }

    public void setGive_bai(double give_bai) {
        this.give_bai = give_bai;
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public double getIs_baidiyong() {
        return is_baidiyong;
    }

    public void setIs_baidiyong(double is_baidiyong) {
        this.is_baidiyong = is_baidiyong;
    }

    public double getUse_bai() {
        return use_bai;
    }

    public void setUse_bai(double use_bai) {
        this.use_bai = use_bai;
    }

    public double getZong_price() {
        return zong_price;
    }

    public void setZong_price(double zong_price) {
        this.zong_price = zong_price;
    }

    public String getCounpn() {
        return counpn;
    }

    public void setCounpn(String counpn) {
        this.counpn = counpn;
    }

    /**
     * Returns the stored value as is; it is not derived from zong_price or the coupon fields.
     */
    public double getLast_price() {
        return last_price;
    }

    public void setLast_price(double last_price) {
        this.last_price = last_price;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBai_diyong() {
        return bai_diyong;
    }

    public void setBai_diyong(String bai_diyong) {
        this.bai_diyong = bai_diyong;
    }
}
