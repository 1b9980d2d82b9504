/*
 * Test helpers that seed or reset the app's stored settings in the default Realm. They also drive
 * login, logout and secret updates on the application objects with fixed values. Settings are
 * written as an ActiveSettings object inside a Realm transaction, and each settings helper closes
 * the Realm instance it opened.
 */
package com.alvara.ticketvalidation.classes;

import android.util.Log;

import com.alvara.ticketvalidation.models.ActiveSettings;
import com.alvara.ticketvalidation.models.SettingsModel;

import io.realm.Realm;

public class TestUtils {
    public static final String API_VERSION = "8.48.0.2-d4e8941f9cec6f1a4d3c721fba71eb93abbf474e";
    public static final String API_URL = "https://api-d48.example:475";
    public static final String IDS_URL = "https://ids-d48.example:475";
    public static final String HOST_ADDRESS = "42301";

    /**
     * Builds a SettingsModel from the constants, then copies its fields into a fresh
     * ActiveSettings before storing it.
     */
    public static void fillAppSettings() {
        SettingsModel settings = new SettingsModel();
        settings.setHostAddress(TestUtils.HOST_ADDRESS);
        settings.setIdsUrl(TestUtils.IDS_URL);
        settings.setApiUrl(TestUtils.API_URL);

        Log.d("TestUtils", "fillSettings: call app to store settings");

        Realm realm = Realm.getDefaultInstance();
        // Realm writes must happen between beginTransaction and commitTransaction; the object is
        // persisted only on commit.
        realm.beginTransaction();

        ActiveSettings activeSettings = new ActiveSettings();
        activeSettings.setApiUrl(settings.getApiUrl());
        activeSettings.setIdentityUrl(settings.getIdsUrl());
        activeSettings.setHostAddress(settings.getHostAddress());
        // The app code is never set on the model here, so whatever SettingsModel returns by
        // default is stored.
        activeSettings.setAppCode(settings.getAppCode());

        realm.insertOrUpdate(activeSettings);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Uses two separate transactions. The first removes every ActiveSettings object, and the
     * second stores one fresh, default-valued ActiveSettings, so later reads find a single empty
     * settings object rather than none.
     */
    public static void clearSettings(TicketValidationApplication application) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(ActiveSettings.class);
        realm.commitTransaction();

        realm.beginTransaction();
        ActiveSettings activeSettings = new ActiveSettings();
        realm.insertOrUpdate(activeSettings);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Logs in with fixed token strings.
     */
    public static void login(TicketValidationApplication application) {
        application.login("Test Access Token", "Test Refresh Token");
    }

    public static void testIpRecode(IPRecodeApplication application) {
        application.updateClientSecret("Test_IpRecode_Secret");
    }

    public static  void logout(TicketValidationApplication application) {
        application.logOut();
    }
}
