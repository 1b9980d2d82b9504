/*
 * Listener told each time the PIN changes and when entry ends, with whether a PIN was entered.
 */
package com.alvara.ticketvalidation.interfaces;

public interface PinEnterInterface {
    void pinAltered();

    void enterPinComplete(boolean entered);
}
