/*
 * Shop page data: one nested ShopInfo with the shop's details, plus lists of Goods and Coupon
 * entries. The outer class only stores the three references passed to its setters. ShopInfo is a
 * static nested class, so it can be built without an outer instance. No field is checked or
 * copied, and unset fields stay null, or 0 for numbers.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class ShopListInfo {

    private ShopInfo shop_info;
    /**
     * Both lists are held by reference and are null until set.
     */
    private List<Goods> goods;
    private List<Coupon> coupon;

    public ShopInfo getShop_info() {
        return shop_info;
    }

    public void setShop_info(ShopInfo shop_info) {
        this.shop_info = shop_info;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    public List<Coupon> getCoupon() {
        return coupon;
    }

    public void setCoupon(List<Coupon> coupon) {
        this.coupon = coupon;
    }

    /**
     * Because it is static, callers create it as new ShopListInfo.ShopInfo() with no ShopListInfo
     * instance.
     */
    public static class ShopInfo {

        private int shop_id;
        private String shop_name;
        private String shop_headUrl;
        /**
         * star is a float with no range check; the setter keeps whatever value it gets.
         */
        private float star;
        /**
         * goodsnums is a separate count; nothing here keeps it equal to the size of the goods
         * list.
         */
        private int goodsnums;
        private String classname;
        private String location_address;
        /**
         * Start and end times are plain strings; nothing parses them or checks that one comes
         * before the other.
         */
        private String start_time;
        private String end_time;
        private String user_id;
        /**
         * lat and lng are kept as strings, so any numeric use needs parsing, and parsing fails on
         * null or non-numeric text.
         */
        private String lat;
        private String lng;

        public int getShop_id() {
            return shop_id;
        }

        public void setShop_id(int shop_id) {
            this.shop_id = shop_id;
        }

        public String getShop_name() {
            return shop_name;
        }

        public void setShop_name(String shop_name) {
            this.shop_name = shop_name;
        }

        public String getShop_headUrl() {
            return shop_headUrl;
        }

        public void setShop_headUrl(String shop_headUrl) {
            this.shop_headUrl = shop_headUrl;
        }

        public float getStar() {
            return star;
        }

        public void setStar(float star) {
            this.star = star;
        }

        public int getGoodsnums() {
            return goodsnums;
        }

        public void setGoodsnums(int goodsnums) {
            this.goodsnums = goodsnums;
        }

        public String getClassname() {
            return classname;
        }

        public void setClassname(String classname) {
            this.classname = classname;
        }

        public String getLocation_address() {
            return location_address;
        }

        public void setLocation_address(String location_address) {
            this.location_address = location_address;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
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
    }
}
