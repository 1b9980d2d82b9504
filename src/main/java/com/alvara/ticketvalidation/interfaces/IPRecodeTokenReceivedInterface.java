/*
 * Callback for an IPRecode token that receives a TokenModel and an ErrorModel together.
 */
package com.alvara.ticketvalidation.interfaces;

import com.alvara.ticketvalidation.models.ErrorModel;
import com.alvara.ticketvalidation.models.TokenModel;

public interface IPRecodeTokenReceivedInterface {
    void ipRecodeTokenReceived(TokenModel tokenModel, ErrorModel errorModel);
}
