/*
 * Listener notified, with no arguments, when the cashier's logged-in state changes.
 */
package com.alvara.ticketvalidation.interfaces;

public interface AutomaticLogoutInterface {
    void cashierLoggedInChanged();
}
