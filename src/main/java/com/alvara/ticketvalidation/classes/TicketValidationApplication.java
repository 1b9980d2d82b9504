/*
 * Holds the process-wide state of a ticket validation app and the calls it makes to its identity
 * and API servers. onCreate sets up the Realm database, imports the bundled language files as
 * translated labels, seeds the default style colors, makes sure settings row 1 exists and loads
 * the scan beep. Most methods read that settings row for server URLs, host address, language and
 * cashier timeout, while tokens live in the "Settings" shared preferences with copies held in
 * memory. Each validation call first checks the cashier timeout; a successful reply that names a
 * cashier restarts a Handler timer that later stops the shift. Failed replies may trigger a second
 * request, for the API version or the OpenID configuration, which decides the error message the
 * listener gets.
 */
package com.alvara.ticketvalidation.classes;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.auth0.android.jwt.JWT;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.enums.BarcodeType;
import com.alvara.ticketvalidation.enums.DeviceType;
import com.alvara.ticketvalidation.enums.MessageLevel;
import com.alvara.ticketvalidation.enums.ValidationType;
import com.alvara.ticketvalidation.interfaces.AdminModeInterface;
import com.alvara.ticketvalidation.interfaces.AutomaticLogoutInterface;
import com.alvara.ticketvalidation.interfaces.CurrentActivityInterface;
import com.alvara.ticketvalidation.interfaces.OpenIdConfigurationInterface;
import com.alvara.ticketvalidation.interfaces.StartShiftInterface;
import com.alvara.ticketvalidation.interfaces.StopShiftInterface;
import com.alvara.ticketvalidation.interfaces.StyleReceivedInterface;
import com.alvara.ticketvalidation.interfaces.TokenReceivedInterface;
import com.alvara.ticketvalidation.interfaces.UserInfoReceivedInterface;
import com.alvara.ticketvalidation.interfaces.ValidationExecutedInterface;
import com.alvara.ticketvalidation.interfaces.ValidationReceivedInterface;
import com.alvara.ticketvalidation.interfaces.VersionInterface;
import com.alvara.ticketvalidation.models.Account;
import com.alvara.ticketvalidation.models.ActiveSettings;
import com.alvara.ticketvalidation.models.AppColor;
import com.alvara.ticketvalidation.models.AppLabel;
import com.alvara.ticketvalidation.models.AppStyle;
import com.alvara.ticketvalidation.models.ErrorModel;
import com.alvara.ticketvalidation.models.Language;
import com.alvara.ticketvalidation.models.LoginCashierModel;
import com.alvara.ticketvalidation.models.SettingsModel;
import com.alvara.ticketvalidation.models.StartShiftModel;
import com.alvara.ticketvalidation.models.StopShiftModel;
import com.alvara.ticketvalidation.models.TVSMigration;
import com.alvara.ticketvalidation.models.TokenModel;
import com.alvara.ticketvalidation.models.UserInfoModel;
import com.alvara.ticketvalidation.models.ValidationActionModel;
import com.alvara.ticketvalidation.models.ValidationErrorModel;
import com.alvara.ticketvalidation.models.ValidationModel;
import com.alvara.ticketvalidation.objects.AppStyleModel;
import com.alvara.ticketvalidation.objects.BarcodeValidationRequest;
import com.alvara.ticketvalidation.objects.LanguageLabelsObject;
import com.alvara.ticketvalidation.objects.OpenIdConfigurationObject;
import com.alvara.ticketvalidation.objects.SettingsObject;
import com.alvara.ticketvalidation.objects.UserInfoObject;
import com.alvara.ticketvalidation.objects.ValidationExecuteRequest;
import com.alvara.ticketvalidation.objects.ValidationRequest;
import com.alvara.ticketvalidation.webservices.ApiInterface;
import com.alvara.ticketvalidation.webservices.ApiServiceGenerator;
import com.alvara.ticketvalidation.webservices.IdentityServerInterface;
import com.alvara.ticketvalidation.webservices.ServiceGenerator;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.MaterialModule;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements TokenReceivedInterface so the application can pass itself to getToken; its
 * tokenReceived then stores both tokens.
 */
public class TicketValidationApplication extends Application implements TokenReceivedInterface {

    private static final String TAG = "TVS_APPLICATION";

    /**
     * Chooses the validation endpoints: getValidations uses the alternate endpoint for any value
     * other than Mobile, while validationExecute and the barcode request only look at
     * NewlandNQuire through isIPRecode. onCreate resets it to Mobile, so any other value has to be
     * set after startup.
     */
    public DeviceType deviceType = DeviceType.Mobile;

    public boolean isDialogVisible;

    /**
     * True only for NewlandNQuire, so a CloverFlex3 device gets the alternate endpoint in
     * getValidations but the regular one in validationExecute.
     */
    public boolean isIPRecode() {
        return deviceType == DeviceType.NewlandNQuire;
    }

    /**
     * True only for CloverFlex3.
     */
    public boolean isIPPil() {
        return deviceType == DeviceType.CloverFlex3;
    }

    /**
     * Kept in memory only and never persisted. onCreate starts it as false and logOut sets it back
     * to false through setAdminMode.
     */
    private boolean adminMode;
    /**
     * Kept in memory only and changed through setCashierLoggedIn, which updateCashierInfo calls
     * when a cashier is stored or cleared.
     */
    private boolean cashierLoggedIn;

    /**
     * Each listener slot holds one listener. A later setter call replaces the earlier listener,
     * and null turns off its notifications.
     */
    private AutomaticLogoutInterface automaticLogoutListener;
    private AdminModeInterface adminModeListener;
    private CurrentActivityInterface currentActivityListener;

    public void setAutomaticLogoutListener(AutomaticLogoutInterface autoLogoutListener) {
        automaticLogoutListener = autoLogoutListener;
    }

    public void setAdminModeListener(AdminModeInterface adminModeListener)
    {
        this.adminModeListener = adminModeListener;
    }

    public void setCurrentActivityListener(CurrentActivityInterface currentActivityListener) {
        this.currentActivityListener = currentActivityListener;
    }

    public CurrentActivityInterface getCurrentActivityListener() {
        return currentActivityListener;
    }

    /**
     * Notifies the listener on every call, even when the value does not change.
     */
    public void setAdminMode(boolean adminMode) {
        this.adminMode = adminMode;
        if (adminModeListener != null) {
            adminModeListener.adminModeChanged();
        }
    }

    public boolean inAdminMode() {
        return adminMode;
    }

    /**
     * Notifies the listener on every call. updateCashierInfo calls it while its Realm transaction
     * is still open, so a listener that opens its own transaction on this thread would fail.
     */
    public void setCashierLoggedIn(boolean cashierLoggedIn) {
        this.cashierLoggedIn = cashierLoggedIn;
        if (automaticLogoutListener != null) {
            automaticLogoutListener.cashierLoggedInChanged();
        }
    }

    public boolean isCashierLoggedIn() {
        return cashierLoggedIn;
    }

    /**
     * Masks the night bits out of the current configuration's uiMode. An undefined or "no" night
     * mode both give false.
     */
    public boolean isDarkModeOn() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Null until the first isRunningTest call, then holds the cached result for the life of the
     * process.
     */
    private static AtomicBoolean isRunningTest;

    /**
     * Synchronized so the class lookup runs once even when threads race. The run counts as a test
     * exactly when the Espresso class can be loaded, and the result is cached.
     */
    public synchronized static boolean isRunningTest () {
        if (null == isRunningTest) {
            boolean istest = false;
            try {
                Class.forName("androidx.test.espresso.Espresso");
                istest = true;
            } catch (ClassNotFoundException e) {
            }
            isRunningTest = new AtomicBoolean(istest);
        }
        return isRunningTest.get();
    }



    /**
     * Order matters here: Realm has to be initialised and given its default configuration before
     * updateAppLabels, initData and readActiveSettings open the default instance. The asset
     * manager also has to be set before updateAppLabels lists the language files.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        deviceType = DeviceType.Mobile;

        Realm.init(this);
        // Schema version 10 with TVSMigration. Any change to the Realm model classes needs a
        // higher version and a matching migration step, or opening the database fails.
        final RealmConfiguration.Builder builder =
                new RealmConfiguration.Builder()
                        .schemaVersion(10)
                        .migration(new TVSMigration());
        // Test runs use an in-memory database, so instrumentation tests start empty and leave the
        // on-device data alone.
        if (isRunningTest()) {
            Log.d(TAG, "onCreate: TestRun so create InMemoryDb");
            builder.inMemory();
        }
        Realm.setDefaultConfiguration(builder.build());
        Realm.getDefaultInstance();

        Iconify
                .with(new FontAwesomeModule())
                .with(new MaterialModule());

        assetManager = getAssets();
        // Scans are ignored until an activity calls setCanHandleScan(true).
        canHandleScan = false;

        adminMode = false;  // Default

        // Fills the AppLabel rows from the assets on every start, so the bundled translations
        // overwrite any stored ones with the same keys.
        updateAppLabels();
        initData();

        // Creates settings row 1 if it is missing. getActiveSettings callers such as
        // getAppLanguage, getAppStyle and the API calls dereference that row without a null check.
        readActiveSettings();

        // API 21 and later build the pool with sonification audio attributes, and older versions
        // use the legacy constructor on the music stream. Both allow three sounds to play at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setMaxStreams(3)
                    .setAudioAttributes(attributes)
                    .build();
        }
        else {
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        }
        // Keeps the sound id that playSound passes to the pool.
        scanSound = soundPool.load(this, R.raw.scan_beep, 1);
    }

    /**
     * Returns the single settings row, the one with primary key 1, or null when it does not exist.
     * The object is managed, so callers change it only inside a Realm transaction.
     */
    public ActiveSettings getActiveSettings() {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(ActiveSettings.class)
                .equalTo("id", 1)
                .findFirst();
    }

    /**
     * Finds the style whose app code matches the active settings and falls back to the default
     * style that initData seeds. The result can still be null if neither row exists, and row 1 has
     * to exist because its app code is read first.
     */
    public AppStyle getAppStyle() {
        Realm realm = Realm.getDefaultInstance();
        AppStyle style = realm.where(AppStyle.class)
                .equalTo("appCode", getActiveSettings().getAppCode())
                .findFirst();
        if (style == null) {
            // Get (re-create) default AppStyle
            Log.d(TAG, "getAppStyle: AppStyle not found, getting default...");
            style = realm.where(AppStyle.class)
                    .equalTo("appCode", "TVSDFLT")
                    .findFirst();
        }
        return style;
    }

    /**
     * Compares the incoming settings with the stored ones before saving them, because setSettings
     * overwrites the values being compared. It returns true when the API URL, identity URL or host
     * address differs. A change to the app code alone is saved but returns false, for example a
     * new code with the same three URLs.
     */
    public boolean settingsChanged(SettingsModel settings) {
        boolean settingsChanged = false;
        // When the API URL changes, the cached API service is cleared before the new settings are
        // saved.
        if (!settings.getApiUrl().equals(getActiveSettings().getApiUrl())) {
            ApiServiceGenerator.clearService();
            Log.d(TAG, "settingsChanged: api url now ==> " + settings.getApiUrl());
        }

        settingsChanged = !settings.getApiUrl().equals(getActiveSettings().getApiUrl()) ||
                !settings.getIdsUrl().equals(getActiveSettings().getIdentityUrl()) ||
                !settings.getHostAddress().equals(getActiveSettings().getHostAddress());

        // Has to run after the comparison above, which still reads the old values.
        setSettings(settings);

        if (!settingsChanged) {
            Log.d(TAG, "settingsChanged: nothing changed!");
        }
        return settingsChanged;
    }

    /**
     * Copies the four fields into row 1 inside one transaction, which expects that row to exist.
     * Passing null deletes the row instead, and after that getActiveSettings returns null until
     * readActiveSettings runs again at the next start.
     */
    public void setSettings(SettingsModel settings) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        ActiveSettings currentSettings = getActiveSettings();

        if (settings != null) {
            currentSettings.setApiUrl(settings.getApiUrl());
            currentSettings.setIdentityUrl(settings.getIdsUrl());
            currentSettings.setHostAddress(settings.getHostAddress());
            currentSettings.setAppCode(settings.getAppCode());
            realm.insertOrUpdate(currentSettings);
        }
        else {
            if (currentSettings != null)
                currentSettings.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * A null argument clears the cashier id, the timeout and the last action time and marks the
     * cashier logged out. Otherwise it stores the cashier id, the timeout in minutes and the
     * current time as the last action. Either way the logout timer is reset afterwards from the
     * committed value.
     */
    public void updateCashierInfo(LoginCashierModel cashierInfo) {
        Log.d(TAG, "updateCashierInfo: automaticLogout = " + (cashierInfo == null ? "<NULL>" : cashierInfo.automaticLogout));
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        ActiveSettings currentSettings = getActiveSettings();
        if (cashierInfo == null) {
            currentSettings.setCashierId("");
            currentSettings.setAutomaticLogout(0);
            currentSettings.setLastActionTimeMillis(0);
            setCashierLoggedIn(false);
        } else {
            currentSettings.setCashierId(cashierInfo.cashierId);
            currentSettings.setAutomaticLogout(cashierInfo.automaticLogout);
            currentSettings.setLastActionTimeMillis(System.currentTimeMillis());
            setCashierLoggedIn(true);
        }

        realm.commitTransaction();

        // Runs after the commit so the timer reads the timeout that was just stored.
        resetAutomaticLogoutTimer();
    }

    /**
     * Removes any pending logout before posting a new one, so only one timer is pending at a time.
     * For example, a timeout of 15 minutes posts the logout after 15 × 60 × 1000 = 900000 ms, and
     * a timeout of 0 or less leaves no timer pending.
     */
    private void resetAutomaticLogoutTimer() {
        Log.d(TAG, "resetAutomaticLogoutTimer: ");
        final long minutes = getActiveSettings().getAutomaticLogout();

        automaticLogoutHandler.removeCallbacks(automaticLogoutRunnable);
        if (minutes > 0)
            automaticLogoutHandler.postDelayed(automaticLogoutRunnable, minutes * 60 * 1000);
    }

    /**
     * In-memory copies of the tokens stored under "AccessToken" and "RefreshToken" in the
     * "Settings" preferences. The setters write both places.
     */
    private String accessToken;
    private String refreshToken;

    /**
     * When the cached token is empty, both tokens are loaded from preferences and the loaded
     * access token is returned without an expiry check. Otherwise the token is decoded as a JWT
     * and checked with the leeway from Constants. An expired token is refreshed with a blocking
     * network call on the caller's thread, and a failed refresh returns "".
     */
    public String getAccessToken() {

        if (TextUtils.isEmpty(accessToken)) {
            SharedPreferences sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
            accessToken = sharedPref.getString("AccessToken", "");
            refreshToken = sharedPref.getString("RefreshToken", "");
        }
        else {
            Log.d(TAG, "getAccessToken: current length (" + accessToken.length() + ")");
            JWT jwt = new JWT(accessToken);
            boolean isExpired = jwt.isExpired(Constants.ACCESS_TOKEN_EXPIRATION_LEEWAY);
            if (isExpired) {
                Log.d(TAG, "getAccessToken: access token (nearly) expired so get a new one");
                accessToken = refreshAccessToken();
            }
        }

        return accessToken;
    }

    /**
     * Updates the field at once, while apply writes the preference in the background.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        SharedPreferences sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("AccessToken", accessToken);
        editor.apply();
    }

    /**
     * Reloads from preferences only when the field is null, not when it is empty. The reload also
     * replaces the cached access token.
     */
    public String getRefreshToken() {
        if (refreshToken == null) {
            SharedPreferences sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
            accessToken = sharedPref.getString("AccessToken", "");
            refreshToken = sharedPref.getString("RefreshToken", "");
        }
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        SharedPreferences sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("RefreshToken", refreshToken);
        editor.apply();
    }

    /**
     * Uses the language from the active settings, which falls back to "en".
     */
    public String getAppLabel(@NonNull String key) {
        return getAppLabel(key, getAppLanguage());
    }

    public boolean hasSettings() {
        /*
            Returns if all required settings are configured.
         */
        final ActiveSettings settings = getActiveSettings();
        if (settings == null) return false;
        final String apiUrl = settings.getApiUrl();
        final String idsUrl = settings.getIdentityUrl();
        final String hostAddress = settings.getHostAddress();
        return apiUrl != null && !apiUrl.isEmpty() &&
                idsUrl != null && !idsUrl.isEmpty() &&
                hostAddress != null && !hostAddress.isEmpty();
    }

    /**
     * Reads the preferences rather than the in-memory fields, so it shows what was persisted. Both
     * tokens must be non-empty.
     */
    public boolean isLoggedIn() {
        /*
            Returns if we have a AccessToken and a RefreshToken
         */
        SharedPreferences sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return !sharedPref.getString("AccessToken", "").isEmpty() &&
                !sharedPref.getString("RefreshToken", "").isEmpty();
    }

    /**
     * Clears both preference entries, then the setters clear the in-memory fields as well, and
     * admin mode is switched off, which notifies its listener. The cashier state and the logout
     * timer are left as they are.
     */
    public void logOut() {
        SharedPreferences sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("RefreshToken", "");
        editor.putString("AccessToken", "");
        editor.apply();
        setRefreshToken("");
        setAccessToken("");
        setAdminMode(false);
    }

    /**
     * Looks up the label by the compound key "<language>-<key>"; for example, language "en" and
     * key "NoInternet" give "en-NoInternet". An empty language falls back to the app language, and
     * a label that is not found returns the key itself, so the screen shows the key text instead
     * of failing.
     */
    public String getAppLabel(@NonNull String key, @NonNull String language) {
        String appLanguage = language.isEmpty() ? getAppLanguage() : language;
        String translation = key;   // Return the key if translation not found
        Realm realm = Realm.getDefaultInstance();

        AppLabel label = realm.where(AppLabel.class)
                .equalTo("compoundKey", appLanguage + "-" + key)
                .findFirst();
        if (label == null) {
            Log.d("GetAppLabel", "AppLabel not found... (" + key + ")");
        } else {
            translation = label.getTranslation();
        }

        return translation;
    }

    /**
     * An empty language code in the settings means "en".
     */
    public String getAppLanguage() {
        String result = getActiveSettings().getLanguageCode();
        return result.isEmpty() ? "en" : result;
    }

    /**
     * Returns the display name of the imported Language row for the current language, or "" when
     * that language was not imported from the assets.
     */
    public String getLanguageDescription() {
        String appLanguage = getAppLanguage();
        String description = "";
        Realm realm = Realm.getDefaultInstance();
        Language language = realm.where(Language.class)
                .equalTo("isoCode", appLanguage)
                .findFirst();
        if (language != null)
            description = language.getLanguage();

        return description;
    }

    /**
     * Changes the language on row 1 when the row exists. Later getAppLabel calls without a
     * language, and getParkBaseLanguage, pick up the change.
     */
    public void setAppLanguage(String language) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ActiveSettings settings = realm.where(ActiveSettings.class)
            .equalTo("id", 1)
            .findFirst();
        if (settings != null)
            settings.setLanguageCode(language);
        realm.commitTransaction();
    }

    /**
     * A one-shot gate: an activity sets it, and handleBarCodeScan clears it when it accepts a
     * scan.
     */
    private boolean canHandleScan;
    private SoundPool soundPool;
    private int scanSound;

    /**
     * The last scanned text and its time, used to drop repeats of the same code.
     */
    private String scannedBarcode = "";
    private long scannedBarcodeAt = 0L;

    /**
     * Drops a scan with the same text as the previous one inside Constants.SCAN_REPEAT_MILLIS. The
     * text and time are recorded before the gate is checked, so a code first seen while scanning
     * was off still blocks its repeat. A scan that passes clears the gate, plays the beep, and is
     * then read either as a settings JSON, which is only logged here, or as a barcode for the
     * current activity.
     */
    void handleBarCodeScan(String detections, int codeFormat) {
        Log.d(TAG, "receiveDetections: " + detections);
        long eventTime = System.currentTimeMillis();

        if (scannedBarcode.equals(detections) && eventTime - scannedBarcodeAt < Constants.SCAN_REPEAT_MILLIS) {
            Log.d(TAG, "handleBarCodeScan: scan within repeat window, so skip");
            return;
        }
        // The time is updated on every accepted repeat check, so a held scan that keeps resending
        // the same code stays suppressed for as long as each repeat falls within the window of the
        // one before.
        scannedBarcode = detections;
        scannedBarcodeAt = eventTime;

        if (canHandleScan) {
            canHandleScan = false;
            playSound();

            SettingsObject settingsObject;

            try {
                // Any exception goes to the barcode branch, including a parse error for plain text
                // or a null-pointer error when the result or its resources is null (Gson returns
                // null for an empty string).
                settingsObject = new Gson().fromJson(detections, SettingsObject.class);
                // No exception, so could convert from settings.
                Log.d(TAG, "handleBarCodeScan: Settings scanned, API url = " + settingsObject.getResources().getApiUrl());
            } catch (Exception e) {
                Log.d(TAG, "handleBarCodeScan: barcode scanned, not settings...");
                // No settings, so validation
                BarcodeType barcodeType = BarcodeType.None;
                // Three format codes map to barcode types, and any other code stays
                // BarcodeType.None.
                switch (codeFormat) {
                    case 2:
                        barcodeType = BarcodeType.Code128;
                        break;
                    case 258:
                        barcodeType = BarcodeType.QRCode;
                        break;
                    case 17:
                        barcodeType = BarcodeType.Interleaved2Of5;
                        break;
                }

                // With no activity listener registered, the scan is dropped after the beep has
                // already played and the gate has been cleared.
                if (getCurrentActivityListener() != null)
                    getCurrentActivityListener().sendGotoMain(detections, barcodeType);
            }
        }
        else {
            Log.d(TAG, "handleBarCodeScan: current activity can not handle scan, so skip");
        }
    }

    public void playSound() {
        Log.d(TAG, "playSound: start");
        // Plays the loaded beep at full volume on both channels, with priority 0, no loop and
        // normal rate.
        soundPool.play(scanSound, 1, 1,0, 0, 1);
        Log.d(TAG, "playSound: stop");
    }

    /**
     * Makes sure the settings row with primary key 1 exists, creating it empty if not. Every other
     * settings method expects this row.
     */
    private void readActiveSettings() {
        Realm realm = Realm.getDefaultInstance();
        ActiveSettings settings = getActiveSettings();
        if (settings == null) {
            realm.beginTransaction();
            settings = realm.createObject(ActiveSettings.class, 1);
            realm.commitTransaction();
        }
    }


    private AssetManager assetManager;
    /**
     * Imports every file in the "Languages" asset folder. An IOException while listing is logged
     * and ends the import, and any labels already imported stay.
     */
    private void updateAppLabels() {
        try {
            String[] languages = assetManager.list("Languages");
            if (languages == null) {
                Log.d("Application", "No languages (dir) found...");
            } else {
                for (int i = 0; i < languages.length; i++){
                    Log.d("Application", "Language file " + i + ": " + languages[i]);
                    readLanguageFile(languages[i]);
                }
            }
        } catch (IOException e) {
            Log.e("Application", e.getLocalizedMessage());
        }
    }

    /**
     * Sizes the buffer from available(), reads once and decodes the bytes as UTF-8 JSON. Only
     * IOException is caught here, so a file that is not valid JSON throws out through
     * updateAppLabels into onCreate.
     */
    private void readLanguageFile(String fileName) {
        try {
            InputStream is = assetManager.open("Languages/" + fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            int bytesRead = is.read(buffer);
            Log.d(TAG, "readLanguageFile: read " + bytesRead + " bytes");
            is.close();
            String json = new String(buffer, StandardCharsets.UTF_8);

            Gson gson = new Gson();
            LanguageLabelsObject languageLabelsObject = gson.fromJson(json, LanguageLabelsObject.class);
            importLanguage(languageLabelsObject);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses two transactions. The first creates or updates the Language row by ISO code, and the
     * second creates or updates one AppLabel per translation under "<iso>-<key>". Because it runs
     * on every start, the asset text replaces any stored translation with the same key.
     */
    private void importLanguage(LanguageLabelsObject language) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Language newLanguage = realm.where(Language.class)
                .equalTo("isoCode", language.isoCode)
                .findFirst();
        if (newLanguage == null) {
            newLanguage = realm.createObject(Language.class, language.isoCode);
        }
        newLanguage.setLanguage(language.language);
        newLanguage.setDefault(language.isDefault);
        realm.insertOrUpdate(newLanguage);
        realm.commitTransaction();

        realm.beginTransaction();
        // For example, ISO code "en" and key "NoInternet" give the compound key "en-NoInternet",
        // the same key getAppLabel looks up.
        for (LanguageLabelsObject.TranslationObject translation : language.translations) {
            String compoundKey = newLanguage.getIsoCode() + "-" + translation.key;
            AppLabel label = realm.where(AppLabel.class)
                    .equalTo("compoundKey", compoundKey)
                    .findFirst();
            if (label == null) {
                label = realm.createObject(AppLabel.class, compoundKey);
            }
            label.setLanguage(newLanguage.getIsoCode());
            label.setKey(translation.key);
            label.setTranslation(translation.value);
            realm.insertOrUpdate(label);
        }
        realm.commitTransaction();
    }

    /**
     * Builds an unmanaged Account and inserts or updates it by id. In the same transaction it
     * points settings row 1 at that account.
     */
    public void saveActiveUser(UserInfoModel user) {
        Realm realm = Realm.getDefaultInstance();
        Account account = new Account();
        account.setId(user.id);
        account.setName(user.name);
        account.setEmail(user.email);
        realm.beginTransaction();
        realm.insertOrUpdate(account);
        getActiveSettings().setAccountId(user.id);
        realm.commitTransaction();
    }

    /**
     * Stores both tokens in memory and in preferences. Unlike tokenReceived, it does not check for
     * an error first.
     */
    public void login(String accessToken, String refreshToken) {
        setAccessToken(accessToken);
        setRefreshToken(refreshToken);
    }

    // region "APIs"

    /*
        Refresh token
     */
    public String refreshAccessToken() {
        // Sends a refresh-token grant to the identity URL in the settings and waits for the reply
        // on the caller's thread. A reply with a body stores and returns the new pair. A reply
        // without a body, such as any non-2xx status, clears both tokens, so isLoggedIn then
        // returns false. An IOException leaves the tokens as they were. Both failure paths return
        // "".
        String token = getRefreshToken();

        RequestBody formBody = new FormBody.Builder()
                .add("client_id", "android")
                .add("refresh_token", token)
                .add("grant_type", "refresh_token")
                .add("scope", "ParkBaseApi offline_access openid")
                .add("response_type", "id_token")
                .build();

        IdentityServerInterface client = ServiceGenerator.createService(IdentityServerInterface.class, getActiveSettings().getIdentityUrl());
        Call<TokenModel> call = client.getToken(formBody);
        try {
            Response<TokenModel> response = call.execute();
            TokenModel tokenModel = response.body();
            if (tokenModel != null) {
                setAccessToken(tokenModel.getAccessToken());
                setRefreshToken(tokenModel.getRefreshToken());
                return tokenModel.getAccessToken();
            } else {
                Log.d(TAG, "refreshAccessToken: failed: response is null");
                setAccessToken("");
                setRefreshToken("");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The password from the last getToken call, kept in memory so getUserInfo can add it to the
     * user it returns.
     */
    public String password;

    /**
     * Sends a password grant to the identity server in the background. Status 200 passes the token
     * body on. Status 400, 503 or 404 first asks the identity server for its OpenID configuration,
     * and the error from that request, if any, replaces the user-password label. Other statuses
     * pass the body with the code and reason. A 404 while the identity server is down therefore
     * reports code 404 with the identity-error label.
     */
    public void getToken(TokenReceivedInterface listener, String user, String password) {
        this.password = password;
        RequestBody formBody = new FormBody.Builder()
            .add("client_id", "android")
            .add("grant_type", "password")
            .add("response_type", "id_token")
            .add("scope", "ParkBaseApi offline_access openid")
            .add("username", user)
            .add("password", password)
            .build();

        IdentityServerInterface client = ServiceGenerator.createService(IdentityServerInterface.class, this.getActiveSettings().getIdentityUrl());
        Call<TokenModel> call = client.getToken(formBody);
        call.enqueue(new Callback<TokenModel>() {
            @Override
            public void onResponse(Call<TokenModel> call, Response<TokenModel> response) {
                if (response.code() == 200)
                {
                    ServiceGenerator.clearService();
                    listener.tokenReceived(response.body(), null);
                }
                else {
                    switch (response.code()) {
                        case 400:
                        case 503:
                        case 404:
                            String message = getAppLabel("UserPasswordCombinationError");
                            getOpenIdConfig(new OpenIdConfigurationInterface() {
                                @Override
                                public void openIdConfigurationReceived(OpenIdConfigurationObject openIdConfig, String error) {
                                    listener.tokenReceived(null, new ErrorModel(response.code(),
                                            TextUtils.isEmpty(error) ? message : error));
                                }}, getActiveSettings().getIdentityUrl());
                            break;
                        default:
                            listener.tokenReceived(response.body(), new ErrorModel(response.code(), response.message()));
                    }
                }
            }

            @Override
            public void onFailure(Call<TokenModel> call, Throwable t) {
                ErrorModel error;
                // An unknown host is reported as 502 with the no-internet label, and any other
                // transport failure as 500 with a fixed English text.
                if (t instanceof UnknownHostException)
                    error = new ErrorModel(502, getAppLabel("NoInternet"));
                else
                    error = new ErrorModel(500, "Oops something went wrong");
                listener.tokenReceived(null, error);
            }
        });
    }


    /**
     * The service is built from this application and not from a URL. Status 200 with a body is
     * wrapped in UserInfoModel together with the stored password. Any other reply gives "<code>
     * <reason>", for example "401" followed by the server's reason phrase, and a transport failure
     * gives a fixed text.
     */
    public void getUserInfo(UserInfoReceivedInterface listener) {
        IdentityServerInterface client = ServiceGenerator.createService(IdentityServerInterface.class, this);
        Call<UserInfoObject> call = client.getUserInfo();
        call.enqueue(new Callback<UserInfoObject>() {
            @Override
            public void onResponse(Call<UserInfoObject> call, Response<UserInfoObject> response) {
                if (response.code() == 200)
                {
                    if (response.body() != null) {
                        UserInfoModel user = new UserInfoModel(response.body());
                        user.password = password;
                        listener.userInfoReceived(user, "");
                    }
                    else {
                        listener.userInfoReceived(null, response.code() + " " + "No UserInfo body received.");
                    }
                }
                else {
                    listener.userInfoReceived(null, response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Call<UserInfoObject> call, Throwable t) {
                listener.userInfoReceived(null, "Oops, something unexpected happened");
            }
        });
    }

    /**
     * Goes to the API URL passed in rather than the one in the settings, so a style can be fetched
     * for settings that are not saved yet. Any status with a parsed body counts as success with an
     * empty error.
     */
    public void getStyle(StyleReceivedInterface listener, String appCode, String apiUrl) {
        ApiInterface client = ApiServiceGenerator.createService(ApiInterface.class, apiUrl);
        Call<AppStyleModel> call = client.getStyle(appCode);
        call.enqueue(new Callback<AppStyleModel>() {
            @Override
            public void onResponse(Call<AppStyleModel> call, Response<AppStyleModel> response) {
                // An answer without a style, such as a 404 for an unknown app code, is an error
                listener.styleReceived(response.body(), response.body() != null ? "" : "No style for appCode " + appCode + ": " + response.code());
            }

            @Override
            public void onFailure(Call<AppStyleModel> call, Throwable t) {
                Log.d(TAG, "Error retrieving style with appCode: " + appCode + ":: " + t.getMessage());
                listener.styleReceived(null, "Oops, something went wrong retrieving the style...");
            }
        });
    }

    /**
     * Only status 200 passes the body on. Every other outcome reports "", which the validation
     * error paths read as the API being down.
     */
    public void getApiVersion(VersionInterface listener, String apiUrl) {
        ApiInterface client = ApiServiceGenerator.createService(ApiInterface.class, apiUrl);
        Call<String> call = client.getVersion();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only specific response is valid
                if (response.code() == 200) {
                    listener.versionReceived(response.body());
                }
                else {
                    Log.d(TAG, "Error retrieving version:: " + response.code());
                    listener.versionReceived("");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, "Error retrieving version:: " + t.getMessage());
                listener.versionReceived("");
            }
        });
    }

    /**
     * Converts the JSON body to the configuration object. A missing body makes Gson return null,
     * which reports the identity-error label. A conversion error or a transport failure reports
     * the same label. Success reports a null error, so callers use TextUtils.isEmpty to tell the
     * two cases apart.
     */
    public void getOpenIdConfig(OpenIdConfigurationInterface listener, String endPoint) {
        IdentityServerInterface client = ServiceGenerator.createService(IdentityServerInterface.class, endPoint);
        Call<JsonObject> call = client.getOpenIdConfig();
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                OpenIdConfigurationObject openIdConfig;
                try {
                    openIdConfig = new Gson().fromJson(response.body(), OpenIdConfigurationObject.class);
                    listener.openIdConfigurationReceived(openIdConfig, openIdConfig == null ? getAppLabel("IdsErrorMessage") : null);
                } catch (Exception e) {
                    listener.openIdConfigurationReceived(null, getAppLabel("IdsErrorMessage"));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                listener.openIdConfigurationReceived(null, getAppLabel("IdsErrorMessage"));
            }
        });
    }

    /**
     * Stores the tokens only when no error came back. On that path it expects the token model to
     * be non-null.
     */
    @Override
    public void tokenReceived(TokenModel tokenModel, ErrorModel errorModel) {
        if (errorModel == null) {
            setAccessToken(tokenModel.getAccessToken());
            setRefreshToken(tokenModel.getRefreshToken());
        }
        Log.d(TAG, "tokenReceived: ");
    }

    /**
     * When no client can be built, it returns without calling the listener. Any HTTP reply,
     * including an error status, reaches the listener with an empty error and a body that may be
     * null.
     */
    public void startShift(StartShiftInterface listener) {
        ApiInterface client = ApiServiceGenerator.createService(ApiInterface.class, this);
        if (client == null)
            return;

        Call<StartShiftModel> call = client.startShift(getActiveSettings().getHostAddress());
        call.enqueue(new Callback<StartShiftModel>() {
            @Override
            public void onResponse(Call<StartShiftModel> call, Response<StartShiftModel> response) {
                listener.startShiftCompleted(response.body(), "");
            }

            @Override
            public void onFailure(Call<StartShiftModel> call, Throwable t) {
                listener.startShiftCompleted(null, "Oops, something happened while starting the shift...");
            }
        });
    }

    /**
     * Any HTTP reply clears the cashier info and stops the logout timer, whatever its status. The
     * listener may be null; the automatic logout paths pass null.
     */
    public void stopShift(StopShiftInterface listener) {
        ApiInterface client = ApiServiceGenerator.createService(ApiInterface.class, this);
        if (client == null)
            return;

        Call<StopShiftModel> call = client.stopShift(getActiveSettings().getHostAddress());
        call.enqueue(new Callback<StopShiftModel>() {
            @Override
            public void onResponse(Call<StopShiftModel> call, Response<StopShiftModel> response) {
                updateCashierInfo(null);
                Log.d(TAG, "StopShift completed successfully.");
                if (listener != null)
                    listener.stopShiftCompleted(response.body(), "");
            }

            @Override
            public void onFailure(Call<StopShiftModel> call, Throwable t) {
                if (listener != null)
                    listener.stopShiftCompleted(null, "Oops, something happened while stopping the shift...");
            }
        });
    }

    /**
     * Runs before each validation request so that the request counts as cashier activity. For
     * example, with a 10-minute timeout and the last action at T, a call at T+11 min stops the
     * shift, while a call at T+5 min moves the last action to now and restarts the 10-minute
     * timer. A timeout of 0 skips both steps.
     */
    private void checkAutomaticLogout() {
        final ActiveSettings settings = getActiveSettings();
        long automaticLogout = settings.getAutomaticLogout();
        if (automaticLogout > 0) {
            if (settings.getLastActionTimeMillis() + (automaticLogout * 60 * 1000) < System.currentTimeMillis()) {
                // The stop is sent in the background and the validation request that called this
                // still goes ahead.
                stopShift(null);
                Log.d(TAG, "CheckAutomaticLogout: too much time passed since last action, so stop shift");
            } else {
                updateLastActionTime(System.currentTimeMillis());
                resetAutomaticLogoutTimer();
            }
        }
    }

    private void updateLastActionTime(long currentTimeMillis) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        getActiveSettings().setLastActionTimeMillis(currentTimeMillis);
        realm.commitTransaction();
    }

    /**
     * Built while the application object is constructed, so it posts to the looper of that thread.
     * The runnable is a single final instance, which lets removeCallbacks cancel exactly what was
     * posted before.
     */
    private final Handler automaticLogoutHandler = new Handler();
    private final Runnable automaticLogoutRunnable = this::doAutomaticLogout;

    /**
     * Requests the default page by passing a null page number.
     */
    public void getValidations(ValidationReceivedInterface validationReceivedInterface, String codeValue, ValidationType validationType) {
        getValidations(validationReceivedInterface, codeValue, validationType, null);
    }

    /**
     * Checks the cashier timeout, sends the lookup, and turns every outcome into exactly one
     * validationCompleted call. That call may come after a second request for the API version or
     * the OpenID configuration, which decides the message.
     */
    public void getValidations(final ValidationReceivedInterface listener, String codeValue, ValidationType validationType, Integer pageNumber) {
        checkAutomaticLogout();

        ApiInterface client = ApiServiceGenerator.createService(ApiInterface.class, this);
        Call<ValidationModel> call;
        ValidationRequest request = new ValidationRequest(codeValue, validationType, pageNumber);

        // Any device other than Mobile uses the alternate lookup endpoint. The language sent comes
        // from getParkBaseLanguage and may be null when the app language is missing from the map.
        if (deviceType != DeviceType.Mobile) {
            call = client.getValidationIpRecode(getActiveSettings().getHostAddress(), getParkBaseLanguage(), request);
        } else {
            call = client.getValidation(getActiveSettings().getHostAddress(), getParkBaseLanguage(), request);
        }

        call.enqueue(new Callback<ValidationModel>() {
            @Override
            public void onResponse(Call<ValidationModel> call, Response<ValidationModel> response) {

                // A default error model with the error level and title. The status code is added
                // only for non-200 replies, and the 200 branch never uses it.
                ValidationErrorModel validationErrorModel = new ValidationErrorModel();
                validationErrorModel.setLevel(MessageLevel.Error);
                validationErrorModel.setTitle(getAppLabel("ValidationErrorTitle"));
                if (response.code() != 200) {
                    validationErrorModel.setCode(response.code());
                    validationErrorModel.setLevel(MessageLevel.Error);
                }

                switch (response.code()) {
                    case 200:
                        ValidationModel validationModel = response.body();
                        // A reply that names a cashier stores that cashier and the timeout the
                        // server sent, and this restarts the logout timer.
                        if (validationModel != null) {
                            if (!TextUtils.isEmpty(validationModel.getCashierId())) {
                                LoginCashierModel cashierModel = new LoginCashierModel();
                                cashierModel.cashierId = validationModel.getCashierId();
                                cashierModel.automaticLogout = validationModel.getAutomaticLogout();
                                updateCashierInfo(cashierModel);
                            }
                        }
                        // The listener receives the model even when the body is null, and the
                        // error is still null.
                        listener.validationCompleted(validationModel, null);
                        break;
                    case 503:
                    case 400:
                    case 404:
                        // The message is chosen only after the version request returns. If the API
                        // answers with a version, the label for this status is used, for example
                        // "ScanValidationError404". Otherwise the API-unavailable label is used.
                        String message = getAppLabel("ScanValidationError" + response.code());
                        getApiVersion(new VersionInterface() {
                            @Override
                            public void versionReceived(String version) {
                                String finalMessage = !TextUtils.isEmpty(version)
                                        ? message
                                        : getAppLabel("ParkBaseAPIUnavailable");
                                listener.validationCompleted(null, new ValidationErrorModel(getAppLabel("ValidationErrorTitle"), finalMessage));
                            }
                        }, getActiveSettings().getApiUrl());
                        break;
                    // Takes the message from the JSON error body, or uses the "ValidationError500"
                    // label when the body is missing, empty or not JSON. An error from the OpenID
                    // configuration request then takes precedence, so an unreachable identity
                    // server replaces the API's text.
                    case 500:
                        // For display purposes take message from API, because may be more accurate.
                        ResponseBody errorBody = response.errorBody();
                        ValidationErrorModel errorModel = null;
                        if (errorBody != null) {
                            errorModel = parseErrorBody(errorBody, ValidationErrorModel.class);
                        }
                        String errorMessage = errorModel != null
                                ? errorModel.getMessage()
                                : getAppLabel("ValidationError500");
                        getOpenIdConfig(new OpenIdConfigurationInterface() {
                            @Override
                            public void openIdConfigurationReceived(OpenIdConfigurationObject openIdConfig, String error) {
                                String finalMessage = TextUtils.isEmpty(error) ? errorMessage : error;
                                listener.validationCompleted(null, new ValidationErrorModel(getAppLabel("ValidationErrorTitle"), finalMessage));
                            }}, getActiveSettings().getIdentityUrl());
                        break;
                    // Uses the execute 401 label directly, without a second request.
                    case 401:
                        validationErrorModel.setMessage(getAppLabel("ValidationExecuteError401"));
                        listener.validationCompleted(null, validationErrorModel);
                        break;
                    // A non-empty error body replaces the default model entirely, so the title,
                    // code and level come from the server JSON. A contentLength of -1 (unknown)
                    // counts as empty here. For example, a 403 with an empty body gives the
                    // "ValidationError403" label at the error level.
                    default:
                        ResponseBody eBody = response.errorBody();
                        if (eBody != null && eBody.contentLength() > 0) {
                            try {
                                validationErrorModel = new Gson().fromJson(eBody.charStream(), ValidationErrorModel.class);
                            } catch (JsonParseException e) {
                                // A body that is not JSON, such as a proxy's error page, gets the label
                                validationErrorModel.setMessage(getAppLabel("ValidationError" + response.code()));
                            }
                        } else {
                            if (response.code() == 404) {
                                validationErrorModel.setMessage(getAppLabel("ScanValidationError404"));
                                validationErrorModel.setLevel(MessageLevel.Warning);
                            }
                            else
                                validationErrorModel.setMessage(getAppLabel("ValidationError" + response.code()));
                        }
                        listener.validationCompleted(null, validationErrorModel);
                }
            }

            // A transport failure gives the warning level, a fixed English title and no message.
            @Override
            public void onFailure(Call<ValidationModel> call, Throwable t) {
                ValidationErrorModel errorModel = new ValidationErrorModel();
                errorModel.setTitle("Validation Error");
                errorModel.setLevel(MessageLevel.Warning);
                listener.validationCompleted(null, errorModel);
            }
        });

    }

    /**
     * Handles replies like getValidations but always uses the barcode endpoint. The NewlandNQuire
     * flag travels inside the request rather than choosing the endpoint. For a 500 it does not
     * parse the body and starts from the "ValidationExecute500" label, which an OpenID
     * configuration error can still replace.
     */
    public void getValidationsForBarcode(final ValidationReceivedInterface listener, String barcode, BarcodeType barcodeType) {
        checkAutomaticLogout();

        Log.d(TAG, "getValidationsForBarcode: barcode = " + barcode);
        ApiInterface client = ApiServiceGenerator.createService(ApiInterface.class, this);
        Call<ValidationModel> call;
        // The request carries the device flag from isIPRecode.
        BarcodeValidationRequest request = new BarcodeValidationRequest(barcode, barcodeType, isIPRecode());
        call = client.getValidationForBarcode(getActiveSettings().getHostAddress(), getParkBaseLanguage(), request);
        call.enqueue(new Callback<ValidationModel>() {
            @Override
            public void onResponse(Call<ValidationModel> call, Response<ValidationModel> response) {

                ValidationErrorModel validationErrorModel = new ValidationErrorModel();
                validationErrorModel.setLevel(MessageLevel.Error);
                validationErrorModel.setTitle(getAppLabel("ValidationErrorTitle"));
                if (response.code() != 200) {
                    validationErrorModel.setCode(response.code());
                    validationErrorModel.setLevel(MessageLevel.Error);
                }

                switch (response.code()) {
                    case 200:
                        ValidationModel validationModel = response.body();
                        if (validationModel != null) {
                            if (!TextUtils.isEmpty(validationModel.getCashierId())) {
                                LoginCashierModel cashierModel = new LoginCashierModel();
                                cashierModel.cashierId = validationModel.getCashierId();
                                cashierModel.automaticLogout = validationModel.getAutomaticLogout();
                                updateCashierInfo(cashierModel);
                            }
                        }
                        listener.validationCompleted(validationModel, null);
                        break;
                    case 503:
                    case 400:
                    case 404:
                        String message = getAppLabel("ScanValidationError" + response.code());
                        getApiVersion(new VersionInterface() {
                            @Override
                            public void versionReceived(String version) {
                                String finalMessage = !TextUtils.isEmpty(version)
                                        ? message
                                        : getAppLabel("ParkBaseAPIUnavailable");
                                listener.validationCompleted(null, new ValidationErrorModel(getAppLabel("ValidationErrorTitle"), finalMessage));
                            }
                        }, getActiveSettings().getApiUrl());
                        break;
                    case 500:
                        // Uses the execute label rather than the "ValidationError500" label used
                        // by getValidations.
                        String errorMessage = getAppLabel("ValidationExecute500");
                        getOpenIdConfig(new OpenIdConfigurationInterface() {
                            @Override
                            public void openIdConfigurationReceived(OpenIdConfigurationObject openIdConfig, String error) {
                                String finalMessage = TextUtils.isEmpty(error) ? errorMessage : error;
                                listener.validationCompleted(null, new ValidationErrorModel(getAppLabel("ValidationErrorTitle"), finalMessage));
                            }}, getActiveSettings().getIdentityUrl());
                        break;
                    case 401:
                        validationErrorModel.setMessage(getAppLabel("ValidationExecuteError401"));
                        listener.validationCompleted(null, validationErrorModel);
                        break;
                    default:
                        ResponseBody eBody = response.errorBody();
                        // As in getValidations, only a body with a known positive length is
                        // parsed. A 403 with no body ends up with the "ValidationError403" label.
                        if (eBody != null && eBody.contentLength() > 0) {
                            try {
                                validationErrorModel = new Gson().fromJson(eBody.charStream(), ValidationErrorModel.class);
                            } catch (JsonParseException e) {
                                // A body that is not JSON, such as a proxy's error page, gets the label
                                validationErrorModel.setMessage(getAppLabel("ValidationError" + response.code()));
                            }
                        } else {
                            if (response.code() == 404) {
                                validationErrorModel.setMessage(getAppLabel("ScanValidationError404"));
                                validationErrorModel.setLevel(MessageLevel.Warning);
                            }
                            else
                                validationErrorModel.setMessage(getAppLabel("ValidationError" + response.code()));
                        }
                        listener.validationCompleted(null, validationErrorModel);
                }
            }

            @Override
            public void onFailure(Call<ValidationModel> call, Throwable t) {
                // A transport failure is reported at the warning level without a message.
                ValidationErrorModel errorModel = new ValidationErrorModel();
                errorModel.setTitle("Validation Error");
                errorModel.setLevel(MessageLevel.Warning);
                listener.validationCompleted(null, errorModel);
            }
        });
    }

    /**
     * Runs one validation action on a code: it checks the cashier timeout, picks the endpoint
     * through isIPRecode, and builds an error model from the error body before it looks at the
     * status. That model is used only for 401 and for statuses with no case of their own. Unlike
     * the lookups, a 200 reply does not update the cashier info.
     */
    public void validationExecute(final ValidationExecutedInterface listener, String codeValue, ValidationType validationType, @NonNull final ValidationActionModel validation) {
        checkAutomaticLogout();

        ApiInterface client = ApiServiceGenerator.createService(ApiInterface.class, this);
        Call<ValidationModel> call;
        // A null validation type means Manual, so the request always carries a type value together
        // with the number of the chosen action.
        ValidationType vType = validationType == null ? ValidationType.Manual : validationType;
        ValidationExecuteRequest request = new ValidationExecuteRequest(codeValue, vType.getValue(), validation.getNumber());

        if (isIPRecode()) {
            call = client.executeValidationIpRecode(getActiveSettings().getHostAddress(), getParkBaseLanguage(), request);
        } else {
            call = client.executeValidation(getActiveSettings().getHostAddress(), getParkBaseLanguage(), request);
        }

        call.enqueue(new Callback<ValidationModel>() {
            @Override
            public void onResponse(Call<ValidationModel> call, Response<ValidationModel> response) {
                ValidationErrorModel validationErrorModel = new ValidationErrorModel();
                validationErrorModel.setLevel(MessageLevel.Error);
                validationErrorModel.setTitle(getAppLabel("ValidationErrorTitle"));
                ResponseBody eBody = response.errorBody();
                // A body that parses replaces the default model completely. Otherwise the status
                // label is used, for example "ValidationError401" for a 401.
                if (eBody != null) {
                    // An empty error body parses to null, so keep the default model then; so does a
                    // body that is not JSON, such as a proxy's error page
                    ValidationErrorModel parsedModel = parseErrorBody(eBody, ValidationErrorModel.class);
                    if (parsedModel != null) {
                        validationErrorModel = parsedModel;
                    } else {
                        validationErrorModel.setMessage(getAppLabel("ValidationError" + response.code()));
                    }
                } else {
                    validationErrorModel.setMessage(getAppLabel("ValidationError" + response.code()));
                }

                // Runs after parsing, so a non-200 reply always reports the real status and the
                // error level even when the server's JSON says otherwise.
                if (response.code() != 200) {
                    validationErrorModel.setCode(response.code());
                    validationErrorModel.setLevel(MessageLevel.Error);
                }

                switch (response.code()) {
                    case 200:
                        listener.validationExecuteCompleted(response.body(), null);
                        break;
                    case 503:
                    case 400:
                    case 404:
                        String message = getAppLabel("ScanValidationError" + response.code());
                        getApiVersion(new VersionInterface() {
                            @Override
                            public void versionReceived(String version) {
                                String finalMessage = !TextUtils.isEmpty(version)
                                        ? message
                                        : getAppLabel("ParkBaseAPIUnavailable");
                                listener.validationExecuteCompleted(null, new ValidationErrorModel(getAppLabel("ValidationErrorTitle"), finalMessage));
                            }
                        }, getActiveSettings().getApiUrl());
                        break;
                    case 500:
                        String errorMessage = getAppLabel("ValidationExecute500");
                        getOpenIdConfig(new OpenIdConfigurationInterface() {
                            @Override
                            public void openIdConfigurationReceived(OpenIdConfigurationObject openIdConfig, String error) {
                                String finalMessage = TextUtils.isEmpty(error) ? errorMessage : error;
                                listener.validationExecuteCompleted(null, new ValidationErrorModel(getAppLabel("ValidationErrorTitle"), finalMessage));
                            }}, getActiveSettings().getIdentityUrl());
                        break;
                    // Reports the model built from the body, which differs from the lookups, where
                    // a 401 always gets the execute 401 label.
                    case 401:
                        listener.validationExecuteCompleted(null, validationErrorModel);
                        break;
                    default:
                        // Resets the title and level that the parsed body may have changed and
                        // keeps its message.
                        validationErrorModel.setTitle(getAppLabel("ValidationErrorTitle"));
                        validationErrorModel.setLevel(MessageLevel.Error);
                        listener.validationExecuteCompleted(null, validationErrorModel);
                        break;
                }
            }

            @Override
            public void onFailure(Call<ValidationModel> call, Throwable t) {
                // Unlike the lookups, a transport failure here is reported at the error level.
                ValidationErrorModel errorModel = new ValidationErrorModel();
                errorModel.setTitle("Validation Error");
                errorModel.setLevel(MessageLevel.Error);
                listener.validationExecuteCompleted(null, errorModel);
            }
        });

    }

    // endregion

    public void setCanHandleScan(boolean canHandleScan) {
        // Activities call this when they can take a scan. handleBarCodeScan sets it back to false
        // after each scan it accepts, so it has to be enabled again for the next one.
        this.canHandleScan = canHandleScan;
    }

    private String getParkBaseLanguage() {
        // Maps the app language through the Constants language table. A language missing from the
        // table gives null.
        return Constants.PARKBASE_LANGUAGES.get(getAppLanguage());
    }

    /**
     * The error body as the given model, or null when it is empty or not JSON, such as a proxy's
     * HTML error page.
     */
    static <T> T parseErrorBody(ResponseBody errorBody, Class<T> type) {
        // The body's character stream can be read only once, so a caller that uses this must not
        // have read the error body before.
        try {
            return new Gson().fromJson(errorBody.charStream(), type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Makes sure the default style exists with all of its colors. An existing style gets any
     * missing colors filled in and its disabled-button color forced to the default. A missing
     * style is created and given the full set. Each getColor call opens and commits its own
     * transaction, so every assignment takes a separate short transaction after the call instead
     * of wrapping it, because Realm does not allow a transaction to be opened inside another.
     */
    private void initData() {
        Log.d(TAG, "InitData");

        Realm realm = Realm.getDefaultInstance();
        AppStyle appStyle = realm.where(AppStyle.class)
                .equalTo("appCode", "TVSDFLT")
                .findFirst();

        if (appStyle != null) {
            if (appStyle.getDialogBackgroundColor() == null) {
                AppColor color = getColor("TVSDFLT",
                        "dialogBackgroundColor", "F6F6F6", "0E0E0E");
                realm.beginTransaction();
                appStyle.setDialogBackgroundColor(color);
                realm.commitTransaction();

                color = getColor("TVSDFLT",
                        "dialogBorderColor", "000000", "FFFFFF");
                realm.beginTransaction();
                appStyle.setDialogBorderColor(color);
                realm.commitTransaction();
            }
            // Besides filling the missing progress color, this also rewrites the dialog
            // background.
            if (appStyle.getProgressBackgroundColor() == null) {
                AppColor color = getColor("TVSDFLT",
                        "progressBackgroundColor", "AA000000", "");
                realm.beginTransaction();
                appStyle.setProgressBackgroundColor(color);
                realm.commitTransaction();

                color = getColor("TVSDFLT",
                        "dialogBackgroundColor", "F6F6F6", "0E0E0E");
                realm.beginTransaction();
                appStyle.setDialogBackgroundColor(color);
                realm.commitTransaction();
            }

            if (appStyle.getDialogBorderColor() == null) {
                AppColor color = getColor("TVSDFLT",
                        "dialogBorderColor", "000000", "FFFFFF");
                realm.beginTransaction();
                appStyle.setDialogBorderColor(color);
                realm.commitTransaction();
            }

            // Compares what dynamicColor(false) returns with "E49C9C". A missing color or any
            // other value is replaced by the default row.
            if (appStyle.getDisabledButtonColor() == null || !appStyle.getDisabledButtonColor().dynamicColor(false).equals("E49C9C")) {
                AppColor color = getColor("TVSDFLT",
                        "disabledButtonColor", "E49C9C", "");
                realm.beginTransaction();
                appStyle.setDisabledButtonColor(color);
                realm.commitTransaction();
            }

            if (appStyle.getDisabledButtonTitleColor() == null) {
                AppColor color = getColor("TVSDFLT",
                        "disabledButtonTitleColor", "CBCBCB", "");
                realm.beginTransaction();
                appStyle.setDisabledButtonTitleColor(color);
                realm.commitTransaction();
            }

            if (realm.getConfiguration().getSchemaVersion() <= 6) {
                AppColor color = getColor("TVSDFLT",
                        "dialogBackgroundColor", "F6F6F6", "0E0E0E");
                realm.beginTransaction();
                appStyle.setDialogBackgroundColor(color);
                realm.commitTransaction();

                color = getColor("TVSDFLT",
                        "dialogBorderColor", "000000", "FFFFFF");
                realm.beginTransaction();
                appStyle.setDialogBorderColor(color);
                realm.commitTransaction();
            }

            if (realm.getConfiguration().getSchemaVersion() <= 7) {
                AppColor color = getColor("TVSDFLT",
                        "gradientStart", "3F4444", "CC3333");
                realm.beginTransaction();
                appStyle.setGradientStart(color);
                realm.commitTransaction();
                color = getColor("TVSDFLT",
                        "gradientEnd", "CC3333", "3F4444");
                realm.beginTransaction();
                appStyle.setGradientEnd(color);
                realm.commitTransaction();
                color = getColor("TVSDFLT",
                        "mainColor", "CC3333", "");
                realm.beginTransaction();
                appStyle.setMainColor(color);
                realm.commitTransaction();
                color = getColor("TVSDFLT",
                        "greenColor", "69DB51", "");
                realm.beginTransaction();
                appStyle.setGreenColor(color);
                realm.commitTransaction();
                color = getColor("TVSDFLT",
                        "alvaraRed", "CC3333", "");
                realm.beginTransaction();
                appStyle.setAlvaraRed(color);
                realm.commitTransaction();
            }

        } else {
            // Create the global style
            realm.beginTransaction();
            // Creates the style with the default app code as its primary key. The colors are
            // attached one by one below, each after getColor has upserted its row.
            AppStyle newAppStyle = realm.createObject(AppStyle.class, "TVSDFLT");
            realm.commitTransaction();

            // This get operation also inserts (using realm.insertOrUpdate) if it doesn't already exist.
            AppColor color = getColor("TVSDFLT",
                    "appTitleColor", "FFFFFF", "");
            realm.beginTransaction();
            newAppStyle.setAppTitleColor(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "mainColor", "CC3333", "3f4444");
            realm.beginTransaction();
            newAppStyle.setMainColor(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "arrowColor", "FFFFFF", "0E0E0E");
            realm.beginTransaction();
            newAppStyle.setArrowColor(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "backgroundColor", "F6F6F6", "0E0E0E");
            realm.beginTransaction();
            newAppStyle.setBackgroundColor(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "buttonTitleColor", "FFFFFF", "");
            realm.beginTransaction();
            newAppStyle.setButtonTitleColor(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "dialogBackgroundColor", "F6F6F6", "0E0E0E");
            realm.beginTransaction();
            newAppStyle.setDialogBackgroundColor(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "dialogBorderColor", "000000", "FFFFFF");
            realm.beginTransaction();
            newAppStyle.setDialogBorderColor(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "disabledBackgroundColor", "C8C8C8", "646464");
            realm.beginTransaction();
            newAppStyle.setDisabledBackgroundColor(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "disabledButtonColor", "E49C9C", "");
            realm.beginTransaction();
            newAppStyle.setDisabledButtonColor(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "disabledTextColor", "646464", "C8C8C8");
            realm.beginTransaction();
            newAppStyle.setDisabledTextColor(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "gradientEnd", "3f4444", "CC3333");
            realm.beginTransaction();
            newAppStyle.setGradientEnd(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "gradientStart", "CC3333", "3f4444");
            realm.beginTransaction();
            newAppStyle.setGradientStart(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "greenColor", "69db51", "");
            realm.beginTransaction();
            newAppStyle.setGreenColor(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "alvaraGrey", "384140", "");
            realm.beginTransaction();
            newAppStyle.setAlvaraGrey(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "alvaraRed", "CC3333", "");
            realm.beginTransaction();
            newAppStyle.setAlvaraRed(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "placeholderColor", "AAAAAA", "");
            realm.beginTransaction();
            newAppStyle.setPlaceholderColor(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "progressBackgroundColor", "AA000000", "");
            realm.beginTransaction();
            newAppStyle.setProgressBackgroundColor(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "textColor", "0E0E0E", "F6F6F6");
            realm.beginTransaction();
            newAppStyle.setTextColor(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "validationButtonBorderColor", "FF0000", "F6F6F6");
            realm.beginTransaction();
            newAppStyle.setValidationButtonBorderColor(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "validationButtonColor", "F6F6F6", "0E0E0E");
            realm.beginTransaction();
            newAppStyle.setValidationButtonColor(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "validationButtonTitleColor", "0E0E0E", "F6F6F6");
            realm.beginTransaction();
            newAppStyle.setValidationButtonTitleColor(color);
            realm.commitTransaction();
            color = getColor("TVSDFLT",
                    "versionColor", "AAAAAA", "");
            realm.beginTransaction();
            newAppStyle.setVersionColor(color);
            realm.commitTransaction();
        }
    }

    /**
     * Upserts the color row keyed "<appCode>-<name>", for example "TVSDFLT-mainColor". The light
     * and dark values are overwritten on every call, so a stored row with the same key is reset to
     * these values. It opens its own transaction, so it has to be called while no transaction is
     * open on this thread.
     */
    private AppColor getColor(String appCode, String name, String lightColor, String darkColor) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        AppColor color = realm.where(AppColor.class)
                .equalTo("compoundKey", appCode + "-" + name)
                .findFirst();
        if (color == null) {
                color = realm.createObject(AppColor.class, appCode + "-" + name);
            }
        color.setName(name);
        color.setAppCode(appCode);
        color.setLightColor(lightColor);
        color.setDarkColor(darkColor);
        realm.insertOrUpdate(color);
        realm.commitTransaction();
        return color;
    }

    /**
     * Runs when the posted timeout fires. It stops the shift without a listener, and the stopShift
     * reply then clears the cashier info.
     */
    private void doAutomaticLogout() {
        Log.d(TAG, "doAutomaticLogout: AutomaticLogout occurred so StopShift...");
        stopShift(null);
    }

    public void sendGotoLogin() {
        // Does nothing when no activity has registered a listener.
        if (currentActivityListener != null)
            currentActivityListener.sendGotoLogin();
    }


}
