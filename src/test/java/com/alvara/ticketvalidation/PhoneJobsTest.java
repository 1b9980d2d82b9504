package com.alvara.ticketvalidation;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alvara.ticketvalidation.activities.LauncherActivity;
import com.alvara.ticketvalidation.activities.LoginActivity;
import com.alvara.ticketvalidation.activities.MainActivity;
import com.alvara.ticketvalidation.activities.SettingsActivity;
import com.alvara.ticketvalidation.activities.ValidationActivity;
import com.alvara.ticketvalidation.classes.TVSTextInputLayout;
import com.alvara.ticketvalidation.models.Account;
import com.alvara.ticketvalidation.models.AppStyle;

import org.junit.Test;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 11 of the phone, driven as a user drives them. */
public class PhoneJobsTest extends AppTestCase {

    @Test
    public void launchRoutesBySettingsAndLogin() {
        assertEquals("SettingsActivity", nextScreen(launch(LauncherActivity.class)));
        configure();
        assertEquals("LoginActivity", nextScreen(launch(LauncherActivity.class)));
        logIn();
        assertEquals("MainActivity", nextScreen(launch(LauncherActivity.class)));
    }

    @Test
    public void settingsAreCheckedStoredAndLeadToLogin() {
        SettingsActivity settings = launch(SettingsActivity.class);
        click(settings, R.id.btn_save);
        assertEquals(label("ResourceUrlEmptyError"), ((TVSTextInputLayout) settings.findViewById(R.id.cl_api_url)).getError().toString());
        assertEquals(label("HostAddressEmptyError"), ((TVSTextInputLayout) settings.findViewById(R.id.cl_host_address)).getError().toString());

        type(settings, R.id.input_ids_url, backend.identityUrl());
        type(settings, R.id.input_api_url, backend.apiUrl());
        type(settings, R.id.input_host_address, HOST);
        click(settings, R.id.btn_save);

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
        Intent scan = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(1, scan.getIntExtra("ScanType", 0));

        String json = "{\"authentication\":{\"serverUrl\":\"" + backend.identityUrl() + "\"},"
                + "\"resources\":{\"apiUrl\":\"" + backend.apiUrl() + "\"},\"hostAddresses\":[\"" + HOST + "\"],\"appCode\":\"PARK1\"}";
        shadowOf(settings).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SettingsJson", json));
        waitUntil(() -> Realm.getDefaultInstance().where(AppStyle.class).equalTo("appCode", "PARK1").findFirst() != null);
        assertEquals(backend.apiUrl(), ((TextView) settings.findViewById(R.id.input_api_url)).getText().toString());
        assertEquals(backend.identityUrl(), ((TextView) settings.findViewById(R.id.input_ids_url)).getText().toString());
        assertEquals(HOST, ((TextView) settings.findViewById(R.id.input_host_address)).getText().toString());

        shadowOf(settings).receiveResult(scan, 3, new Intent().putExtra("Message", label("ScanErrorGenericMsg")));
        assertEquals(label("ScanErrorGenericMsg"), dialogMessage());
    }

    @Test
    public void loginSavesTheAccountStartsTheShiftAndOpensMain() {
        configure();
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.input_username, USER);
        click(login, R.id.btnLogin);
        assertEquals(label("PasswordEmpty"), ((TVSTextInputLayout) login.findViewById(R.id.input_layout_password)).getError().toString());

        type(login, R.id.input_password, "wrong");
        click(login, R.id.btnLogin);
        assertEquals(label("UserPasswordCombinationError"), dialogMessage());

        type(login, R.id.input_password, PASSWORD);
        click(login, R.id.btnLogin);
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
        click(main, R.id.btn_continue);
        assertEquals(label("ScanValidationError404"), dialogMessage());

        ((TextView) ((TVSTextInputLayout) main.findViewById(R.id.til_card)).getEditText()).setText("ab123c");
        click(main, R.id.btn_continue);
        waitForScreen(main, "ValidationActivity");
    }
}
