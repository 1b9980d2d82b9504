/*
 * Callback that delivers an OpenIdConfigurationObject alongside an error string.
 */
package com.alvara.ticketvalidation.interfaces;

import com.alvara.ticketvalidation.objects.OpenIdConfigurationObject;

public interface OpenIdConfigurationInterface {
    void openIdConfigurationReceived(OpenIdConfigurationObject object, String error);
}
