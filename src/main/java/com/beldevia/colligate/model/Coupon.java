/*
 * Coupon from a reply: an int id, the amount as a double and the condition as text. Gson fills
 * fields by name, leaving 0 or null for absent keys.
 */
package com.beldevia.colligate.model;

public class Coupon {

    private int id;
    private double money;
    private String condition;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
