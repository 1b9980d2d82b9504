/*
 * Base class for Robolectric tests that run the real application against a local Backend. Before
 * each test it creates a new Backend, clears both service generators and writes a fixed device id;
 * after the test it stops the Backend. Helpers store settings, log in, launch and follow
 * activities, read dialogs, and type or click. Answers from the Backend reach the app only when
 * the main looper runs, so every wait goes through waitUntil, which idles the looper between
 * checks.
 */
package com.alvara.ticketvalidation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvara.ticketvalidation.classes.TicketValidationApplication;
import com.alvara.ticketvalidation.models.SettingsModel;
import com.alvara.ticketvalidation.webservices.ApiServiceGenerator;
import com.alvara.ticketvalidation.webservices.ServiceGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric with the backend stand-in on 127.0.0.1, and what a user does with it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Credentials and host address that the Backend is expected to accept, shared by every test so
     * the login and shift calls match.
     */
    protected static final String USER = "cashier";
    protected static final String PASSWORD = "Parking-2026";
    protected static final String HOST = "42301";
    /**
     * Written into Settings.Secure.ANDROID_ID before each test, so any code reading the device id
     * gets the same value on every run.
     */
    protected static final String DEVICE_ID = "a1b2c3d4e5f60718";
    /** An error page that is not JSON, as a proxy answers. */
    protected static final String ERROR_PAGE = "<html><body>Bad gateway</body></html>";

    /**
     * Created before and stopped after each test; subclasses read its URLs and request counters.
     */
    protected Backend backend;
    protected TicketValidationApplication app;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(0);
        app = (TicketValidationApplication) RuntimeEnvironment.getApplication();
        // Both generators are cleared so that a test does not start with whatever they held from
        // an earlier test and its earlier Backend.
        ApiServiceGenerator.clearService();
        ServiceGenerator.clearService();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Stores settings that point at the stand-in, as the Settings screen would. */
    protected void configure(String apiUrl, String identityUrl) {
        // Only the API URL, the identity URL and the host address are set; every other field keeps
        // SettingsModel's default.
        SettingsModel settings = new SettingsModel();
        settings.setApiUrl(apiUrl);
        settings.setIdsUrl(identityUrl);
        settings.setHostAddress(HOST);
        app.setSettings(settings);
    }

    protected void configure() {
        configure(backend.apiUrl(), backend.identityUrl());
    }

    /** Logs in with the app's own token call, which stores the tokens in the application. */
    protected void logIn() {
        configure();
        // The token call finishes asynchronously, so the helper waits for isLoggedIn and fails
        // once the waitUntil limit runs out.
        app.getToken(app, USER, PASSWORD);
        waitUntil(app::isLoggedIn);
    }

    /** Runs the main looper until the condition holds, while the stand-in answers on its threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // 1000 rounds, each with a 10 ms sleep, give a limit of about 10 seconds. For example, a
        // condition that first holds on round 3 returns after 20 ms of sleeping.
        for (int i = 0; i < 1000; i++) {
            // Idling first runs callbacks that Backend answers posted to the main looper, so the
            // check sees their effects.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption is wrapped in an unchecked exception, so callers need not declare
                // InterruptedException.
                throw new IllegalStateException(e);
            }
        }
        // fail throws AssertionError, which ends the test here.
        fail("condition not met within 10 s");
    }

    protected static <T extends Activity> T launch(Class<T> activity) {
        // setup() takes the activity through create, start, resume and visible, so the returned
        // activity is fully on screen.
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Opens the screen that the activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        try {
            // The class is found from the intent's component name, and the same intent is passed
            // on so the new activity gets its extras.
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Strips everything up to the last dot, e.g. '.activities.MainActivity' becomes
        // 'MainActivity'. Null means nothing more was started.
        return next == null ? null : next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /** Waits until the activity has started the screen, skipping screens it started before it. */
    protected static void waitForScreen(Activity from, String screen) {
        waitUntil(() -> {
            // Every check drains the started intents, so screens started earlier are consumed and
            // skipped. A match consumes the wanted intent as well.
            for (String next = nextScreen(from); next != null; next = nextScreen(from)) {
                if (next.equals(screen)) return true;
            }
            return false;
        });
    }

    /** The message of the dialog on screen, once one shows; the dialog is then dismissed. */
    protected static String dialogMessage() {
        // A dialog posted by a background answer may appear only after several looper rounds, so
        // this waits for the latest dialog to be a showing AlertDialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Dismissing makes isShowing false, so the next call waits for a new dialog instead of
        // reading this one again.
        dialog.dismiss();
        return message;
    }

    /**
     * Sets the text directly, so text watchers fire but no key events are sent.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idling after the click runs whatever the click posted to the main looper before the test
        // checks the result.
        shadowOf(getMainLooper()).idle();
    }

    protected String label(String key) {
        return app.getAppLabel(key);
    }
}
