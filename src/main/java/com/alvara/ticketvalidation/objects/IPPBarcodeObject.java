/*
 * Mutable holder for a barcode with its facility code, URL and BarcodeType, all as public fields.
 */
package com.alvara.ticketvalidation.objects;

import com.alvara.ticketvalidation.enums.BarcodeType;

public class IPPBarcodeObject {
    public String IpsFacilityCode, Url, Barcode;
    public BarcodeType Type;

    public IPPBarcodeObject() {

    }

    /**
     * Sets only Barcode and leaves the other fields null.
     */
    public IPPBarcodeObject(String barcode) {
        this.Barcode = barcode;
    }
}
