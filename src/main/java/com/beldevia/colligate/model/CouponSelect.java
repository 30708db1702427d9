/*
 * Same shape as Coupon, except the id arrives under the key cid, so the two classes are not
 * interchangeable when parsing.
 */
package com.beldevia.colligate.model;

public class CouponSelect {

    private int cid;
    private double money;
    private String condition;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
