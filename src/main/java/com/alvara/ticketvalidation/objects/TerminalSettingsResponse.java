/*
 * Holds a success flag, a message and a nested TerminalSettings, each read from a capitalised JSON
 * key; the setters also let code build one by hand. When Gson finds a key missing, that field
 * keeps its default: success stays false and the other two stay null.
 */
package com.alvara.ticketvalidation.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the terminal settings call, read from capitalised keys.
 */
public class TerminalSettingsResponse {
    @SerializedName("Success")
    private boolean success;

    @SerializedName("Message")
    private String message;

    @SerializedName("TerminalSettings")
    private TerminalSettings terminalSettings;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public TerminalSettings getTerminalSettings() {
        return terminalSettings;
    }

    public void setTerminalSettings(TerminalSettings terminalSettings) {
        this.terminalSettings = terminalSettings;
    }
}
