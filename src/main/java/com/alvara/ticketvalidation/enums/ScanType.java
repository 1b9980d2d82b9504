/*
 * Scan categories with numeric codes 0 to 2; fromValue searches by code and maps any other code,
 * such as 5, to Unknown.
 */
package com.alvara.ticketvalidation.enums;

public enum ScanType {
    Unknown(0),
    Settings(1),
    Ticket(2)
    ;

    private final int value;

    ScanType(int value) {
        this.value = value;
    }

    public int getValue(){
        return value;
    }

    public static ScanType fromValue(int value) {
        for (ScanType scanType : ScanType.values()) {
            if(scanType.getValue() == value){ return scanType; }
        }
        return ScanType.Unknown;
    }
}
