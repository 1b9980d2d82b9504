/*
 * Request body holding an identification string, its type and a PIN code under lower-camel keys.
 */
package com.alvara.ticketvalidation.objects;

import com.google.gson.annotations.SerializedName;

public class IdentificationRequest {

    @SerializedName("identification")
    public String Identification;

    /**
     * Starts at 2 unless it is overwritten, while PinCode starts at 0.
     */
    @SerializedName("identificationType")
    public int IdentificationType = 2;

    @SerializedName("pinCode")
    public int PinCode;
}
