/*
 * Gson reads the identity server address from the serverUrl key. There is no setter, so the value
 * comes only from parsing.
 */
package com.alvara.ticketvalidation.objects;

import com.google.gson.annotations.SerializedName;

/**
 * The authentication part of the settings JSON: where the identity server lives.
 */
public class AuthenticationObject {
    @SerializedName("serverUrl")
    private String ServerUrl;

    public String getServerUrl() {
        return ServerUrl;
    }
}
