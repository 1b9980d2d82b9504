/*
 * A plain enum with three constants and no other data or behaviour.
 */
package com.alvara.ticketvalidation.enums;

/**
 * The device the app runs on, chosen by the Application class: a phone, the fixed scanner terminal
 * or the payment terminal.
 */
public enum DeviceType {
    Mobile,
    NewlandNQuire,
    CloverFlex3
}
