/*
 * Callback that receives a StartShiftModel and an error string when a shift start completes.
 */
package com.alvara.ticketvalidation.interfaces;

import com.alvara.ticketvalidation.models.StartShiftModel;

public interface StartShiftInterface {
    public void startShiftCompleted(StartShiftModel startShiftModel, String error);
}
