/*
 * Three message severities, from Info through Warning to Error.
 */
package com.alvara.ticketvalidation.enums;

public enum MessageLevel {
    Info,
    Warning,
    Error
}
