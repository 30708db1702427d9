/*
 * One shop comment: the commenter's head image, the comment text, a time string and a float rank
 * for the goods.
 */
package com.beldevia.colligate.model;

public class ShopComment {

    private String user_head_img;
    private String content;
    /**
     * The time stays a string, so no parsing or time-zone handling happens here.
     */
    private String time;
    /**
     * goods_rank starts at 0 and has no range check, so the setter keeps any float it is given.
     */
    private float goods_rank;

    public String getUser_head_img() {
        return user_head_img;
    }

    public void setUser_head_img(String user_head_img) {
        this.user_head_img = user_head_img;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public float getGoods_rank() {
        return goods_rank;
    }

    public void setGoods_rank(float goods_rank) {
        this.goods_rank = goods_rank;
    }
}
