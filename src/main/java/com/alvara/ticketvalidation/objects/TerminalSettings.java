/*
 * Carries one terminal setting, the keep-alive timeout, read from the PascalCase key
 * KeepAliveTimeout.
 */
package com.alvara.ticketvalidation.objects;

import com.google.gson.annotations.SerializedName;

public class TerminalSettings {

    /**
     * A missing key leaves this at 0.
     */
    @SerializedName("KeepAliveTimeout")
    private int keepAliveTimeout;

    public int getKeepAliveTimeout() {
        return keepAliveTimeout;
    }

    public void setKeepAliveTimeout(int keepAliveTimeout) {
        this.keepAliveTimeout = keepAliveTimeout;
    }
}
