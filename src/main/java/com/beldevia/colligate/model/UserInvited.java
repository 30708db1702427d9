/*
 * One invited-user row with a nickname, an image link and an int count, each with a plain getter
 * and setter.
 */
package com.beldevia.colligate.model;

public class UserInvited {

    private String nickname;
    /**
     * count starts at 0 and changes only through its setter.
     */
    private int count;
    private String imgUrl;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
