/*
 * Callback that receives a TerminalSettingsResponse and an ErrorModel in one call when terminal
 * settings arrive.
 */
package com.alvara.ticketvalidation.interfaces;

import com.alvara.ticketvalidation.models.ErrorModel;
import com.alvara.ticketvalidation.objects.TerminalSettingsResponse;

public interface TerminalSettingsInterface {
    public void terminalSettingsReceived (TerminalSettingsResponse response, ErrorModel errorModel);
}
