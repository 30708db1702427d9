/*
 * A notice with title, createTime and detail, all strings. createTime stays text, so any date
 * handling must parse it first. Gson fills fields by name.
 */
package com.beldevia.colligate.model;

public class Notice {

    private String title;
    private String createTime;
    private String detail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
