/*
 * Holds one city's name and code, plus an optional list of its districts.
 */
package com.pelralix.invoicehash.db;

import java.util.ArrayList;

/**
 * One row of t_dic_city; districts stays null unless the DAO loads them.
 */
public class City {

    private String city_name;
    private String city_code;
    /**
     * Null until setDistricts runs, so callers must check for null before iterating.
     */
    private ArrayList<District> districts;

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public ArrayList<District> getDistricts() {
        return districts;
    }

    public void setDistricts(ArrayList<District> districts) {
        this.districts = districts;
    }
}
