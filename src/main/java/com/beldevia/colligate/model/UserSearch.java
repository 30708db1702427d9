/*
 * User search result holder: a string id, an area string, and int fields for follow state and
 * counts, all with plain accessors.
 */
package com.beldevia.colligate.model;

public class UserSearch {

    private String id;
    /**
     * is_follow is an int; nothing here limits it to 0 or 1.
     */
    private int is_follow;
    private int goodNum;
    private int fansNum;
    private int followNum;
    /**
     * area is free text and stays null when it is never set.
     */
    private String area;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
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

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
