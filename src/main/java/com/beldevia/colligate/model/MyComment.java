/*
 * A comment entry holding author, text, time and image as strings, with a comment list of
 * InnerComment items nested under it. Gson maps each field by its exact name, so renaming one
 * breaks the mapping.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class MyComment {

    private String id;
    private String userId;
    private String nickname;
    private String detail;
    private String createTime;
    private String imgUrl;
    /**
     * Null rather than empty when the reply has no comment key, so callers must check before
     * looping.
     */
    private List<InnerComment> comment;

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public List<InnerComment> getComment() {
        return comment;
    }

    public void setComment(List<InnerComment> comment) {
        this.comment = comment;
    }
}
