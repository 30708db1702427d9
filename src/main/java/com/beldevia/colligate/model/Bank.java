/*
 * Bank entry parsed by Gson, pairing an int y_id with a name; a missing key leaves y_id at 0 and
 * name null.
 */
package com.beldevia.colligate.model;

public class Bank {

    private int y_id;
    private String name;

    public int getY_id() {
        return y_id;
    }

    public void setY_id(int y_id) {
        this.y_id = y_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The bank picker shows each item through toString.
     */
    @Override
    public String toString() {
        return name;
    }
}
