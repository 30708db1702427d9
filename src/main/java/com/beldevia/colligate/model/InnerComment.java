/*
 * One nested comment entry whose fields are all text: id, userId, nickname, receivenickname and
 * detail. It is the element type of MyComment's comment list. Gson fills each field by its exact
 * name and leaves null any key the reply lacks.
 */
package com.beldevia.colligate.model;

public class InnerComment {

    private String id;
    private String userId;
    private String nickname;
    private String receivenickname;
    private String detail;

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

    public String getReceivenickname() {
        return receivenickname;
    }

    public void setReceivenickname(String receivenickname) {
        this.receivenickname = receivenickname;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
