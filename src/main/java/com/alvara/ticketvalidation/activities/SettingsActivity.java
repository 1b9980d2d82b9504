/*
 * Shows and edits the identity server URL, API URL and host address, and saves them once the
 * remote endpoints pass their checks. onCreate builds the views, loads the active settings into
 * `settings` and enters edit mode when nothing is saved yet. Save runs checkSettings and then
 * checkUrls, which starts one remote check per changed URL and counts them in waitForApiCalls.
 * Each successful callback decrements that count, and the one that reaches zero copies the fields
 * into `settings` and calls saveSettings. Scanning a QR code returns through activityResultLaunch
 * to settingsReceived, which fills `settings` and requests the app style while isWaiting holds
 * saveSettings back.
 */
package com.alvara.ticketvalidation.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;
import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.classes.Constants;
import com.alvara.ticketvalidation.classes.TVSActivity;
import com.alvara.ticketvalidation.classes.TVSButton;
import com.alvara.ticketvalidation.classes.TVSImageView;
import com.alvara.ticketvalidation.classes.TVSLabel;
import com.alvara.ticketvalidation.classes.TVSStrokedButton;
import com.alvara.ticketvalidation.classes.TVSTextInputEditText;
import com.alvara.ticketvalidation.classes.TVSTextInputLayout;
import com.alvara.ticketvalidation.classes.TVSTextView;
import com.alvara.ticketvalidation.classes.TestUtils;
import com.alvara.ticketvalidation.enums.MessageLevel;
import com.alvara.ticketvalidation.enums.ScanType;
import com.alvara.ticketvalidation.interfaces.OpenIdConfigurationInterface;
import com.alvara.ticketvalidation.interfaces.StyleReceivedInterface;
import com.alvara.ticketvalidation.interfaces.VersionInterface;
import com.alvara.ticketvalidation.models.AppStyle;
import com.alvara.ticketvalidation.models.SettingsModel;
import com.alvara.ticketvalidation.models.VersionModel;
import com.alvara.ticketvalidation.objects.AppStyleModel;
import com.alvara.ticketvalidation.objects.OpenIdConfigurationObject;
import com.alvara.ticketvalidation.objects.SettingsObject;
import com.alvara.ticketvalidation.webservices.ApiServiceGenerator;
import com.alvara.ticketvalidation.webservices.ServiceGenerator;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import io.realm.Realm;

/**
 * Implements the three callback interfaces so the app can report the style, API version and OpenID
 * configuration requests back to this screen.
 */
public class SettingsActivity extends TVSActivity
        implements StyleReceivedInterface, VersionInterface, OpenIdConfigurationInterface {
    private static final String TAG = "SETTINGS_ACTIVITY" ;
    /**
     * Working model shown in the fields; checkUrls compares the typed URLs against it to decide
     * which remote checks to run.
     */
    private SettingsModel settings = new SettingsModel();
    /**
     * True from a style request in settingsReceived until styleReceived runs; while set,
     * saveSettings stores the model but neither logs out nor closes the screen.
     */
    private boolean isWaiting = false;
    /**
     * Outstanding remote checks started by checkUrls. For example, if both URLs changed it becomes
     * 2, and the save happens only when both callbacks succeed. A failed callback leaves it above
     * zero, so pressing Save again resets it and retries.
     */
    private int waitForApiCalls = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Wipes stored settings before hasSettings is read below, so the screen opens in edit mode
        // with back navigation off.
        if (bundle != null && bundle.getBoolean("ClearSettings")) {
            TestUtils.clearSettings(app);
        }
        showAccountButton = false;
        // Back navigation is allowed only when settings already exist; a first-time setup has to
        // be completed here.
        canGoBack = app.hasSettings();
        initViews();
        settings = getActiveSettings();
        // setEditMode uses the views bound in initViews, so it has to run after it.
        setEditMode(!app.hasSettings());
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.setCanHandleScan(true);
        // Refreshing on every resume also updates the language flag after returning from
        // LanguageActivity.
        showSettings();
    }

    @Override
    public void initViews() {
        // The layout must be inflated before the findViewById lookups below.
        setContentView(R.layout.activity_settings);
        super.initViews();
        btnEdit = findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(view -> {
            Log.d(TAG, "initViews: button edit clicked");
            setEditMode(true);
        });
        btnScan = findViewById(R.id.btn_scan_qr);
        btnScan.setOnClickListener(view -> scanSettings());
        btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(v -> {
            // Remote checks start only when all three fields pass local validation.
            if (checkSettings())
                checkUrls();
        });
        txtIdsUrl = findViewById(R.id.input_ids_url);
        // URI keyboard variant without suggestions, so URLs are not autocorrected.
        txtIdsUrl.setInputType(InputType.TYPE_TEXT_VARIATION_URI |
                InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        txtIdsUrl.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtApiUrl = findViewById(R.id.input_api_url);
        txtApiUrl.setInputType(InputType.TYPE_TEXT_VARIATION_URI |
                InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        txtApiUrl.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtHostAddress = findViewById(R.id.input_host_address);
        txtHostAddress.setInputType(InputType.TYPE_CLASS_TEXT);
        tilIds = findViewById(R.id.cl_ids_url);
        tilApi = findViewById(R.id.cl_api_url);
        tilHostAddress = findViewById(R.id.cl_host_address);

        // Style colours are stored without the leading '#', which parseColor needs; dynamicColor
        // picks the variant for the current dark-mode state.
        final int mainColor = Color.parseColor("#"
                + app.getAppStyle().getMainColor().dynamicColor(isDarkModeOn()));
        // Each input layout gets the same trash icon in the main colour as its end icon.
        tilApi.setEndIconDrawable(new IconDrawable(this, FontAwesomeIcons.fa_trash_o)
                .color(mainColor)
                .sizeDp(16)
        );
        tilIds.setEndIconDrawable(new IconDrawable(this, FontAwesomeIcons.fa_trash_o)
                .color(mainColor)
                .sizeDp(16)
        );
        tilHostAddress.setEndIconDrawable(new IconDrawable(this, FontAwesomeIcons.fa_trash_o)
                .color(mainColor)
                .sizeDp(16)
        );
        txtHostAddress.setImeOptions(EditorInfo.IME_ACTION_GO);
        txtHostAddress.setImeActionLabel("Done", EditorInfo.IME_ACTION_GO);
        // Returning true consumes the Go action, so it only hides the keyboard and does not
        // trigger a save.
        txtHostAddress.setOnEditorActionListener((textView, actionId, event) -> {
            hideKeyboard();
            return true;
        });

        btnChangeLanguage = findViewById(R.id.btn_change_language);
        btnChangeLanguage.setOnClickListener(view -> changeLanguage());
        ivLanguage = findViewById(R.id.iv_language);
        txtLanguage = findViewById(R.id.tv_language);
        lblVersion = findViewById(R.id.lbl_version);
        vwFlagBorder = findViewById(R.id.vw_flag_icon_bg);

        // updateStyle later rebuilds this background with a radius taken from the language row
        // height.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setCornerRadius(21);
        shape.setColor(Color.parseColor("#"
                + app.getAppStyle().getFlagBorderColor().dynamicColor(isDarkModeOn())));
        vwFlagBorder.setBackground(shape);
    }

    @Override
    public void updateStyle(ViewGroup viewGroup) {
        super.updateStyle(viewGroup);
        if (lblVersion != null) {
            int color = Color.parseColor(
                    "#" + app.getAppStyle().getVersionColor().dynamicColor(isDarkModeOn()));
            lblVersion.setTextColor(color);
        }
        if (vwFlagBorder != null) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // Radius is half of the row height minus 4, less 2 more; for a 48 px row this gives
            // (48 - 4) / 2 - 2 = 20.
            shape.setCornerRadius((getResources()
                            .getDimension(R.dimen.language_row_height) - 4f) / 2 - 2);
            shape.setColor(Color.parseColor("#"
                    + app.getAppStyle().getFlagBorderColor().dynamicColor(isDarkModeOn())));
            vwFlagBorder.setBackground(shape);
        }
    }

    @Override
    public void setAppLabels() {
        super.setAppLabels();
        if (btnEdit != null) {
            // The brace token names a Font Awesome icon that appears before the localized label
            // text.
            String edit = "{fa-edit} " + app.getAppLabel("EditSettings");
            btnEdit.setText(edit);
        }
        if (btnSave != null) {
            String save = "{fa-save}  " + app.getAppLabel("SettingsSaveTitle");
            btnSave.setText(save);
        }
        if (btnScan != null) {
            String scan = "{fa-qrcode}  " + app.getAppLabel("ScanQRCode");
            btnScan.setText(scan);
        }
        if (tilIds != null)
            tilIds.setHint(app.getAppLabel("IdentityUrlTitle"));
        if (tilApi != null)
            tilApi.setHint(app.getAppLabel("ResourceUrlTitle"));
        if (tilHostAddress != null)
            tilHostAddress.setHint(app.getAppLabel("HostAddressTitle"));
        if (btnChangeLanguage != null)
            btnChangeLanguage.setText(app.getAppLabel("SetLanguageTitle"));
        if (txtLanguage != null)
            txtLanguage.setText(app.getLanguageDescription());
        // Builds the label from the localized prefix, the version name and the version code.
        if (lblVersion != null) {
            String version = app.getAppLabel("VersionText");
            PackageManager manager = getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(
                        getPackageName(), PackageManager.GET_ACTIVITIES);
                String versionName = info.versionName;
                // A trailing ".0" is dropped before appending the version code
                if (versionName.endsWith(".0")) {
                    versionName = versionName.substring(0, versionName.length() - 2);
                }
                // For example, version name "2.1.0" with code 57 becomes "2.1" and then "2.1.57";
                // "1.0" becomes "1.57".
                version += versionName;
                version += "." + info.versionCode;
                lblVersion.setText(version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private SettingsModel getActiveSettings() {
        return new SettingsModel(app.getActiveSettings());
    }

    private void setEditMode(boolean active) {
        Log.d(TAG, "setEditMode: On = " + active);
        // INVISIBLE rather than GONE keeps the buttons' layout space, so the screen does not shift
        // when the mode toggles.
        btnEdit.setVisibility(active ? View.INVISIBLE : View.VISIBLE);
        btnScan.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        btnSave.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        // Disabling the layouts locks the fields outside edit mode.
        tilApi.setEnabled(active);
        tilIds.setEnabled(active);
        tilHostAddress.setEnabled(active);
    }

    private void changeLanguage() {
        Intent intent = new Intent(this, LanguageActivity.class);
        startActivity(intent);
    }

    private void setIsWaiting(boolean isWaiting) {
        this.isWaiting = isWaiting;
    }

    private void scanSettings() {
        Intent intent = new Intent(this, ScanActivity.class);
        // Tells ScanActivity to expect a settings code; its result arrives in settingsReceived
        // through activityResultLaunch.
        intent.putExtra("ScanType", ScanType.Settings.getValue());
        intent.putExtra("CanGoBack", true);
        activityResultLaunch.launch(intent);
    }

    private void saveSettings(final SettingsModel settingsModel) {
        this.settings = settingsModel;
        // While a style request is pending, only the model is updated and the screen stays open.
        if (isWaiting) return;
        // Changed settings end the current shift and the session before going to login; the screen
        // finishes in both cases.
        if (app.settingsChanged(settingsModel)) {
            app.stopShift(null);
            app.logOut();
            gotoLogin();
        }
        finish();
    }

    private void showSettings() {
        if (txtHostAddress != null)
            txtHostAddress.setText(settings.getHostAddress());
        if (txtApiUrl != null)
            txtApiUrl.setText(settings.getApiUrl());
        if (txtIdsUrl != null)
            txtIdsUrl.setText(settings.getIdsUrl());
        if (ivLanguage != null) {
            // The flag drawable is looked up by a resource name equal to the active language code,
            // not the code being edited.
            int icon = getResources()
                    .getIdentifier(app.getActiveSettings().getLanguageCode(),
                            "drawable",
                            getPackageName());
            Drawable d = ResourcesCompat.getDrawable(getResources(), icon, null);
            ivLanguage.setImageDrawable(d);
        }
    }

    /**
     * Every field is checked even after an earlier one fails, so all errors appear at once;
     * isValid only ever moves to false, apart from the valid-URL branch.
     */
    private boolean checkSettings() {
        String url = txtApiUrl.getInputText();
        boolean isValid = true;
        if (TextUtils.isEmpty(url)) {
            isValid = false;
            tilApi.setError(app.getAppLabel("ResourceUrlEmptyError"));
        } else if (URLUtil.isValidUrl(url)) {
            isValid = true;
        } else {
            isValid = false;
            tilApi.setError(app.getAppLabel("IncorrectUrlError"));
        }
        url = txtIdsUrl.getInputText();
        if (TextUtils.isEmpty(url)) {
            isValid = false;
            tilIds.setError(app.getAppLabel("IdentityUrlEmptyError"));
        } else if (!URLUtil.isValidUrl(url)) {
            isValid = false;
            tilIds.setError(app.getAppLabel("IncorrectUrlError"));
        }
        url = txtHostAddress.getInputText();
        if (TextUtils.isEmpty(url)) {
            isValid = false;
            tilHostAddress.setError(app.getAppLabel("HostAddressEmptyError"));
        }
        return isValid;
    }

    /**
     * The counter is reset on each Save, so callbacks left over from an earlier failed attempt
     * start from zero.
     */
    private void checkUrls() {
        waitForApiCalls = 0;
        // Comparison ignores case; an unchanged API URL skips the version check.
        if (settings.getApiUrl().toLowerCase().compareTo(txtApiUrl.getInputText().toLowerCase()) != 0) {
            ApiServiceGenerator.clearService();
            app.getApiVersion(this, txtApiUrl.getInputText());
            waitForApiCalls++;
        }
        // Likewise, an unchanged identity URL skips the OpenID configuration request.
        if (settings.getIdsUrl().toLowerCase().compareTo(txtIdsUrl.getInputText().toLowerCase()) != 0) {
            ServiceGenerator.clearService();
            app.getOpenIdConfig(this, txtIdsUrl.getInputText());
            waitForApiCalls++;
        }
        // With no URL changes there is nothing to wait for, so the fields are saved at once.
        if (waitForApiCalls == 0) {
            // URLs are stored lowercased, while the host address is kept as typed.
            settings.setIdsUrl(txtIdsUrl.getInputText().toLowerCase());
            settings.setApiUrl(txtApiUrl.getInputText().toLowerCase());
            settings.setHostAddress(txtHostAddress.getInputText());
            saveSettings(settings);
        }
    }

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * Activity Result API requires.
     */
    ActivityResultLauncher<Intent> activityResultLaunch =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> settingsReceived(result.getResultCode(), result.getData()));

    private void settingsReceived(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only the first host address in the scanned JSON is used.
            String jsonResponse = data.getStringExtra("SettingsJson");
            Gson gson = new Gson();
            SettingsObject settingsObject = gson.fromJson(jsonResponse, SettingsObject.class);
            settings = new SettingsModel();
            settings.setApiUrl(settingsObject.getResources().getApiUrl());
            settings.setIdsUrl(settingsObject.getAuthentication().getServerUrl());
            settings.setHostAddress(settingsObject.getHostAddresses()[0]);
            settings.setAppCode(settingsObject.getAppCode());
            String appCode = settings.getAppCode();
            // An empty app code falls back to a default code for the style request.
            if (appCode.isEmpty()) {
                appCode = "TVSDFLT";
            }
            // Set before the request so a save attempted before styleReceived runs does not close
            // the screen.
            setIsWaiting(true);
            app.getStyle(this, appCode, settings.getApiUrl());
            // The fields now match `settings`, so a later Save finds no URL difference and saves
            // without version or OpenID checks.
            showSettings();
        } else if (resultCode == Constants.RESULT_WRONG_BARCODE) {
            String message = app.getAppLabel("ScanErrorGenericMsg");
            if (data != null && data.hasExtra("Message")) {
                message = data.getStringExtra("Message");
            }
            showMessage(app.getAppLabel("ScanErrorTitle"), message);
        }
    }

    @Override
    public void styleReceived(AppStyleModel appStyleModel, String error) {
        // An empty error string means success; the style is written to Realm in one transaction
        // and then applied.
        if (error.isEmpty()) {
            Realm realm = Realm.getDefaultInstance();
            AppStyle style = new AppStyle(appStyleModel);
            realm.beginTransaction();
            realm.insertOrUpdate(style);
            realm.commitTransaction();
            realm.close();
            switchStyle();
            ApiServiceGenerator.clearService();
        }
        // Cleared on both success and failure, so later saves are no longer held back.
        setIsWaiting(false);
    }

    @Override
    public void versionReceived(String version) {
        VersionModel versionModel = new VersionModel(version);
        ApiServiceGenerator.clearService();
        // Minimum supported API version
        if (versionModel.compareTo(new VersionModel(Constants.MINIMUM_API_VERSION)) >= 0) {
            waitForApiCalls--;
            // The last outstanding check to succeed performs the save, whichever callback it is.
            if (waitForApiCalls == 0) {
                settings.setIdsUrl(txtIdsUrl.getInputText().toLowerCase());
                settings.setApiUrl(txtApiUrl.getInputText().toLowerCase());
                settings.setHostAddress(txtHostAddress.getInputText());
                saveSettings(settings);
            }
        } else {
            showMessage(app.getAppLabel("WrongApiVersionTitle"),
                    app.getAppLabel("WrongApiVersionMessage"), MessageLevel.Warning);
        }
    }

    @Override
    public void openIdConfigurationReceived(OpenIdConfigurationObject config, String errorMessage) {
        // A null error message means the configuration loaded; any message shows a warning and
        // blocks the save.
        if (errorMessage == null) {
            ServiceGenerator.clearService();
            waitForApiCalls--;
            if (waitForApiCalls == 0) {
                settings.setIdsUrl(txtIdsUrl.getInputText().toLowerCase());
                settings.setApiUrl(txtApiUrl.getInputText().toLowerCase());
                settings.setHostAddress(txtHostAddress.getInputText());
                saveSettings(settings);
            }
        } else {
            showMessage(app.getAppLabel("WrongIdsUrlTitle"),
                    app.getAppLabel("WrongIdsUrlMessage"), MessageLevel.Warning);
        }
    }

    /**
     * These stay null until initViews binds them, which is why setAppLabels, updateStyle and
     * showSettings check for null.
     */
    TVSButton btnEdit, btnSave, btnScan;
    TVSTextInputEditText txtIdsUrl, txtApiUrl, txtHostAddress;
    TVSTextInputLayout tilIds, tilApi, tilHostAddress;
    TVSStrokedButton btnChangeLanguage;
    TVSImageView ivLanguage;
    TVSTextView txtLanguage;
    TVSLabel lblVersion;
    View vwFlagBorder;
}
