/*
 * Identification methods whose codes 0 to 4 equal their declaration order; fromValue searches by
 * code, and any code outside that range, such as -1 or 7, falls back to Manual.
 */
package com.alvara.ticketvalidation.enums;

public enum ValidationType {
    LicensePlate(0),
    HRI(1),
    BarCode(2),
    Mifare(3),
    Manual(4)
    ;

    private final int value;

    ValidationType(int value) {
        this.value = value;
    }

    public int getValue(){
        return value;
    }

    public static ValidationType fromValue(int value) {
        for (ValidationType validationType : ValidationType.values()) {
            if(validationType.getValue() == value){ return validationType; }
        }
        return ValidationType.Manual;
    }
}
