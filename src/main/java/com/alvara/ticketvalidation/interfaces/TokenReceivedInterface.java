/*
 * Callback that delivers a TokenModel together with an ErrorModel in a single call.
 */
package com.alvara.ticketvalidation.interfaces;

import com.alvara.ticketvalidation.models.ErrorModel;
import com.alvara.ticketvalidation.models.TokenModel;

public interface TokenReceivedInterface {
    void tokenReceived(TokenModel tokenModel, ErrorModel errorModel);
}
