/*
 * Realm-persisted record of the current configuration: account and cashier ids, app and language
 * codes, API, identity and host addresses, client secret, last action time, and the
 * automaticLogout and keepAliveTimeout numbers. The constructor fixes the primary key at 1, so by
 * default every instance maps to one shared row. Getters and setters read and write fields without
 * checks.
 */
package com.alvara.ticketvalidation.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ActiveSettings extends RealmObject {
    /**
     * Primary key that starts at 1 from the constructor; setId changes which row an unmanaged
     * instance maps to.
     */
    @PrimaryKey
    int id;
    String accountId;
    String appCode;
    String languageCode;
    String apiUrl;
    String identityUrl;
    String hostAddress;
    String cashierId;
    long lastActionTimeMillis;
    String clientSecret;
    int automaticLogout;
    int keepAliveTimeout;

    /**
     * Seeds the defaults: appCode TVSDFLT, languageCode en and an empty clientSecret. The other
     * strings stay null and the numbers stay 0 until they are set.
     */
    public ActiveSettings() {
        this.id = 1;
        this.appCode = "TVSDFLT";
        this.languageCode = "en";
        this.clientSecret = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getIdentityUrl() {
        return identityUrl;
    }

    public void setIdentityUrl(String identityUrl) {
        this.identityUrl = identityUrl;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getCashierId() {
        return cashierId;
    }

    public void setCashierId(String cashierId) {
        this.cashierId = cashierId;
    }

    public long getLastActionTimeMillis() {
        return lastActionTimeMillis;
    }

    public void setLastActionTimeMillis(long lastActionTimeMillis) {
        this.lastActionTimeMillis = lastActionTimeMillis;
    }

    public int getAutomaticLogout() {
        return automaticLogout;
    }

    public void setAutomaticLogout(int automaticLogout) {
        this.automaticLogout = automaticLogout;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public int getKeepAliveTimeout() {
        return keepAliveTimeout;
    }

    public void setKeepAliveTimeout(int keepAliveTimeout) {
        this.keepAliveTimeout = keepAliveTimeout;
    }
}
