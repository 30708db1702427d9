/*
 * Invite summary: two int counters plus a list of UserInvited entries, each set and read as given.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class ShopInvite {

    /**
     * today and all are independent ints; nothing in this class ties one to the other.
     */
    private int today;
    private int all;
    private List<UserInvited> list;

    public int getToday() {
        return today;
    }

    public void setToday(int today) {
        this.today = today;
    }

    public int getAll() {
        return all;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public List<UserInvited> getList() {
        return list;
    }

    public void setList(List<UserInvited> list) {
        this.list = list;
    }
}
