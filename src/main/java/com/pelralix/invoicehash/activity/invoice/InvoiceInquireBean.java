/*
 * Holds one record from the invoice inquiry list, filled through its setters and read by
 * InvoiceInquireAdapter to fill a row. The sample above shows the formats: a "yyyy-MM-dd HH:mm:ss"
 * date string, a three-digit type code string and a decimal total string.
 */
package com.pelralix.invoicehash.activity.invoice;

public class InvoiceInquireBean {

    /**
     * creatDate : 2019-01-03 17:23:29
     * billTypeCode : 007
     * creatResult : 1
     * sumBillPrice : 0.01
     */

    private String buyCompanyName;
    private String creatDate;
    /**
     * The adapter compares this as a string, so "007" only matches with its leading zeros.
     */
    private String billTypeCode;
    private String oldBillNum;
    /**
     * The adapter treats 1 as success and every other value as failure.
     */
    private int creatResult;
    /**
     * Kept as text, so the row shows the amount exactly as it was set.
     */
    private String sumBillPrice;

    public String getBuyCompanyName() {
        return buyCompanyName;
    }

    public void setBuyCompanyName(String buyCompanyName) {
        this.buyCompanyName = buyCompanyName;
    }

    public String getCreatDate() {
        return creatDate;
    }

    public void setCreatDate(String creatDate) {
        this.creatDate = creatDate;
    }

    public String getBillTypeCode() {
        return billTypeCode;
    }

    public void setBillTypeCode(String billTypeCode) {
        this.billTypeCode = billTypeCode;
    }

    public String getOldBillNum() {
        return oldBillNum;
    }

    public void setOldBillNum(String oldBillNum) {
        this.oldBillNum = oldBillNum;
    }

    public int getCreatResult() {
        return creatResult;
    }

    public void setCreatResult(int creatResult) {
        this.creatResult = creatResult;
    }

    public String getSumBillPrice() {
        return sumBillPrice;
    }

    public void setSumBillPrice(String sumBillPrice) {
        this.sumBillPrice = sumBillPrice;
    }
}
