/*
 * One city entry from a Gson-parsed reply; fields are filled by name, so cityID and city must
 * match the JSON keys.
 */
package com.beldevia.colligate.model;

public class City {

    private String cityID;
    private String city;

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
