/*
 * One entry with id, nickname and imgUrl, all strings; Gson fills them by field name and leaves
 * null any key the reply omits.
 */
package com.beldevia.colligate.model;

public class MyFans {

    private String id;
    private String nickname;
    private String imgUrl;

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
}
