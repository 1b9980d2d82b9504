/*
 * Listener notified through adminModeChanged when admin mode changes; it carries no data.
 */
package com.alvara.ticketvalidation.interfaces;

public interface AdminModeInterface {
    void adminModeChanged();
}
