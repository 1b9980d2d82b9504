/*
 * Maps barcode symbologies to their integer codes and back.
 */
package com.alvara.ticketvalidation.enums;

/**
 * Barcode symbology of a scanned code, as sent to the API. Any code other than 0 to 3 yields None.
 */
public enum BarcodeType {
    None(0),
    Code128(1),
    QRCode(2),
    Interleaved2Of5(3)
    ;

    private final int value;

    BarcodeType(int value) {
        this.value = value;
    }

    public int getValue(){
        return value;
    }

    /**
     * Searches values() in order, e.g. 2 returns QRCode. An unknown code never throws.
     */
    public static BarcodeType fromValue(int value) {
        for (BarcodeType barcodeType : BarcodeType.values()) {
            if(barcodeType.getValue() == value){ return barcodeType; }
        }
        return BarcodeType.None;
    }
}
