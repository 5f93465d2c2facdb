package com.pelralix.invoicehash.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the login log: the signed-in company and phone.
 */
public class InvoiceBean {

    @SerializedName("companyCode")
    public String companyCode;
    @SerializedName("phone")
    public String phone;

    public InvoiceBean(String companyCode, String phone) {
        this.companyCode = companyCode;
        this.phone = phone;
    }
}
