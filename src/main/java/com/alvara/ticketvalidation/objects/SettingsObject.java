/*
 * Holds settings read from JSON: authentication and resource sections, a list of host addresses
 * and an app code. Each field is private behind a getter and setter.
 */
package com.alvara.ticketvalidation.objects;

import com.google.gson.annotations.SerializedName;

public class SettingsObject {

    @SerializedName("authentication")
    private AuthenticationObject Authentication;

    @SerializedName("hostAddresses")
    private String[] HostAddresses;

    @SerializedName("resources")
    private ResourcesObject Resources;

    @SerializedName("appCode")
    private String AppCode;

    public ResourcesObject getResources() {
        return Resources;
    }

    public void setResources(ResourcesObject resources) {
        this.Resources = resources;
    }

    public AuthenticationObject getAuthentication() {
        return Authentication;
    }

    public void setAuthentication(AuthenticationObject authentication) {
        this.Authentication = authentication;
    }

    /**
     * Returns the stored array itself, so a caller's changes to its elements show in this object.
     * It is null if the JSON had no hostAddresses key.
     */
    public String[] getHostAddresses() {
        return HostAddresses;
    }

    public void setHostAddresses(String[] hostAddresses) {
        this.HostAddresses = hostAddresses;
    }

    public String getAppCode() {
        return AppCode;
    }

    public void setAppCode(String appCode) {
        this.AppCode = appCode;
    }
}
