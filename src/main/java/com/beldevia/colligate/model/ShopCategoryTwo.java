/*
 * Second-level shop category holding an int id, a name and an int level, all set and read without
 * checks.
 */
package com.beldevia.colligate.model;

public class ShopCategoryTwo {

    private int id;
    private String class_name;
    /**
     * level is 0 until it is set; this class gives it no fixed range.
     */
    private int level;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
