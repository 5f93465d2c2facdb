/*
 * Plain holder for one province's name and code; both fields stay null until their setters run.
 */
package com.pelralix.invoicehash.db;

/**
 * One row of t_dic_province.
 */
public class Province {

    private String name;
    private String province_code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }
}
