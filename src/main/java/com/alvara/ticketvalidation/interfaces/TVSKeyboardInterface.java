/*
 * Listener notified through keyboardHidden when the TVS keyboard is hidden.
 */
package com.alvara.ticketvalidation.interfaces;

public interface TVSKeyboardInterface {
    void keyboardHidden();
}
