/*
 * Describes one shop entry, the element type of the all_shop list in ShopListResponse.ShopList, as
 * plain mutable fields with a getter and setter each and no logic of its own.
 */
package com.beldevia.colligate.model;

public class Shop {

    private int shop_id;
    private String shop_headUrl;
    /**
     * shoping_num and goodsnums are separate ints that read as 0 until set, so 0 cannot be told
     * apart from a missing value.
     */
    private int shoping_num;
    private String shop_name;
    /**
     * Latitude and longitude are Strings, so map or distance code must parse them; a null or
     * non-numeric value fails there, not here.
     */
    private String lat;
    private String lng;
    /**
     * Class ids are ints here but Strings in ShopSimple, so copying between the two types needs
     * conversion.
     */
    private int class_one;
    private int class_two;
    private String classname;
    /**
     * A ready-made String; it is not computed from lat and lng in this class.
     */
    private String near_distance;
    /**
     * An int, so a fractional value such as GoodsInfo's float star cannot be held here.
     */
    private int star;
    private int goodsnums;

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_headUrl() {
        return shop_headUrl;
    }

    public void setShop_headUrl(String shop_headUrl) {
        this.shop_headUrl = shop_headUrl;
    }

    public int getShoping_num() {
        return shoping_num;
    }

    public void setShoping_num(int shoping_num) {
        this.shoping_num = shoping_num;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public int getClass_one() {
        return class_one;
    }

    public void setClass_one(int class_one) {
        this.class_one = class_one;
    }

    public int getClass_two() {
        return class_two;
    }

    public void setClass_two(int class_two) {
        this.class_two = class_two;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public int getGoodsnums() {
        return goodsnums;
    }

    public void setGoodsnums(int goodsnums) {
        this.goodsnums = goodsnums;
    }

    public String getNear_distance() {
        return near_distance;
    }

    public void setNear_distance(String near_distance) {
        this.near_distance = near_distance;
    }
}
