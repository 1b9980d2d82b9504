package com.alvara.ticketvalidation.activities;

import android.content.Intent;
import android.os.Bundle;

import com.alvara.ticketvalidation.classes.TVSActivity;
import com.alvara.ticketvalidation.classes.TestUtils;

public class LauncherActivity extends TVSActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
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
        gotoCorrectActivity();
    }

    protected void gotoCorrectActivity()
    {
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
                intent.putExtra("ShowAccount", false);
                intent.putExtra("ShowSettings", true);
                startActivity(intent);
            }
        }
    }
}
