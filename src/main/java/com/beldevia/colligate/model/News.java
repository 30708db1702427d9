/*
 * One news item parsed by Gson: title, source, coverImgUrl and url, all strings matched to JSON
 * keys by field name.
 */
package com.beldevia.colligate.model;

public class News {

    private String title;
    private String source;
    private String coverImgUrl;
    /**
     * Kept as raw text; null when the reply has no url key.
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
