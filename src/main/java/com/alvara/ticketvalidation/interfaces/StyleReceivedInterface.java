/*
 * Callback that delivers an AppStyleModel together with an error string.
 */
package com.alvara.ticketvalidation.interfaces;

import com.alvara.ticketvalidation.objects.AppStyleModel;

public interface StyleReceivedInterface {
    void styleReceived(AppStyleModel styleModel, String error);
}
