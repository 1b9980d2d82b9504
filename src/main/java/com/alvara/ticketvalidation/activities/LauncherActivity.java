/*
 * Routes the user each time this screen resumes. Without settings the user goes to
 * SettingsActivity, when logged in to MainActivity, and otherwise to LoginActivity. The screen
 * does not finish itself, so coming back to it routes again. Extras in the starting intent can
 * trigger test setup first.
 */
package com.alvara.ticketvalidation.activities;

import android.content.Intent;
import android.os.Bundle;

import com.alvara.ticketvalidation.classes.TVSActivity;
import com.alvara.ticketvalidation.classes.TestUtils;
import com.alvara.ticketvalidation.classes.TicketValidationApplication;

public class LauncherActivity extends TVSActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        // The test helpers serve instrumented test runs only: any app can start this screen
        if (bundle != null && TicketValidationApplication.isRunningTest())
        {
            if (bundle.getBoolean("FillSettings"))
                TestUtils.fillAppSettings();

            if (bundle.getBoolean("TestLogout"))
                TestUtils.logout(app);

            if (bundle.getBoolean("ClearSettings"))
                TestUtils.clearSettings(app);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Routing lives in onResume rather than onCreate, so it runs again whenever this screen
        // returns to the foreground.
        gotoCorrectActivity();
    }

    protected void gotoCorrectActivity()
    {
        // Settings are checked before login state, so a logged-in device without settings still
        // lands on the settings screen.
        if (!app.hasSettings())
            startActivity(new Intent(this, SettingsActivity.class));
        else
        {
            if (app.isLoggedIn())
            {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("ShowAccount", !app.isIPRecode());
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(this, LoginActivity.class);
                // The login screen is opened with the settings action shown and the account action
                // hidden.
                intent.putExtra("ShowAccount", false);
                intent.putExtra("ShowSettings", true);
                startActivity(intent);
            }
        }
    }
}
