/*
 * Reply whose data lists News items next to BaseResponse's code and message.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class NewsListResponse extends BaseResponse {

    private List<News> data;

    public List<News> getData() {
        return data;
    }

    public void setData(List<News> data) {
        this.data = data;
    }
}
