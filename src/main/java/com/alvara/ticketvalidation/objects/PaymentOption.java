/*
 * Represents one payment choice offered in an AmountResponse: a reference, display lines, an
 * amount, a pre-authorized amount and an image id.
 */
package com.alvara.ticketvalidation.objects;

import com.google.gson.annotations.SerializedName;

public class PaymentOption {
    @SerializedName("reference")
    public String Reference;
    @SerializedName("displayText")
    public String[] DisplayText;
    /**
     * Stored as float, so amounts are binary approximations of decimal values.
     */
    @SerializedName("amount")
    public float Amount;
    @SerializedName("preAuthorizedAmount")
    public float PreAuthorizedAmount;
    @SerializedName("imageId")
    public int ImageId;

}
