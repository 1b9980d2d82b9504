/*
 * Gson fills the two tokens from the snake_case JSON keys. There are no setters, so the values
 * come only from parsing.
 */
package com.alvara.ticketvalidation.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the identity server's token endpoint.
 */
public class TokenModel {

    @SerializedName("access_token")
    private String AccessToken;

    @SerializedName("refresh_token")
    private String RefreshToken;

    public String getAccessToken() {
        return AccessToken;
    }

    public String getRefreshToken() {
        return RefreshToken;
    }
}
