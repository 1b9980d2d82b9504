/*
 * Checks the rules the application's flows depend on, each test driving the shared app object
 * inherited from AppTestCase and reading results through listener or callback arguments. Scans go
 * in through handleBarCodeScan and come out through a CurrentActivityInterface, settings are
 * compared and stored through settingsChanged and setSettings, and sign-in is pointed at a
 * MockWebServer or at a host that cannot resolve. The automatic logout is driven by rewriting the
 * stored last action time in Realm before asking for a validation. Asynchronous answers are
 * awaited with waitUntil before any assertion runs.
 */
package com.alvara.ticketvalidation.classes;

import com.alvara.ticketvalidation.AppTestCase;
import com.alvara.ticketvalidation.enums.BarcodeType;
import com.alvara.ticketvalidation.enums.ValidationType;
import com.alvara.ticketvalidation.interfaces.CurrentActivityInterface;
import com.alvara.ticketvalidation.models.ErrorModel;
import com.alvara.ticketvalidation.models.LoginCashierModel;
import com.alvara.ticketvalidation.models.SettingsModel;
import com.alvara.ticketvalidation.models.ValidationModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The application's rules that the jobs rest on: scans, settings, sign-in errors, automatic logout. */
public class ApplicationRulesTest extends AppTestCase {

    @Test
    public void sameBarcodeWithinThreeSecondsIsSkippedAndSettingsAreNotValidated() throws Exception {
        // Collects each delivered scan as decoded text and barcode type name, so one assertion
        // checks both the count and the order.
        List<String> sent = new ArrayList<>();
        app.setCurrentActivityListener(new CurrentActivityInterface() {
            public void sendGotoLogin() { }
            public void sendOutOfOrder() { }
            public void sendGotoMain(String decoded, BarcodeType type) { sent.add(decoded + "/" + type); }
        });
        app.setCanHandleScan(true);
        // Type 2 arrives as Code128 in the assertion below.
        app.handleBarCodeScan("123456789012345678", 2);
        app.setCanHandleScan(true);
        // The same text again within three seconds is dropped even though scanning was re-enabled,
        // so it adds nothing to sent.
        app.handleBarCodeScan("123456789012345678", 2);
        // 3.1 seconds takes the next identical scan past the three-second window.
        Thread.sleep(3100);
        // There is no setCanHandleScan(true) before this scan, yet the assertion expects it
        // delivered, as QRCode for type 258.
        app.handleBarCodeScan("123456789012345678", 258);
        app.setCanHandleScan(true);
        // A JSON text carrying resources.apiUrl is taken as settings rather than a ticket: it
        // never reaches sendGotoMain, so sent keeps exactly two entries.
        app.handleBarCodeScan("{\"resources\":{\"apiUrl\":\"http://localhost/\"}}", 258);
        assertEquals(List.of("123456789012345678/Code128", "123456789012345678/QRCode"), sent);
    }

    @Test
    public void onlyAddressChangesCountAsSettingsChanges() {
        // A fresh app has no settings until configure() stores some.
        assertFalse(app.hasSettings());
        configure();
        assertTrue(app.hasSettings());

        SettingsModel settings = new SettingsModel(app.getActiveSettings());
        settings.setAppCode("PARK1");
        // A change of app code alone is not reported as a settings change.
        assertFalse(app.settingsChanged(settings));
        settings.setHostAddress("42302");
        // A new host address is reported and also applied: the active settings carry 42302
        // afterwards.
        assertTrue(app.settingsChanged(settings));
        assertEquals("42302", app.getActiveSettings().getHostAddress());

        // Setting an empty host address makes hasSettings false again.
        settings.setHostAddress("");
        app.setSettings(settings);
        assertFalse(app.hasSettings());
    }

    @Test
    public void signInErrorsNameTheUnreachableServer() throws Exception {
        MockWebServer identity = new MockWebServer();
        // The first answer is a 400 with invalid_grant and the second drops the connection at
        // once; whichever request meets them, the error must be the IdsErrorMessage label.
        identity.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}"));
        identity.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        configure(backend.apiUrl(), identity.url("/ids/").toString());
        // A one-element array lets the callback, which can only capture effectively final locals,
        // hand the error back to the test.
        ErrorModel[] error = new ErrorModel[1];
        app.getToken((token, e) -> error[0] = e, USER, PASSWORD);
        waitUntil(() -> error[0] != null);
        assertEquals(label("IdsErrorMessage"), error[0].getErrorMessage());
        identity.shutdown();

        error[0] = null;
        // Names under .invalid never resolve, so no server is reached and the error must be the
        // NoInternet label instead.
        configure(backend.apiUrl(), "http://identity.invalid/");
        app.getToken((token, e) -> error[0] = e, USER, PASSWORD);
        waitUntil(() -> error[0] != null);
        assertEquals(label("NoInternet"), error[0].getErrorMessage());
    }

    @Test
    public void validationAfterTheLogoutLimitStopsTheShiftAndOneBeforeItKeepsTheCashier() {
        logIn();
        LoginCashierModel cashier = new LoginCashierModel();
        cashier.cashierId = "C-17";
        // With 15 as the limit, one minute since the last action stays within it and sixteen
        // minutes pass it, as the two halves below show.
        cashier.automaticLogout = 15;
        app.updateCashierInfo(cashier);
        setLastAction(System.currentTimeMillis() - 60_000);
        validate();
        assertTrue(app.isCashierLoggedIn());
        // A validation within the limit also moves the last action time forward to now.
        assertTrue(app.getActiveSettings().getLastActionTimeMillis() > System.currentTimeMillis() - 1000);

        // Sixteen minutes back passes the limit of 15, so the next validation ends the cashier's
        // session.
        setLastAction(System.currentTimeMillis() - 16 * 60_000);
        validate();
        // The logout completes after the validation answer, hence the wait; it leaves the cashier
        // id as an empty string.
        waitUntil(() -> !app.isCashierLoggedIn());
        assertEquals("", app.getActiveSettings().getCashierId());
    }

    private void setLastAction(long millis) {
        // The stored settings are changed inside a transaction on the default Realm and committed
        // at once, so the next validation reads the new time.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        app.getActiveSettings().setLastActionTimeMillis(millis);
        realm.commitTransaction();
    }

    private void validate() {
        ValidationModel[] found = new ValidationModel[1];
        // Any license plate answer will do: only the arrival of a model is awaited, and the error
        // argument is ignored.
        app.getValidations((model, error) -> found[0] = model, "AB123C", ValidationType.LicensePlate);
        waitUntil(() -> found[0] != null);
    }
}
