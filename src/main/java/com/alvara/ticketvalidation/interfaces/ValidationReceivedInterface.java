/*
 * Callback for a completed validation that receives a ValidationModel and a ValidationErrorModel
 * together.
 */
package com.alvara.ticketvalidation.interfaces;

import com.alvara.ticketvalidation.models.ValidationErrorModel;
import com.alvara.ticketvalidation.models.ValidationModel;

public interface ValidationReceivedInterface {
    void validationCompleted(ValidationModel validationModel, ValidationErrorModel errorModel);
}
