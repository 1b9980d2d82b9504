/*
 * Callback for an executed validation that receives a ValidationModel and a ValidationErrorModel
 * in one call, the same shape as ValidationReceivedInterface.
 */
package com.alvara.ticketvalidation.interfaces;

import com.alvara.ticketvalidation.models.ValidationErrorModel;
import com.alvara.ticketvalidation.models.ValidationModel;

public interface ValidationExecutedInterface {
    public void validationExecuteCompleted(ValidationModel validationModel, ValidationErrorModel error);
}
