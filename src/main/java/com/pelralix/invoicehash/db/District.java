/*
 * Plain holder for one district's name and code; both start null until their setters run.
 */
package com.pelralix.invoicehash.db;

/**
 * One row of t_dic_district.
 */
public class District {

    private String district_name;
    private String district_code;

    public String getDistrict_name() {
        return district_name;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }

    public String getDistrict_code() {
        return district_code;
    }

    public void setDistrict_code(String district_code) {
        this.district_code = district_code;
    }
}
