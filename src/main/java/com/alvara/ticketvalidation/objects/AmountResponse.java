/*
 * Receives an amount-check reply from JSON, mapping lower-camel keys onto capitalized public
 * fields. It holds validity, request and entry times in UTC and local form, a duration, an
 * identification type, display lines, an image id, the offered PaymentOption entries, hri and a
 * transaction id.
 */
package com.alvara.ticketvalidation.objects;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AmountResponse {
    @SerializedName("isValid")
    public boolean IsValid;
    @SerializedName("utcRequestTime")
    public Date UtcRequestTime;
    @SerializedName("localRequestTime")
    public Date LocalRequestTime;
    @SerializedName("utcEntryTime")
    public Date UtcEntryTime;
    @SerializedName("localEntryTime")
    public Date LocalEntryTime;
    @SerializedName("duration")
    public int Duration;
    @SerializedName("identificationType")
    public int IdentificationType;
    @SerializedName("displayText")
    public String[] DisplayText;
    @SerializedName("imageId")
    public int ImageId;
    @SerializedName("paymentOptions")
    public PaymentOption[] PaymentOptions;
    @SerializedName("hri")
    public String Hri;
    /**
     * A long holds transaction ids beyond the int range.
     */
    @SerializedName("transactionId")
    public long TransactionId;
}
