/*
 * Reply whose data is a plain list of strings, beside BaseResponse's code and message.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class FileListResponse extends BaseResponse {

    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
