/*
 * Top-level shop category: an int id, a name, and the list of ShopCategoryTwo entries under it,
 * all with plain accessors.
 */
package com.beldevia.colligate.model;

import java.util.List;

public class ShopCategoryOne {

    private int id;
    private String class_name;
    /**
     * The sub-category list is held by reference and stays null until setClass_two is called.
     */
    private List<ShopCategoryTwo> class_two;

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

    public List<ShopCategoryTwo> getClass_two() {
        return class_two;
    }

    public void setClass_two(List<ShopCategoryTwo> class_two) {
        this.class_two = class_two;
    }
}
