/*
 * A Gson-mapped record of label, number, price and type. @Expose is on every field, so the mapping
 * also works with a Gson that is built to require it.
 */
package com.alvara.ticketvalidation.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One validation action that the API offers for an identification. Serializable because it travels
 * inside ValidationModel as an intent extra.
 */
public class ValidationActionModel implements Serializable {

    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("price")
    @Expose
    private double price;
    /**
     * The raw integer from the API; nothing in this class maps it to an enum.
     */
    @SerializedName("type")
    @Expose
    private int type;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setType(int type) {
        this.type = type;
    }
}
