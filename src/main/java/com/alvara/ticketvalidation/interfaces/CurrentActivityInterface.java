/*
 * Navigation requests: go to login, go to out of order, or go to main with the decoded text and
 * its BarcodeType.
 */
package com.alvara.ticketvalidation.interfaces;

import com.alvara.ticketvalidation.enums.BarcodeType;

public interface CurrentActivityInterface {
    void sendGotoLogin();

    void sendOutOfOrder();

    void sendGotoMain(String decoded, BarcodeType type);
}
