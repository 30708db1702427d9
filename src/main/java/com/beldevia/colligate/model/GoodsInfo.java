/*
 * Groups one Goods record with a comment count, a star value and a list of ShopComment entries,
 * each reached through a plain getter and setter.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class GoodsInfo {
    private Goods goods_info;
    /**
     * The count is a String kept apart from the comment list, so nothing makes it equal
     * comment.size().
     */
    private String comment_num;
    private float star;
    private List<ShopComment> comment;

    public Goods getGoods_info() {
        return goods_info;
    }

    public void setGoods_info(Goods goods_info) {
        this.goods_info = goods_info;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public float getStar() {
        return star;
    }

    public void setStar(float star) {
        this.star = star;
    }

    public List<ShopComment> getComment() {
        return comment;
    }

    public void setComment(List<ShopComment> comment) {
        this.comment = comment;
    }
}
