/*
 * Mutable holder for one post: its author, text, time, image links, and several int counters and
 * flags. Each value has a plain getter and setter. Nothing is checked, converted or copied, and
 * unset fields stay null or 0.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class Post {

    private String id;
    private String userId;
    private String nickname;
    private String detail;
    private String createTime;
    private String uimgUrl;
    /**
     * The list is held by reference, so changes the caller makes through the list it passed in or
     * got back show up here.
     */
    private List<String> imgUrl;
    /**
     * is_good and is_collect are plain ints; nothing here limits them to any set of values.
     */
    private int is_good;
    private int is_collect;
    private int commentNum;
    /**
     * Its accessors keep the m prefix, so they are spelled getmSpanType and setmSpanType.
     */
    private int mSpanType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUimgUrl() {
        return uimgUrl;
    }

    public void setUimgUrl(String uimgUrl) {
        this.uimgUrl = uimgUrl;
    }

    public List<String> getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(List<String> imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getIs_good() {
        return is_good;
    }

    public void setIs_good(int is_good) {
        this.is_good = is_good;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getmSpanType() {
        return mSpanType;
    }

    public void setmSpanType(int mSpanType) {
        this.mSpanType = mSpanType;
    }
}
