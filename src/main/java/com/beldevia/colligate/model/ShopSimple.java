/*
 * Describes a shop entry with a field set that differs from Shop: it adds is_cheap and is_give
 * with matching cheap_comment and give_comment text, keeps the class ids as Strings, and has no
 * star or goodsnums. Every field is a plain mutable value behind a getter and setter, with no
 * checks.
 */
package com.beldevia.colligate.model;

public class ShopSimple {

    private int shop_id;
    private String shop_headUrl;
    private int shoping_num;
    /**
     * Ints that read as 0 when unset, so code testing them cannot tell 0 from a missing value.
     */
    private int is_cheap;
    private int is_give;
    private String shop_name;
    /**
     * Coordinates are Strings, as in Shop, and must be parsed before any numeric use.
     */
    private String lat;
    private String lng;
    /**
     * Unlike Shop, class ids are Strings here; comparing them with Shop's int ids needs
     * Integer.parseInt or String.valueOf, and parseInt throws NumberFormatException on null or
     * non-digit text.
     */
    private String class_one;
    private String class_two;
    private String near_distance;
    private String classname;
    /**
     * Text fields are null until set, and nothing ties cheap_comment to is_cheap, so either can be
     * set without the other.
     */
    private String cheap_comment;
    private String give_comment;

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

    public int getIs_cheap() {
        return is_cheap;
    }

    public void setIs_cheap(int is_cheap) {
        this.is_cheap = is_cheap;
    }

    public int getIs_give() {
        return is_give;
    }

    public void setIs_give(int is_give) {
        this.is_give = is_give;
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

    public String getClass_one() {
        return class_one;
    }

    public void setClass_one(String class_one) {
        this.class_one = class_one;
    }

    public String getClass_two() {
        return class_two;
    }

    public void setClass_two(String class_two) {
        this.class_two = class_two;
    }

    public String getCheap_comment() {
        return cheap_comment;
    }

    public void setCheap_comment(String cheap_comment) {
        this.cheap_comment = cheap_comment;
    }

    public String getGive_comment() {
        return give_comment;
    }

    public void setGive_comment(String give_comment) {
        this.give_comment = give_comment;
    }

    public String getNear_distance() {
        return near_distance;
    }

    public void setNear_distance(String near_distance) {
        this.near_distance = near_distance;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }
}
