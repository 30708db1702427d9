/*
 * Reply listing Bank items in data, on top of BaseResponse's code and message.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class BankListResponse extends BaseResponse {

    private List<Bank> data;

    public List<Bank> getData() {
        return data;
    }

    public void setData(List<Bank> data) {
        this.data = data;
    }
}
