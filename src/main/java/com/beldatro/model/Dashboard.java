/*
 * Holds the dashboard counters from one reply, each bound to its JSON key by @SerializedName. Some
 * counts are Integer and others are String, so code that shows or adds them must handle both
 * types, and null for any key the reply omits. The Java names do not track the keys closely: oldTr
 * reads uploaded_old_tractor_list and stockOldTr reads pending_sell_old_tractor. Search by key
 * when mapping a server field.
 */
package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Dashboard {
    @SerializedName("NewTr")
    @Expose
    private Integer newTr;

    public Integer getNewTr() {
        return newTr;
    }

    public void setNewTr(Integer newTr) {
        this.newTr = newTr;
    }

    /**
     * This field is a String, not an Integer. Gson takes a JSON string as it is and also turns a
     * bare JSON number into its text.
     */
    @SerializedName("uploaded_old_tractor_list")
    @Expose
    private String oldTr;

    public String getOldTr() {
        return oldTr;
    }

    public void setOldTr(String oldTr) {
        this.oldTr = oldTr;
    }

    @SerializedName("sold_old_tractor")
    @Expose
    private String soldOldTr;

    public String getSoldOldTr() {
        return soldOldTr;
    }

    public void setSoldOldTr(String soldOldTr) {
        this.soldOldTr = soldOldTr;
    }

    @SerializedName("pending_sell_old_tractor")
    @Expose
    private String stockOldTr;

    public String getStockOldTr() {
        return stockOldTr;
    }

    public void setStockOldTr(String stockOldTr) {
        this.stockOldTr = stockOldTr;
    }

    @SerializedName("uploaded_rent_tractor")
    @Expose
    private String rentTr;

    public String getRentTr() {
        return rentTr;
    }

    public void setRentTr(String rentTr) {
        this.rentTr = rentTr;
    }

    /**
     * Integer fields stay null, not 0, when their key is missing, so unboxing one without a check
     * throws NullPointerException.
     */
    @SerializedName("OtherOldTr")
    @Expose
    private Integer otherOldTr;

    public Integer getOtherOldTr() {
        return otherOldTr;
    }

    public void setOtherOldTr(Integer otherOldTr) {
        this.otherOldTr = otherOldTr;
    }

    @SerializedName("NewImp")
    @Expose
    private Integer newImp;

    public Integer getNewImp() {
        return newImp;
    }

    public void setNewImp(Integer newImp) {
        this.newImp = newImp;
    }


    @SerializedName("NewTrORPEnq")
    @Expose
    private Integer newTrORPEnq;

    public Integer getNewTrORPEnq() {
        return newTrORPEnq;
    }

    public void setNewTrORPEnq(Integer newTrORPEnq) {
        this.newTrORPEnq = newTrORPEnq;
    }

    @SerializedName("NewTrTDREnq")
    @Expose
    private Integer newTrTDREnq;

    public Integer getNewTrTDREnq() {
        return newTrTDREnq;
    }

    public void setNewTrTDREnq(Integer newTrTDREnq) {
        this.newTrTDREnq = newTrTDREnq;
    }

    @SerializedName("NewTrEnq")
    @Expose
    private Integer newTrEnq;

    public Integer getNewTrEnq() {
        return newTrEnq;
    }

    public void setNewTrEnq(Integer newTrEnq) {
        this.newTrEnq = newTrEnq;
    }

    /**
     * oldTrEnq is a String while the other enquiry counts are Integer.
     */
    @SerializedName("OldTrEnq")
    @Expose
    private String oldTrEnq;

    public String getOldTrEnq() {
        return oldTrEnq;
    }

    public void setOldTrEnq(String oldTrEnq) {
        this.oldTrEnq = oldTrEnq;
    }

    @SerializedName("RentTrEnq")
    @Expose
    private Integer rentTrEnq;

    public Integer getRentTrEnq() {
        return rentTrEnq;
    }

    public void setRentTrEnq(Integer rentTrEnq) {
        this.rentTrEnq = rentTrEnq;
    }

    @SerializedName("ImpEnq")
    @Expose
    private Integer impEnq;

    public Integer getImpEnq() {
        return impEnq;
    }

    public void setImpEnq(Integer impEnq) {
        this.impEnq = impEnq;
    }

    /**
     * Prints ten of the thirteen fields. soldOldTr, stockOldTr and otherOldTr are left out of the
     * text.
     */
    @Override
    public String toString() {
        return "Dashboard{" +
                "newTr=" + newTr +
                ", oldTr=" + oldTr +
                ", rentTr=" + rentTr +
                ", newImp=" + newImp +
                ", newTrORPEnq=" + newTrORPEnq +
                ", newTrTDREnq=" + newTrTDREnq +
                ", newTrEnq=" + newTrEnq +
                ", oldTrEnq=" + oldTrEnq +
                ", rentTrEnq=" + rentTrEnq +
                ", impEnq=" + impEnq +
                '}';
    }
}
