/*
 * Reply whose data lists Notice items next to BaseResponse's code and message.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class NoticeListResponse extends BaseResponse {

    private List<Notice> data;

    public List<Notice> getData() {
        return data;
    }

    public void setData(List<Notice> data) {
        this.data = data;
    }
}
