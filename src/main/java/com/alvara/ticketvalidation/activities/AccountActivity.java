/*
 * Shows the signed-in account's name, email and password in read-only fields, along with the
 * current language flag and the app version, and links to the settings, language,
 * terminal-settings and logout actions. onCreate binds every view once through initViews, and each
 * onResume reloads the account from Realm and refills the fields, so changes made on other screens
 * appear on return. Logging out stops the shift, logs out locally and then restarts the login
 * screen in a cleared task. Terminal settings are only requested when the app is an
 * IPRecodeApplication, and the reply comes back through terminalSettingsReceived.
 */
package com.alvara.ticketvalidation.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.classes.IPRecodeApplication;
import com.alvara.ticketvalidation.classes.TVSActivity;
import com.alvara.ticketvalidation.classes.TVSButton;
import com.alvara.ticketvalidation.classes.TVSImageView;
import com.alvara.ticketvalidation.classes.TVSLabel;
import com.alvara.ticketvalidation.classes.TVSStrokedButton;
import com.alvara.ticketvalidation.classes.TVSTextInputEditText;
import com.alvara.ticketvalidation.classes.TVSTextView;
import com.alvara.ticketvalidation.enums.MessageLevel;
import com.alvara.ticketvalidation.interfaces.TerminalSettingsInterface;
import com.alvara.ticketvalidation.models.Account;
import com.alvara.ticketvalidation.models.ErrorModel;
import com.alvara.ticketvalidation.objects.TerminalSettingsResponse;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import io.realm.Realm;

public class AccountActivity extends TVSActivity implements TerminalSettingsInterface {

    /**
     * View references are bound in initViews; setAppLabels, updateStyle and showAccount null-check
     * each one before use.
     */
    TVSButton btnUpdate;
    TVSButton btnSettings;
    TVSStrokedButton btnChangeLanguage;
    TVSButton btnLogout;
    TVSButton btnTerminalSettings;
    TVSImageView ivLanguage;
    TVSTextView txtLanguage;
    TVSTextInputEditText txtUserName;
    TVSTextInputEditText txtEmail;
    TVSTextInputEditText txtPassword;
    TVSImageView ivUser;
    TVSImageView ivEmail;
    TVSImageView ivPassword;
    TVSLabel lblVersion;
    View vwFlagBorder;

    /**
     * Reloaded on every resume; it is null when no Realm row matches the active account id, and
     * then showAccount leaves the text fields untouched.
     */
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        canGoBack = true;
        showAccountButton = false;

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // readAccount must run before showAccount, because showAccount reads the account field it
        // fills in.
        readAccount();
        showAccount();

    }

    @Override
    public void initViews() {
        // The layout is set first; without it, the findViewById calls below would find nothing.
        setContentView(R.layout.activity_account);

        super.initViews();

        btnUpdate = findViewById(R.id.btn_update);
        // INVISIBLE keeps the button's space in the layout, whereas the GONE used for the
        // terminal-settings button below removes it entirely.
        btnUpdate.setVisibility(View.INVISIBLE);
        btnUpdate.setOnClickListener(view -> updateSettings());

        btnSettings = findViewById(R.id.btn_settings);
        btnSettings.setOnClickListener(view -> showSettings());

        btnChangeLanguage = findViewById(R.id.btn_change_language);
        btnChangeLanguage.setOnClickListener(view -> changeLanguage());

        btnTerminalSettings = findViewById(R.id.btn_terminal_settings);
        btnTerminalSettings.setOnClickListener(view -> getTerminalSettings());
        btnTerminalSettings.setVisibility(View.GONE);

        btnLogout = findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(view -> logOut());

        ivLanguage = findViewById(R.id.iv_language);
        txtLanguage = findViewById(R.id.tv_language);

        txtUserName = findViewById(R.id.input_username);
        txtEmail = findViewById(R.id.input_email);
        txtPassword = findViewById(R.id.input_password);
        ivUser = findViewById(R.id.iv_user_icon);
        ivEmail = findViewById(R.id.iv_email_icon);
        ivPassword = findViewById(R.id.iv_password_icon);

        // The account fields are for display only and cannot be edited.
        txtEmail.setEnabled(false);
        txtPassword.setEnabled(false);
        txtUserName.setEnabled(false);

        lblVersion = findViewById(R.id.lbl_version);

        vwFlagBorder = findViewById(R.id.vw_flag_icon_bg);
        // The oval background behind the flag takes its hex colour from the app style, choosing
        // the dark-mode variant when that mode is on; updateStyle later rebuilds it with a radius
        // derived from the row height.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setCornerRadius(21);
        drawable.setColor(Color.parseColor("#" + app.getAppStyle().getFlagBorderColor().dynamicColor(isDarkModeOn())));
        vwFlagBorder.setBackground(drawable);

        // In IPRecode mode the account block is hidden while still taking space, and the logout
        // button is removed.
        if(app.isIPRecode()){
            findViewById(R.id.cl_account).setVisibility(View.INVISIBLE);
            btnLogout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setAppLabels() {
        if (btnUpdate != null) {
            // The braced token is Iconify icon markup, followed by two spaces and the localised
            // label.
            String text = "{fa-save}  " + app.getAppLabel("AccountUpdateSettings");
            btnUpdate.setText(text);
        }

        if (btnSettings != null) {
            String text = "{fa-cogs}  " + app.getAppLabel("AppSettingsTitle");
            btnSettings.setText(text);
        }

        if (btnChangeLanguage != null) {
            btnChangeLanguage.setText(app.getAppLabel("SetLanguageTitle"));
        }

        if (btnLogout != null) {
            String text = "{fa-sign-out}  " + app.getAppLabel("LogoutButtonTitle").trim();
            btnLogout.setText(text);
        }

        if (btnTerminalSettings != null) {
            String text = "{fa-wrench}  " + app.getAppLabel("GetTerminalSettings");
            btnTerminalSettings.setText(text);
        }

        if (txtLanguage != null) {
            txtLanguage.setText(app.getLanguageDescription());
        }

        if (lblVersion != null) {
            String text = app.getAppLabel("VersionText");
            PackageManager manager = this.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
                String version = info.versionName;
                if (info.versionName.endsWith(".0")) {
                    version = version.substring(0, (version.length() - 2));
                }
                text += version + "." + info.versionCode;

                lblVersion.setText(text);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // One colour, taken from the style's main colour, is used for all three field icons.
        final int labelColor = Color.parseColor("#" + app.getAppStyle().getMainColor().dynamicColor(isDarkModeOn()));
        if (ivUser != null) {
            ivUser.setImageIcon(new IconDrawable(this, FontAwesomeIcons.fa_user), labelColor);
        }

        if (ivEmail != null) {
            ivEmail.setImageIcon(new IconDrawable(this, FontAwesomeIcons.fa_envelope), labelColor);
        }

        if (ivPassword != null) {
            ivPassword.setImageIcon(new IconDrawable(this, FontAwesomeIcons.fa_lock), labelColor);
        }
    }

    @Override
    public void updateStyle(ViewGroup view) {
        super.updateStyle(view);

        if (lblVersion != null) {
            final int versionColor = Color.parseColor("#" + app.getAppStyle().getVersionColor().dynamicColor(isDarkModeOn()));
            lblVersion.setTextColor(versionColor);
        }

        if (vwFlagBorder != null) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            // The radius is half of the row height minus 4, less 2; for example, a 48-pixel row
            // gives (44 / 2) - 2 = 20. The long literal still yields a float division, because the
            // dimension is a float.
            drawable.setCornerRadius(((getResources().getDimension(R.dimen.language_row_height) - 4) / 2l) - 2);
            drawable.setColor(Color.parseColor("#" + app.getAppStyle().getFlagBorderColor().dynamicColor(isDarkModeOn())));
            vwFlagBorder.setBackground(drawable);
        }
    }

    private void readAccount() {
        // findFirst returns null when no Account has the active settings' account id.
        account = Realm.getDefaultInstance().where(Account.class).equalTo("id", app.getActiveSettings().getAccountId()).findFirst();
    }

    private void showSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void changeLanguage() {
        Intent intent = new Intent(this, LanguageActivity.class);
        startActivity(intent);
    }

    private void logOut() {
        // The shift is stopped while the tokens still authorise the call; the local logout
        // follows. The error path still ends at login, after the message is shown.
        app.stopShift((model, error) -> {
            app.logOut();
            // An empty error string counts as success; otherwise the message is shown and its
            // callback performs the same return to login.
            if(!error.isEmpty()){
                showMessage("Logout error", error, MessageLevel.Error, this::returnToLogin);
                return;
            }

            returnToLogin();
        });
    }

    private void returnToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Both flags are added, along with a ClearData extra, and finish() closes this screen so
        // it does not stay behind the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("ClearData", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void setAdminMode(boolean mode) {
        super.setAdminMode(mode);
        finish();
    }

    private void updateSettings() {
    }

    private void showAccount() {

        if (account != null) {
            if (txtUserName != null) {
                txtUserName.setText(account.getName());
            }

            if (txtEmail != null) {
                txtEmail.setText(account.getEmail());
            }

            if (txtPassword != null) {
                txtPassword.setText(account.getPassword());
            }
        }

        if (ivLanguage != null) {
            // The drawable is looked up by using the language code as its resource name; a code
            // with no drawable of that name gives identifier 0.
            int imageResource = getResources().getIdentifier(app.getActiveSettings().getLanguageCode(), "drawable", getPackageName());
            Drawable image = ResourcesCompat.getDrawable(getResources(), imageResource, null);

            ivLanguage.setImageDrawable(image);

        }
    }

    private void getTerminalSettings(){
        // For any other app type the button does nothing. This activity is passed as the listener
        // that receives the result.
        if(app instanceof IPRecodeApplication){
            IPRecodeApplication appInstance = (IPRecodeApplication) app;
            appInstance.getTerminalSettings(this);
        }
    }

    @Override
    public void terminalSettingsReceived(TerminalSettingsResponse response, ErrorModel error) {
        // A transport error takes precedence and the response is not inspected; a successful
        // response shows nothing.
        if(error != null){
            showMessage(app.getAppLabel("TerminalSettingsErrorTitle"), error.getErrorMessage(), MessageLevel.Error);
            return;
        }
        if(!response.isSuccess()){
            showMessage(app.getAppLabel("TerminalSettingsErrorTitle"), response.getMessage(), MessageLevel.Error);
        }
    }
}
