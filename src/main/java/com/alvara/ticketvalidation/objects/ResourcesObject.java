/*
 * Gson reads the API address from the apiUrl key. There is no setter, so the value comes only from
 * parsing.
 */
package com.alvara.ticketvalidation.objects;

import com.google.gson.annotations.SerializedName;

/**
 * The resources part of the settings JSON: where the parking API lives.
 */
public class ResourcesObject {
    @SerializedName("apiUrl")
    private String ApiUrl;

    public String getApiUrl() {
        return ApiUrl;
    }
}
