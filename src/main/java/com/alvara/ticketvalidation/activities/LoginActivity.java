/*
 * Changes how the login screen logs in on IPRecode builds; other builds use the base login
 * unchanged. The user's token, the client secret and the device token are requested in that order,
 * each in the callback of the one before. Any error stops the chain and goes to tokenReceived with
 * a null model.
 */
package com.alvara.ticketvalidation.activities;

import com.alvara.ticketvalidation.classes.IPRecodeApplication;

public class LoginActivity extends BaseLoginActivity
{
    /**
     * The terminal logs in as a client of the identity server: the user's token registers this
     * device, the returned secret is stored, and the device then fetches its own token with it.
     */
    @Override
    void login(String username, String password)
    {
        if (!app.isIPRecode())
        {
            super.login(username, password);
            return;
        }

        // The cast is reached only when isIPRecode() returned true.
        IPRecodeApplication terminal = (IPRecodeApplication) app;
        terminal.getIPRecodeToken((userToken, tokenError) ->
        {
            if (tokenError != null)
            {
                // A null model with an error makes tokenReceived show "Login Error" and re-enable
                // the login button.
                tokenReceived(null, tokenError);
                return;
            }
            terminal.createClientSecret((client, clientError) ->
            {
                if (clientError != null)
                {
                    tokenReceived(null, clientError);
                    return;
                }
                // The new secret is stored before the device token is requested with it.
                terminal.updateClientSecret(client.getSecret());
                // The device id and secret replace the typed credentials, and the final reply
                // arrives in tokenReceived through this.
                terminal.getToken(this, terminal.getUniqueDeviceId(), client.getSecret());
            }, userToken.getAccessToken());
        }, username, password);
    }
}
