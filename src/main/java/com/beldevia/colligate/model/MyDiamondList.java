/*
 * One row with a title string and an int number; it holds a single item, not a list.
 */
package com.beldevia.colligate.model;

public class MyDiamondList {

    private String title;
    private int number;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
