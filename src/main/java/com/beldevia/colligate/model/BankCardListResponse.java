/*
 * Reply whose data holds BankCard items; data is null when the JSON has no data key.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class BankCardListResponse extends BaseResponse {

    private List<BankCard> data;

    public List<BankCard> getData() {
        return data;
    }

    public void setData(List<BankCard> data) {
        this.data = data;
    }
}
