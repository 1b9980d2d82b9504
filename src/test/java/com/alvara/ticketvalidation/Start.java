/*
 * Launches LauncherActivity under Robolectric the way the platform would, once per device type,
 * and prints which activity it starts next. The tests differ only in the Application class chosen
 * through @Config. The shared start method owns a backend that is created before the launch and
 * stopped in finally.
 */
package com.alvara.ticketvalidation;

import android.app.Activity;
import android.content.Intent;

import com.alvara.ticketvalidation.activities.LauncherActivity;
import com.alvara.ticketvalidation.classes.IPPilApplication;
import com.alvara.ticketvalidation.classes.IPRecodeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android starts it, at the manifest's launcher, with the backend stand-in on
 * 127.0.0.1, and prints the screen it lands on. Each method is one device type:
 * mvn -q test -Dtest='Start#phone' (or #scannerTerminal, #paymentTerminal).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void phone() throws Exception {
        start();
    }

    @Test
    @Config(application = IPRecodeApplication.class)
    public void scannerTerminal() throws Exception {
        start();
    }

    @Test
    @Config(application = IPPilApplication.class)
    public void paymentTerminal() throws Exception {
        start();
    }

    private void start() throws Exception {
        // The port comes from the system property backend.port, and 0 is passed when that property
        // is absent.
        Backend backend = new Backend(Integer.getInteger("backend.port", 0));
        try {
            System.out.println("Backend stand-in: API " + backend.apiUrl() + ", identity server " + backend.identityUrl());
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // After setup the started intent is recorded by the shadow instead of being run;
            // getNextStartedActivity returns it, or null if none was started, in which case the
            // print below throws.
            Intent next = shadowOf(launcher).getNextStartedActivity();
            // The regex removes everything up to the last dot, so a component name such as
            // .activities.MainActivity prints as MainActivity.
            System.out.println(RuntimeEnvironment.getApplication().getClass().getSimpleName()
                    + " lands on " + next.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        } finally {
            // Runs in finally so the backend is stopped even when the launch or the print throws.
            backend.stop();
        }
    }
}
