/*
 * Distinguishes which kind of PIN is asked for: admin or cashier.
 */
package com.alvara.ticketvalidation.enums;

public enum PinMode {
    AdminPin,
    CashierPin
}
