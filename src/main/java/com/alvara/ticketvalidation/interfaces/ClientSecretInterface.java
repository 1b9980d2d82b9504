/*
 * Callback for client secret creation that receives a ClientModel and an ErrorModel in a single
 * call.
 */
package com.alvara.ticketvalidation.interfaces;

import com.alvara.ticketvalidation.models.ClientModel;
import com.alvara.ticketvalidation.models.ErrorModel;

public interface ClientSecretInterface {
    void clientSecretCreated(ClientModel clientModel, ErrorModel errorModel);
}
