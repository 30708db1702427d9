/*
 * Mutable holder of a shop's descriptive strings. Each has a plain getter and setter, and the
 * setters accept null or any text without checks.
 */
package com.beldevia.colligate.model;

public class ShopCard {

    /**
     * shop_img is only a string here; nothing in this class loads it or checks it.
     */
    private String shop_img;
    private String real_name;
    private String shop_name;
    private String class_name;
    private String address;
    /**
     * The phone is kept as a string, so leading zeros and symbols survive; nothing here checks its
     * format.
     */
    private String phone;

    public String getShop_img() {
        return shop_img;
    }

    public void setShop_img(String shop_img) {
        this.shop_img = shop_img;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
