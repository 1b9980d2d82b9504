/*
 * Gson target for the start-shift reply, reading only its success flag from the JSON key
 * "Success".
 */
package com.alvara.ticketvalidation.models;

import com.google.gson.annotations.SerializedName;

public class StartShiftModel {

    @SerializedName("Success")
    private boolean Success;

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }
}
