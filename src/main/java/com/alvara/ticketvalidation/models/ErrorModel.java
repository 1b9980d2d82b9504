/*
 * A Gson-mapped holder for a numeric code and a message, read from the JSON keys code and message
 * or built directly.
 */
package com.alvara.ticketvalidation.models;

import com.google.gson.annotations.SerializedName;

/**
 * Error of an identity, client or terminal-settings call: an HTTP or internal code and a message.
 */
public class ErrorModel {

    @SerializedName("code")
    private int Code;

    @SerializedName("message")
    private String ErrorMessage;

    /**
     * Lets the app create an error itself when there is no JSON body to parse.
     */
    public ErrorModel(int code, String message) {
        Code = code;
        ErrorMessage = message;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }
}
