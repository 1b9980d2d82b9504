/*
 * Carries a validation result exchanged as JSON. It holds a status, the identification that was
 * checked, lines of text to show, a default action and a list of further actions, plus timeout,
 * cashier, automatic logout, result and PIN flags. Gson reads and writes the fields under their
 * @SerializedName keys, and toJson turns the object back into the same JSON shape. Serializable
 * lets the whole model be passed wherever Java serialization is required.
 */
package com.alvara.ticketvalidation.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ValidationModel implements Serializable {

    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("identification")
    @Expose
    private String identification;
    @SerializedName("identificationType")
    @Expose
    private Integer identificationType;
    /**
     * Stays null when the JSON has no displayText key, so callers must check before iterating. The
     * actions list behaves the same way.
     */
    @SerializedName("displayText")
    @Expose
    private List<String> displayText = null;
    @SerializedName("defaultAction")
    @Expose
    private ValidationActionModel defaultAction;
    @SerializedName("actions")
    @Expose
    private List<ValidationActionModel> actions = null;
    @SerializedName("timeout")
    @Expose
    private String timeout;
    @SerializedName("cashierId")
    @Expose
    private String cashierId;
    /**
     * Because this is a primitive, a missing key reads as 0 instead of null. result and
     * pinRequired likewise fall back to 0 and false.
     */
    @SerializedName("automaticLogout")
    @Expose
    private int automaticLogout;
    @SerializedName("result")
    @Expose
    private int result;
    @SerializedName("pinRequired")
    @Expose
    private boolean pinRequired;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public Integer getIdentificationType() {
        return identificationType;
    }

    public void setIdentificationType(Integer identificationType) {
        this.identificationType = identificationType;
    }

    public List<String> getDisplayText() {
        return displayText;
    }

    public void setDisplayText(List<String> displayText) {
        this.displayText = displayText;
    }

    /**
     * Returns the ValidationActionModel typed as Object, so callers must cast it to reach its
     * members.
     */
    public Object getDefaultAction() {
        return defaultAction;
    }

    public void setDefaultAction(ValidationActionModel defaultAction) {
        this.defaultAction = defaultAction;
    }

    public List<ValidationActionModel> getActions() {
        return actions;
    }

    public void setActions(List<ValidationActionModel> actions) {
        this.actions = actions;
    }

    public String getTimeout() {
        return timeout;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public String getCashierId() {
        return cashierId;
    }

    public void setCashierId(String cashier) {
        this.cashierId = cashier;
    }

    public int getAutomaticLogout() {
        return this.automaticLogout;
    }

    public void setAutomaticLogout(int value) {
        this.automaticLogout = value;
    }

    /**
     * The stored int is boxed on the way out, so this never returns null.
     */
    public Integer getResult() {
        return result;
    }

    /**
     * The Integer is unboxed into the primitive field, so a null argument throws
     * NullPointerException.
     */
    public void setResult(Integer result) {
        this.result = result;
    }

    public boolean isPinRequired() {
        return pinRequired;
    }

    public void setPinRequired(boolean pinRequired) {
        this.pinRequired = pinRequired;
    }

    /**
     * Builds a new Gson on every call. Passing ValidationModel.class serializes by this class's
     * declared fields.
     */
    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this, ValidationModel.class);
    }
}
