/*
 * End-to-end tests of the phone app that drive real activities under Robolectric against the
 * Backend: launch routing, entering settings and importing them by QR, login, plate and card
 * lookups with PIN entry, running a validation action, camera scanning, the account screen,
 * switching language, and token refresh with automatic cashier logout. Each test sets up only the
 * state it needs through configure or logIn, then types, clicks and follows started intents as a
 * user would. Whenever a Backend answer has to come back through the main looper, the test waits
 * with waitUntil.
 */
package com.alvara.ticketvalidation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;

import com.alvara.ticketvalidation.activities.AccountActivity;
import com.alvara.ticketvalidation.activities.LanguageActivity;
import com.alvara.ticketvalidation.activities.LauncherActivity;
import com.alvara.ticketvalidation.activities.LoginActivity;
import com.alvara.ticketvalidation.activities.MainActivity;
import com.alvara.ticketvalidation.activities.PinActivity;
import com.alvara.ticketvalidation.activities.ScanActivity;
import com.alvara.ticketvalidation.activities.SettingsActivity;
import com.alvara.ticketvalidation.activities.ValidationActivity;
import com.alvara.ticketvalidation.classes.TVSTextInputLayout;
import com.alvara.ticketvalidation.models.Account;
import com.alvara.ticketvalidation.enums.BarcodeType;
import com.alvara.ticketvalidation.enums.ValidationType;
import com.alvara.ticketvalidation.models.AppStyle;
import com.alvara.ticketvalidation.models.Language;
import com.alvara.ticketvalidation.models.ValidationModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Base64;

import io.realm.Realm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the phone does, driven as a user drives it. */
public class PhoneJobsTest extends AppTestCase {

    @Test
    public void launchRoutesBySettingsAndLogin() {
        // With nothing configured, the launcher opens Settings.
        assertEquals("SettingsActivity", nextScreen(launch(LauncherActivity.class)));
        // A launch intent carrying the FillSettings extra still lands on Settings, so the extra
        // does not skip setup.
        Intent fromAnotherApp = new Intent(app, LauncherActivity.class).putExtra("FillSettings", true);
        assertEquals("test helpers stay off", "SettingsActivity", nextScreen(Robolectric.buildActivity(LauncherActivity.class, fromAnotherApp).setup().get()));
        // Each launch is a new activity, so nextScreen reads only that launcher's intent. With
        // settings but no login it opens Login, and after logIn it opens Main.
        configure();
        assertEquals("LoginActivity", nextScreen(launch(LauncherActivity.class)));
        logIn();
        assertEquals("MainActivity", nextScreen(launch(LauncherActivity.class)));
    }

    @Test
    public void settingsAreCheckedStoredAndLeadToLogin() {
        SettingsActivity settings = launch(SettingsActivity.class);
        // Saving the empty form sets the app's error labels on the API URL and host address
        // layouts.
        click(settings, R.id.btn_save);
        assertEquals(label("ResourceUrlEmptyError"), ((TVSTextInputLayout) settings.findViewById(R.id.cl_api_url)).getError().toString());
        assertEquals(label("HostAddressEmptyError"), ((TVSTextInputLayout) settings.findViewById(R.id.cl_host_address)).getError().toString());

        // The identity URL, API URL and host are typed in. A second save is expected to store them
        // as the active settings, open Login and finish the Settings screen.
        type(settings, R.id.input_ids_url, backend.identityUrl());
        type(settings, R.id.input_api_url, backend.apiUrl());
        type(settings, R.id.input_host_address, HOST);
        click(settings, R.id.btn_save);

        // waitForScreen keeps idling the looper until Login has been started.
        waitForScreen(settings, "LoginActivity");
        assertEquals(backend.apiUrl(), app.getActiveSettings().getApiUrl());
        assertEquals(backend.identityUrl(), app.getActiveSettings().getIdentityUrl());
        assertEquals(HOST, app.getActiveSettings().getHostAddress());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsQrCodeFillsTheFieldsAndFetchesTheStyle() {
        SettingsActivity settings = launch(SettingsActivity.class);
        click(settings, R.id.btn_scan_qr);
        // The settings scan is requested with a ScanType extra of 1; the ticket scan later uses 2.
        Intent scan = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(1, scan.getIntExtra("ScanType", 0));

        // The JSON has the shape of the settings object: authentication.serverUrl,
        // resources.apiUrl, a hostAddresses array and an appCode.
        String json = "{\"authentication\":{\"serverUrl\":\"" + backend.identityUrl() + "\"},"
                + "\"resources\":{\"apiUrl\":\"" + backend.apiUrl() + "\"},\"hostAddresses\":[\"" + HOST + "\"],\"appCode\":\"PARK1\"}";
        // The result is delivered by hand as if from the scanner. The style for PARK1 is then
        // fetched and stored in Realm asynchronously, so the test waits for it before checking the
        // filled fields.
        shadowOf(settings).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SettingsJson", json));
        waitUntil(() -> Realm.getDefaultInstance().where(AppStyle.class).equalTo("appCode", "PARK1").findFirst() != null);
        assertEquals(backend.apiUrl(), ((TextView) settings.findViewById(R.id.input_api_url)).getText().toString());
        assertEquals(backend.identityUrl(), ((TextView) settings.findViewById(R.id.input_ids_url)).getText().toString());
        assertEquals(HOST, ((TextView) settings.findViewById(R.id.input_host_address)).getText().toString());

        // A result code of 3 with a Message extra is shown as a dialog carrying that message.
        shadowOf(settings).receiveResult(scan, 3, new Intent().putExtra("Message", label("ScanErrorGenericMsg")));
        assertEquals(label("ScanErrorGenericMsg"), dialogMessage());

        // An app code that the API does not know (answered 404) leaves the screen working.
        shadowOf(settings).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SettingsJson", json.replace("PARK1", "NOSUCH")));
        // A count of 2 style requests shows that NOSUCH was still requested after PARK1 and that
        // the screen kept working.
        waitUntil(() -> backend.requests("/api/v1.0/style") == 2);

        // An empty app code fetches the default style TVSDFLT.
        shadowOf(settings).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SettingsJson", json.replace("PARK1", "")));
        // Waits until the default style's light main colour equals the value the Backend serves.
        // Then the API URL field must still hold its value, and saving must reach Login.
        waitUntil(() -> "3F4444".equals(Realm.getDefaultInstance().where(AppStyle.class).equalTo("appCode", "TVSDFLT").findFirst().getMainColor().dynamicColor(false)));
        assertEquals(backend.apiUrl(), ((TextView) settings.findViewById(R.id.input_api_url)).getText().toString());
        click(settings, R.id.btn_save);
        waitForScreen(settings, "LoginActivity");
    }

    @Test
    public void loginSavesTheAccountStartsTheShiftAndOpensMain() {
        configure();
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.input_username, USER);
        // A login with no password sets the PasswordEmpty label as the error on the password
        // layout.
        click(login, R.id.btnLogin);
        assertEquals(label("PasswordEmpty"), ((TVSTextInputLayout) login.findViewById(R.id.input_layout_password)).getError().toString());

        // The Backend rejects the wrong password, and the combination-error label is shown in a
        // dialog.
        type(login, R.id.input_password, "wrong");
        click(login, R.id.btnLogin);
        assertEquals(label("UserPasswordCombinationError"), dialogMessage());

        type(login, R.id.input_password, PASSWORD);
        click(login, R.id.btnLogin);
        // A correct login ends on Main. By then the account is in Realm under the id kept in the
        // active settings, and the Backend reports the host's shift as open.
        waitForScreen(login, "MainActivity");
        Account account = Realm.getDefaultInstance().where(Account.class).equalTo("id", app.getActiveSettings().getAccountId()).findFirst();
        assertEquals("Chris Cashier", account.getName());
        assertTrue(backend.isShiftOpen(HOST));
    }

    @Test
    public void plateLookupShowsTheValidationScreen() {
        logIn();
        MainActivity main = launch(MainActivity.class);
        ((TextView) ((TVSTextInputLayout) main.findViewById(R.id.til_card)).getEditText()).setText("zz999z");
        // An unknown plate makes the lookup show the 404 label in a dialog.
        click(main, R.id.btn_continue);
        assertEquals(label("ScanValidationError404"), dialogMessage());

        TextView card = ((TVSTextInputLayout) main.findViewById(R.id.til_card)).getEditText();
        card.setText("ab123c");
        // The field upper-cases input and drops a typed '-', so 'ab123c' followed by '-' reads
        // AB123C.
        card.getEditableText().append("-");
        assertEquals("AB123C", card.getText().toString());
        click(main, R.id.btn_continue);
        waitForScreen(main, "ValidationActivity");
    }

    @Test
    public void cashierCardAsksThePinAndLogsTheCashierIn() {
        logIn();
        MainActivity main = launch(MainActivity.class);
        // CASHIER17 is a cashier card, so the lookup opens the PIN screen instead of validation.
        lookUp(main, "CASHIER17");
        // Each enterPin answers a new PIN request. The third wrong PIN brings the wrong-PIN dialog
        // and leaves the cashier logged out.
        enterPin(main, "9999");
        enterPin(main, "9999");
        enterPin(main, "9999");
        assertEquals(label("CashierLoginWrongPin"), dialogMessage());
        assertFalse(app.isCashierLoggedIn());

        // A second lookup with the right PIN logs the cashier in and opens Validation. The cashier
        // id and an automatic logout value of 15 are copied from the Backend's answer into the
        // active settings.
        lookUp(main, "CASHIER17");
        enterPin(main, "1234");
        waitForScreen(main, "ValidationActivity");
        assertTrue(app.isCashierLoggedIn());
        assertEquals("C-17", app.getActiveSettings().getCashierId());
        assertEquals(15, app.getActiveSettings().getAutomaticLogout());
    }

    @Test
    public void executingAnActionShowsTheNewStateAndClosesAfterTheTimeout() {
        logIn();
        MainActivity main = launch(MainActivity.class);
        lookUp(main, "AB123C");
        // Waits until Main has started a screen, then builds that screen from its intent with
        // follow, which consumes the intent.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ValidationActivity validation = follow(main);
        assertEquals("Ticket AB123C", text(validation, R.id.display_line_1));
        // The Backend offers two actions for this ticket, one grid cell each.
        assertEquals(2, ((GridView) validation.findViewById(R.id.gv_validation_buttons)).getAdapter().getCount());

        ((GridView) validation.findViewById(R.id.gv_validation_buttons)).performItemClick(null, 0, 0);
        // Clicking the first cell runs its action. The display then shows the new state, the
        // cancel button becomes Close, and the display background takes the style's light-mode
        // green.
        waitUntil(() -> text(validation, R.id.display_line_2).equals("Validated: Visitor"));
        assertEquals(label("ValidationCloseTitle"), text(validation, R.id.btn_validation_cancel));
        int green = Color.parseColor("#" + app.getAppStyle().getGreenColor().dynamicColor(false));
        assertEquals(green, ((ColorDrawable) validation.findViewById(R.id.display_texts).getBackground()).getColor());

        // Moving the looper clock on by 21 seconds passes the screen's close timeout, so the
        // activity finishes with no further input.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(validation.isFinishing());
    }

    @Test
    public void cameraScanOpensTheScannerAndLooksTheBarcodeUp() {
        logIn();
        MainActivity main = launch(MainActivity.class);
        // The ticket scan is requested with a ScanType extra of 2.
        click(main, R.id.btn_scan_ticket);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, scan.intent.getIntExtra("ScanType", 0));
        // The scanner is built from that intent only to check that it inflates its camera surface,
        // then taken down before the result is delivered by hand.
        ActivityController<ScanActivity> scanner = Robolectric.buildActivity(ScanActivity.class, scan.intent).setup();
        assertNotNull(scanner.get().findViewById(R.id.surface_view));
        scanner.pause().stop().destroy();

        // Returning a Code128 barcode is expected to send exactly one barcodevalidation request
        // and open Validation.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("Barcode", "123456789012345678").putExtra("BarcodeFormat", BarcodeType.Code128.getValue()));
        waitForScreen(main, "ValidationActivity");
        assertEquals(1, backend.requests("/api/v1.0/identifications/barcodevalidation"));
    }

    @Test
    public void accountShowsTheUserAndLogsOut() {
        logIn();
        // The account screen shows the saved user and relies on an open shift, so both are set up
        // first through the app's own calls.
        app.getUserInfo((user, error) -> app.saveActiveUser(user));
        waitUntil(() -> app.getActiveSettings().getAccountId() != null);
        app.startShift((model, error) -> { });
        waitUntil(() -> backend.isShiftOpen(HOST));

        AccountActivity account = launch(AccountActivity.class);
        assertEquals("Chris Cashier", text(account, R.id.input_username));
        assertEquals("chris.cashier@parking.test", text(account, R.id.input_email));
        assertEquals("English", text(account, R.id.tv_language));
        assertEquals("Version 2.3.57", text(account, R.id.lbl_version));

        // After logout Login opens, the app is no longer logged in, and the Backend shows the
        // shift as closed.
        click(account, R.id.btn_logout);
        waitForScreen(account, "LoginActivity");
        assertFalse(app.isLoggedIn());
        assertFalse(backend.isShiftOpen(HOST));
    }

    /**
     * Pinned to xhdpi, so the pixel sizes compared below come from a fixed density.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void languageIsPreviewedAndChanged() {
        configure();
        LanguageActivity languages = launch(LanguageActivity.class);
        ListView list = languages.findViewById(R.id.lv_languages);
        // The header text size and the row text size must equal the language dimensions in pixels.
        assertEquals(app.getResources().getDimension(R.dimen.font_size_language_title_label),
                ((TextView) languages.findViewById(R.id.lbl_language_header)).getTextSize(), 0.01f);
        assertEquals(app.getResources().getDimension(R.dimen.font_size_language),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_language_description)).getTextSize(), 0.01f);
        assertEquals(2, list.getAdapter().getCount());
        // The Dutch row may come first or second, so its index is worked out from the first item's
        // ISO code.
        int dutch = ((Language) list.getAdapter().getItem(0)).getIsoCode().equals("nl") ? 0 : 1;
        // Selecting a row only previews it: the header changes to Dutch while the app language
        // stays en. The language changes only when the change button is pressed, and a new Login
        // screen then shows Dutch text.
        list.performItemClick(null, dutch, dutch);
        assertEquals("Kies een taal", text(languages, R.id.lbl_language_header));
        assertEquals("en", app.getAppLanguage());

        click(languages, R.id.btn_change_language);
        assertEquals("nl", app.getAppLanguage());
        assertTrue(text(launch(LoginActivity.class), R.id.btnLogin).endsWith("Aanmelden"));
    }

    @Test
    public void tokensAreRefreshedAndTheCashierIsLoggedOutAutomatically() {
        logIn();
        // The token endpoint count starts at 1 from logIn. A token that expired 600 seconds ago is
        // refreshed before the call, so the count becomes 2 with one validation request.
        ValidationModel[] found = new ValidationModel[1];
        app.setAccessToken(foreignToken(-600));
        app.getValidations((model, error) -> found[0] = model, "AB123C", ValidationType.LicensePlate);
        waitUntil(() -> found[0] != null);
        assertEquals("expired token refreshed before the call", 2, backend.requests("/ids/connect/token"));
        assertEquals(1, backend.requests("/api/v1.0/identifications/validation"));

        found[0] = null;
        // This token looks valid for an hour but was not signed by the Backend, so the call gets a
        // 401. The app refreshes (count 3) and repeats the call, which makes 3 validation requests
        // in total.
        app.setAccessToken(foreignToken(3600));
        // Passing the PIN with the Mifare type means this lookup also logs the cashier in.
        app.getValidations((model, error) -> found[0] = model, "CASHIER17", ValidationType.Mifare, 1234);
        waitUntil(() -> found[0] != null);
        assertEquals("refreshed after the 401", 3, backend.requests("/ids/connect/token"));
        assertEquals(3, backend.requests("/api/v1.0/identifications/validation"));
        assertTrue(app.isCashierLoggedIn());

        app.startShift((model, error) -> { });
        waitUntil(() -> backend.isShiftOpen(HOST));
        // Moving the clock on 15 minutes triggers the automatic logout. The last wait lets the
        // answer that closes the shift and logs the cashier out come through.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(15));
        waitUntil(() -> !backend.isShiftOpen(HOST) && !app.isCashierLoggedIn());
    }

    /** A JWT that the stand-in did not sign, expiring in the given seconds. */
    private static String foreignToken(long expiresIn) {
        // exp is the current time in epoch seconds plus expiresIn, so -600 gives a token that
        // expired ten minutes ago.
        String claims = "{\"sub\":\"someone\",\"exp\":" + (System.currentTimeMillis() / 1000 + expiresIn) + "}";
        // The claims are base64url-encoded without padding and placed between two fixed segments,
        // giving the three-part dotted form of a JWT.
        return "eyJhbGciOiJIUzI1NiJ9." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes()) + ".c2lnbmF0dXJl";
    }

    private static void lookUp(MainActivity main, String identification) {
        ((TextView) ((TVSTextInputLayout) main.findViewById(R.id.til_card)).getEditText()).setText(identification);
        click(main, R.id.btn_continue);
    }

    /** Types the PIN on the PIN screen that the lookup opened and hands its result back. */
    private static void enterPin(MainActivity main, String pin) {
        // Each PIN request is started for a result from Main, and the PIN screen is built from
        // that intent.
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        PinActivity pinScreen = Robolectric.buildActivity(PinActivity.class, request.intent).setup().get();
        int[] digits = {R.id.tv_digit_1, R.id.tv_digit_2, R.id.tv_digit_3, R.id.tv_digit_4};
        // One digit goes into each field. The screen is then expected to have finished by itself
        // after the last digit.
        for (int i = 0; i < pin.length(); i++) {
            type(pinScreen, digits[i], pin.substring(i, i + 1));
        }
        assertTrue(pinScreen.isFinishing());
        // The PIN screen's result code and intent are handed back to Main as Android would when it
        // finishes.
        shadowOf(main).receiveResult(request.intent, shadowOf(pinScreen).getResultCode(), shadowOf(pinScreen).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
