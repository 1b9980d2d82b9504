/*
 * Callback that receives a StopShiftModel and an error string when it completes.
 */
package com.alvara.ticketvalidation.interfaces;

import com.alvara.ticketvalidation.models.StopShiftModel;

public interface StopShiftInterface {
    void stopShiftCompleted(StopShiftModel stopShiftModel, String error);
}
