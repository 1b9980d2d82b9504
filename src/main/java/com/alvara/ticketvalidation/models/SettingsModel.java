/*
 * Gson-mapped connection settings: app code, API URL (JSON key resource_url), identity server URL
 * and host address. It can be built empty or copied from an ActiveSettings. The three address
 * getters never return null and give an empty string in its place.
 */
package com.alvara.ticketvalidation.models;

import com.google.gson.annotations.SerializedName;

public class SettingsModel {

    @SerializedName("app_code")
    private String appCode;

    @SerializedName("resource_url")
    private String apiUrl;

    @SerializedName("identity_server")
    private String idsUrl;

    @SerializedName("host_address")
    private String hostAddress;

    /**
     * Starts the three addresses as empty strings but leaves appCode null, since only setAppCode
     * supplies a default.
     */
    public SettingsModel() {
        apiUrl = "";
        idsUrl = "";
        hostAddress = "";
    }

    /**
     * Copies values straight from ActiveSettings with no null checks; the address getters hide any
     * null, but getAppCode does not.
     */
    public SettingsModel(ActiveSettings settings) {
        appCode = settings.getAppCode();
        apiUrl = settings.getApiUrl();
        idsUrl = settings.getIdentityUrl();
        hostAddress = settings.getHostAddress();
    }

    public String getApiUrl() {
        return apiUrl != null ? apiUrl : "";
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getIdsUrl() {
        return idsUrl != null ? idsUrl : "";
    }

    public void setIdsUrl(String idsUrl) {
        this.idsUrl = idsUrl;
    }

    public String getHostAddress() {
        return hostAddress != null ? hostAddress : "";
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getAppCode() {
        return appCode;
    }

    /**
     * A null argument stores "TVSDFLT", so the field holds null only when set through a
     * constructor or by Gson.
     */
    public void setAppCode(String appCode) {
        this.appCode = appCode != null ? appCode : "TVSDFLT";
    }

}
