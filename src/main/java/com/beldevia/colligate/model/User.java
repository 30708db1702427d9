/*
 * Mutable user profile holder with string identity fields and int counters. Each is read and
 * written through a plain getter and setter with no checks.
 */
package com.beldevia.colligate.model;

public class User {

    private String id;
    private String nickname;
    private String imgUrl;
    /**
     * The counters are 0 until set and have no lower bound, so a setter keeps even a negative
     * value.
     */
    private int fansNum;
    private int followNum;
    private int goodNum;
    /**
     * invite_code is stored as given; nothing here checks its form or whether it is unique.
     */
    private String invite_code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }
}
