/*
 * Gson target for a cashier login reply, holding the success flag, cashier id, automaticLogout
 * value and message as public fields.
 */
package com.alvara.ticketvalidation.models;

import com.google.gson.annotations.SerializedName;

public class LoginCashierModel {

    @SerializedName("success")
    public boolean success;

    @SerializedName("cashierId")
    public String cashierId;

    @SerializedName("automaticLogout")
    public int automaticLogout;

    @SerializedName("message")
    public String message;
}
