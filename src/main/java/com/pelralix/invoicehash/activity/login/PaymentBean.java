/*
 * Holds one purchasable term: its id, display title, price as a decimal string, and the deadline
 * sent as useDate.
 */
package com.pelralix.invoicehash.activity.login;

import com.google.gson.annotations.SerializedName;

public class PaymentBean {

    @SerializedName("id")
    public int id;
    @SerializedName("title")
    public String title;
    @SerializedName("price")
    public String price;
    @SerializedName("deadline")
    public String deadline;
    @SerializedName("selected")
    public boolean selected;
}
