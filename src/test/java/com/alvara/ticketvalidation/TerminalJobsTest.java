/*
 * Drives the scanner terminal, run as IPRecodeApplication, through its terminal-only paths: the
 * corner gesture with the admin PIN, registration at login, hardware scan broadcasts, the
 * on-screen keyboard, keep-alive timing, loss of the network and error pages from the servers.
 * Most tests call configure or register first, because the screens and calls need the server
 * addresses to be set. The helpers at the end simulate taps, find keyboard keys by their label,
 * and give real network replies time to be handled on the main looper.
 */
package com.alvara.ticketvalidation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvara.ticketvalidation.activities.AccountActivity;
import com.alvara.ticketvalidation.activities.LoginActivity;
import com.alvara.ticketvalidation.activities.MainActivity;
import com.alvara.ticketvalidation.activities.PinActivity;
import com.alvara.ticketvalidation.classes.IPRecodeApplication;
import com.alvara.ticketvalidation.classes.TVSPinDigitView;
import com.alvara.ticketvalidation.classes.TVSTextInputLayout;
import com.alvara.ticketvalidation.classes.TestUtils;
import com.alvara.ticketvalidation.models.ErrorModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the scanner terminal does, from admin mode and registration to keep-alive and out of order. */
@Config(application = IPRecodeApplication.class)
public class TerminalJobsTest extends AppTestCase {
    /**
     * Path of the keep-alive call, used to count how many the backend received.
     */
    private static final String KEEP_ALIVE = "/api/v1.0/terminal/keepalive";

    private IPRecodeApplication terminal() {
        return (IPRecodeApplication) app;
    }

    /** Registers the terminal through its login screen. */
    private LoginActivity register(String password) {
        // Configuration must come before the launch. The login result is not awaited here, so
        // callers either wait for the next screen or read the dialog.
        configure();
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.input_username, USER);
        type(login, R.id.input_password, password);
        click(login, R.id.btnLogin);
        return login;
    }

    @Test
    public void cornerGestureAndAdminPinEnterAdminModeAndUnlockLeavesIt() {
        configure();
        LoginActivity login = launch(LoginActivity.class);
        // Tapping these three views in this order must request the PIN screen for a result. The
        // request intent is then replayed into a PinActivity built by hand, because Robolectric
        // only records the start.
        for (int corner : new int[]{R.id.vw_bot_left, R.id.vw_top_mid, R.id.vw_bot_right}) {
            tap(login.findViewById(corner));
        }
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, request.intent).setup().get();
        type(pin, R.id.tv_digit_1, "0");
        type(pin, R.id.tv_digit_2, "0");
        TVSPinDigitView second = pin.findViewById(R.id.tv_digit_2);
        second.requestFocus();
        // The delete key goes through the view's input connection, as a soft keyboard would send
        // it; on a digit that holds a value, focus must stay on that digit.
        second.onCreateInputConnection(new EditorInfo()).sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertTrue("delete on a filled digit stays on it", second.hasFocus());
        // All five digits are then filled with 0, which this setup must accept as the admin PIN.
        // The PIN screen's result is passed back to the login screen by hand.
        for (int digit : new int[]{R.id.tv_digit_1, R.id.tv_digit_2, R.id.tv_digit_3, R.id.tv_digit_4, R.id.tv_digit_5}) {
            type(pin, digit, "0");
        }
        shadowOf(login).receiveResult(request.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        assertEquals("Entering Admin Mode", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the confirm click queued on the main looper before admin mode is
        // checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(app.inAdminMode());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_leave_admin).getVisibility());

        click(login, R.id.btn_leave_admin);
        assertFalse(app.inAdminMode());
    }

    @Test
    public void loginRegistersTheTerminalAndFetchesItsToken() {
        // A wrong password must neither log in nor register the client. The same register call is
        // then repeated with the correct password.
        LoginActivity login = register("wrong");
        assertEquals(label("UserPasswordCombinationError"), dialogMessage());
        assertFalse(app.isLoggedIn());

        login = register(PASSWORD);
        waitForScreen(login, "MainActivity");
        assertTrue(backend.hasClient(DEVICE_ID));
        assertTrue(app.isLoggedIn());
        // Once logged in, MainActivity starts no other screen, so it is not sent back to login.
        assertNull(nextScreen(launch(MainActivity.class)));
        assertFalse(terminal().refreshAccessToken().isEmpty());

        // A third registration of the same device must be refused, because the backend already
        // holds a client for it.
        register(PASSWORD);
        assertEquals(label("ClientSecretClientAlreadyExists"), dialogMessage());
    }

    @Test
    public void hardwareScanIsLookedUpOnceWithinThreeSeconds() {
        // The scan broadcast is sent by another app, so its receiver must be registered with
        // RECEIVER_EXPORTED; this check runs before login.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("nlscan.action.SCANNER_RESULT")) {
                assertEquals("the scanner service is another app", Context.RECEIVER_EXPORTED, receiver.flags);
            }
        }
        waitForScreen(register(PASSWORD), "MainActivity");
        MainActivity main = launch(MainActivity.class);
        Intent scan = new Intent("nlscan.action.SCANNER_RESULT")
                .putExtra("SCAN_BARCODE1", "123456789012345678").putExtra("SCAN_BARCODE_TYPE", 2);
        app.sendBroadcast(scan);
        shadowOf(getMainLooper()).idle();
        waitForScreen(follow(main), "ValidationActivity");

        // The first scan is looked up and opens ValidationActivity. Sending the same code again,
        // and then a code carrying resource settings as JSON with type 258, must open no screen
        // and leave the lookup count at one.
        app.setCanHandleScan(true);
        app.sendBroadcast(scan);
        app.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1",
                "{\"resources\":{\"apiUrl\":\"" + backend.apiUrl() + "\"}}").putExtra("SCAN_BARCODE_TYPE", 258));
        shadowOf(getMainLooper()).idle();
        assertNull(nextScreen(main));
        assertEquals(1, backend.requests("/api/v1.0/identifications/barcodevalidation"));
    }

    @Test
    public void onScreenKeyboardTypesDeletesAndContinues() {
        waitForScreen(register(PASSWORD), "MainActivity");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        ViewGroup keyboard = main.findViewById(R.id.keyboard);
        for (String key : new String[]{"A", "B", "1", "2", "3", "X"}) {
            key(keyboard, key).performClick();
        }
        // The last key of the fourth row is clicked once after X is typed, and the field ends up
        // as AB123C, so that key removes exactly one character.
        ViewGroup lastLetters = (ViewGroup) keyboard.getChildAt(3);
        lastLetters.getChildAt(lastLetters.getChildCount() - 1).performClick();
        key(keyboard, "C").performClick();
        TextView card = ((TVSTextInputLayout) main.findViewById(R.id.til_card)).getEditText();
        assertEquals("AB123C", card.getText().toString());

        // The continue key is found by its label text and must submit the typed card to
        // ValidationActivity.
        key(keyboard, label("ButtonContinueTitle")).performClick();
        waitForScreen(main, "ValidationActivity");
    }

    @Test
    public void terminalSettingsSetTheKeepAliveAndAnUnauthorisedKeepAliveSendsToLogin() {
        waitForScreen(register(PASSWORD), "MainActivity");
        AccountActivity account = launch(AccountActivity.class);
        // AccountActivity receives the terminal settings. Waiting until the keep-alive timeout
        // reads 60 shows that the backend's settings were applied.
        terminal().getTerminalSettings(account);
        waitUntil(() -> app.getActiveSettings().getKeepAliveTimeout() == 60);
        // Each beat idles 59 seconds and checks that no new keep-alive was sent, then idles one
        // more second and waits for exactly one more. So beat 1 expects 0 and then 1, and beat 2
        // expects 1 and then 2, which pins the interval to 60 seconds and shows that the timer
        // repeats.
        for (int beat = 1; beat <= 2; beat++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
            assertEquals(beat - 1, backend.requests(KEEP_ALIVE));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Copied into an effectively final local so the lambda can read it.
            int expected = beat;
            waitUntil(() -> backend.requests(KEEP_ALIVE) == expected);
            // Lets the app handle the backend's answer before the clock is advanced again.
            settle();
        }

        app.logOut();
        TestUtils.testIpRecode(terminal());
        MainActivity main = launch(MainActivity.class);
        // A keep-alive that is refused after logOut must send the main screen to login and leave
        // the client secret empty.
        terminal().sendKeepAliveMessage();
        waitForScreen(main, "LoginActivity");
        assertEquals("", app.getActiveSettings().getClientSecret());
    }

    @Test
    public void losingTheNetworkShowsOutOfOrderUntilItReturns() {
        configure();
        LoginActivity login = launch(LoginActivity.class);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Every registered network callback is told the network was lost, as the platform would
        // report it. The login screen must then start the out-of-order screen.
        Network network = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        Activity outOfOrder = follow(login);
        assertEquals("Out of order", ((TextView) outOfOrder.findViewById(R.id.tv_out_of_order)).getText().toString());

        // Once the network is reported available again, the out-of-order screen must finish
        // itself.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        assertTrue(outOfOrder.isFinishing());
    }

    @Test
    public void errorPagesEndInTheCallsErrorMessages() throws Exception {
        MockWebServer server = new MockWebServer();
        // The API and identity addresses point at one mock server, so its queue answers the app's
        // requests in the order they are made.
        configure(server.url("/").toString(), server.url("/ids/").toString());
        // A 502 carrying an HTML page while the client secret is created must be reported with the
        // GenerateClientSecretError label, not with the page.
        server.enqueue(new MockResponse().setResponseCode(502).setBody(ERROR_PAGE));
        ErrorModel[] error = new ErrorModel[1];
        terminal().createClientSecret((client, e) -> error[0] = e, "token");
        waitUntil(() -> error[0] != null);
        assertEquals(label("GenerateClientSecretError"), error[0].getErrorMessage());

        server.enqueue(new MockResponse().setResponseCode(500).setBody(ERROR_PAGE));
        // The 500 for terminal settings is followed by a dropped connection for the next request.
        // Because that request fails, the error must be reported as IdsErrorMessage.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        error[0] = null;
        terminal().getTerminalSettings((settings, e) -> error[0] = e);
        waitUntil(() -> error[0] != null);
        assertEquals(label("IdsErrorMessage"), error[0].getErrorMessage());
        server.shutdown();
    }

    /** Gives the app a moment of real time to handle an answer that the stand-in has sent. */
    private static void settle() {
        // Thirty rounds of idling and 10 ms sleeps give about 300 ms of real time, so replies from
        // network threads are posted and then run.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void tap(View view) {
        // Sends a down event and then an up event at the view's origin, so touch listeners see a
        // complete tap rather than a click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static Button key(ViewGroup keyboard, String label) {
        // Searches row by row and returns the first Button whose text matches exactly. Every child
        // of the keyboard must be a ViewGroup, and every child of a row a Button, or the casts
        // throw.
        for (int r = 0; r < keyboard.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) keyboard.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                Button key = (Button) row.getChildAt(k);
                if (label.equals(key.getText().toString())) return key;
            }
        }
        // Fails the test and names the missing label, instead of returning null.
        throw new AssertionError("no key " + label);
    }
}
