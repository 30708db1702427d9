/*
 * One area entry from a Gson-parsed reply; fields are filled by name, so areaID and area must
 * match the JSON keys.
 */
package com.beldevia.colligate.model;

public class Area {

    private String areaID;
    private String area;

    public String getAreaID() {
        return areaID;
    }

    public void setAreaID(String areaID) {
        this.areaID = areaID;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
