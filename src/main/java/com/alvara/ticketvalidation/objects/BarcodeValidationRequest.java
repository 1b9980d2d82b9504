/*
 * Immutable request body that pairs a scanned barcode with its type and an IP recode flag.
 */
package com.alvara.ticketvalidation.objects;

import com.google.gson.annotations.SerializedName;
import com.alvara.ticketvalidation.enums.BarcodeType;

public class BarcodeValidationRequest {
    @SerializedName("barcode")
    final String barcode;
    /**
     * The JSON key is barcodeFormat although the field is barcodeType, so the BarcodeType enum is
     * written under that name.
     */
    @SerializedName("barcodeFormat")
    final BarcodeType barcodeType;
    @SerializedName("isIpRecode")
    final boolean isIpRecode;

    public BarcodeValidationRequest(String barcode, BarcodeType barcodeType, boolean isIpRecode) {
        this.barcode = barcode;
        this.barcodeType = barcodeType;
        this.isIpRecode = isIpRecode;
    }
}
