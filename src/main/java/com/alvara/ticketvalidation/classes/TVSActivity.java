/*
 * Base activity for the app's screens. It reads navigation flags from intent extras, styles the
 * action bar and every styled view in the layout from the application's colour style, and shows
 * nav-bar buttons on two device types. initViews has to run after a layout with layout_root is
 * set, because it finds views by id. onResume then restyles, calls the setAppLabels hook and
 * refreshes button visibility, and registers this activity as the application's logout, admin-mode
 * and current-activity listener; onPause clears those listeners again. Admin mode is entered by
 * checking a PIN returned from PinActivity in pinEntered, and left through a nav button or the
 * menu.
 */
package com.alvara.ticketvalidation.classes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.activities.AccountActivity;
import com.alvara.ticketvalidation.activities.LoginActivity;
import com.alvara.ticketvalidation.activities.MainActivity;
import com.alvara.ticketvalidation.activities.OutOfOrderActivity;
import com.alvara.ticketvalidation.activities.PinActivity;
import com.alvara.ticketvalidation.activities.SettingsActivity;
import com.alvara.ticketvalidation.enums.BarcodeType;
import com.alvara.ticketvalidation.enums.DeviceType;
import com.alvara.ticketvalidation.enums.MessageLevel;
import com.alvara.ticketvalidation.enums.PinMode;
import com.alvara.ticketvalidation.interfaces.AdminModeInterface;
import com.alvara.ticketvalidation.interfaces.AppStyleInterface;
import com.alvara.ticketvalidation.interfaces.AutomaticLogoutInterface;
import com.alvara.ticketvalidation.interfaces.Command;
import com.alvara.ticketvalidation.interfaces.CurrentActivityInterface;
import com.alvara.ticketvalidation.interfaces.StopShiftInterface;
import com.alvara.ticketvalidation.models.StopShiftModel;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class TVSActivity extends AppCompatActivity implements StopShiftInterface, TVSDialogFragment.DialogListener, AutomaticLogoutInterface, AdminModeInterface, CurrentActivityInterface {
    private static final String TAG = "TVS_ACTIVITY";
    // Application
    public static TicketValidationApplication app;
    // Button visibility flags
    public boolean showAccountButton = true;
    /**
     * On IPRecode devices this takes over the ShowAccount value in onCreate, so an extra of
     * ShowAccount=true ends up showing settings instead of account.
     */
    public boolean showSettingsButton = false;
    /**
     * Set only from the CanGoBack extra. It decides whether the system back press finishes the
     * activity and whether the nav back button is visible.
     */
    public boolean canGoBack;
    /**
     * Kept between readPinCode and pinEntered because the activity result does not say which kind
     * of PIN was asked for.
     */
    private PinMode pinMode;
    /**
     * The dark-mode state the current styling was drawn for, so onConfigurationChanged can restyle
     * only on a real change.
     */
    private boolean currentUiModeDark = false;
    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> pinListener = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> pinEntered(result.getResultCode(), result.getData()));
    private TVSNavBarButton btnBack;
    private TVSNavBarButton btnContext;
    private TVSNavBarButton btnLeaveAdmin;
    private TVSNavBarButton btnCashierLogout;
    private TVSLabel lblTime;
    /**
     * Non-null only while a progress dialog from showProgressSpinner is showing.
     */
    private Dialog spinner;
    private final Handler handler = new Handler();
    /**
     * Created only on IPRecode devices, in onResume; it reposts itself once a second until onPause
     * removes it.
     */
    private Runnable updateTimeRunnable;
    public TVSConstraintLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras the defaults stay: account button shown, settings hidden, back disabled.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            showAccountButton = args.getBoolean("ShowAccount", true);
            showSettingsButton = args.getBoolean("ShowSettings", false);
            canGoBack = args.getBoolean("CanGoBack", false);
        }

        app = (TicketValidationApplication) getApplication();

        if (app.isIPRecode()) {
            showSettingsButton = showAccountButton;
            showAccountButton = false;
        }

        setTitle(app.getAppLabel("AppTitle"));
        // Recorded here so a later configuration change can be compared against the mode the
        // screen was styled for.
        currentUiModeDark = isDarkModeOn();

        if (app.isIPRecode()) {
            // lock to landscape when running on an iPRECODE
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (getResources().getBoolean(R.bool.portrait_only)) {
            // Other devices follow the portrait_only resource flag, or stay unlocked if it is
            // false.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // capture the back button; only go back if canGoBack
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (canGoBack) {
                    finish();
                }
            }
        });

        // Two broadcasts go out on every create of an IPRecode screen, carrying isOpen=0 and
        // isHide=1 under their actions; any effect depends on whatever receives them.
        if (app.isIPRecode()) {
            Intent intent = new Intent();
            intent.putExtra("isOpen", 0);
            intent.setAction("com.android.navibar");
            sendBroadcast(intent);

            Intent dIntent = new Intent();
            dIntent.putExtra("isHide", 1);
            dIntent.setAction("com.hide.statusbar");
            sendBroadcast(dIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu: optionsMenu");
        // The title colour comes as a hex string without '#', chosen by dynamicColor for the
        // current dark-mode state.
        int iconColor = Color.parseColor("#" + app.getAppStyle().getAppTitleColor().dynamicColor(isDarkModeOn()));
        // IPRecode devices get no menu items. Otherwise the account button takes priority and
        // settings is used only when account is off. Returning true shows the menu even when
        // nothing was inflated.
        if (!app.isIPRecode()) {
            if (showAccountButton) {
                getMenuInflater().inflate(R.menu.options_menu, menu);
                menu.findItem(R.id.btn_show_account).setIcon(new IconDrawable(this, FontAwesomeIcons.fa_user)
                        .color(iconColor).actionBarSize());
            } else if (showSettingsButton) {
                getMenuInflater().inflate(R.menu.options_settings, menu);
                MenuItem settingsItem = menu.findItem(R.id.btn_show_settings);
                if (settingsItem != null) {
                    settingsItem.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_cogs)
                            .color(iconColor).actionBarSize());
                }
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Forces onCreateOptionsMenu to run again, since the flags may have changed in another
        // screen.
        invalidateOptionsMenu();
        super.onResume();

        // Device types not listed here keep their window flags unchanged.
        switch (app.deviceType) {
            case NewlandNQuire:
                // hide status and navigation bars
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
                break;
            case CloverFlex3:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Mobile:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }

        switchStyle();          // in case we are returning after changing UI Mode
        setAppLabels();
        setButtonVisibility();
        app.setCanHandleScan(false);
        if (app.isIPRecode()) {
            // The first tick comes one second after resume, so the label keeps its layout text
            // until then.
            updateTimeRunnable = () -> {
                // Re-run after 1 second
                updateTime();
                handler.postDelayed(updateTimeRunnable, 1000);
            };
            // Start the initial runnable task by posting through the handler
            handler.postDelayed(updateTimeRunnable, 1000);
        }
        // Paired with onPause, which sets all three listeners back to null when this activity
        // leaves the foreground.
        app.setAutomaticLogoutListener(this);
        app.setAdminModeListener(this);
        app.setCurrentActivityListener(this);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(updateTimeRunnable);
        app.setAutomaticLogoutListener(null);
        app.setAdminModeListener(null);
        app.setCurrentActivityListener(null);
        // Dismisses any open spinner so the dialog is not left attached to a paused window.
        hideProgressSpinner();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Example: switching the system to night mode gives newMode true while currentUiModeDark
        // is false, so the colours are redrawn once and the flag is updated.
        boolean newMode = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (newMode != currentUiModeDark) {
            switchStyle();
            currentUiModeDark = newMode;
        }
    }

    /**
     * Looks views up by id, so it must run after the subclass layout is set. Missing views are
     * skipped through null checks.
     */
    public void initViews() {
        updateActionBarStyle();
        rootView = findViewById(R.id.layout_root);
        lblTime = findViewById(R.id.lbl_time);
        if (rootView != null) {
            updateStyle(rootView);
            // if not NewlandNQuire or CloverFlex3, hide header layout
            if (app.deviceType != DeviceType.NewlandNQuire && app.deviceType != DeviceType.CloverFlex3) {
                View header = findViewById(R.id.tvs_header);
                if (header != null) {
                    header.setVisibility(View.GONE);
                }
            }
        }
        // set up nav bar buttons on NewlandNQuire and CloverFlex3, hide them otherwise
        btnBack = findViewById(R.id.btn_back);
        btnContext = findViewById(R.id.btn_context);
        btnLeaveAdmin = findViewById(R.id.btn_leave_admin);
        btnCashierLogout = findViewById(R.id.btn_logout_cashier);
        if (app.deviceType == DeviceType.NewlandNQuire || app.deviceType == DeviceType.CloverFlex3) {
            int titleColor = Color.parseColor("#" + app.getAppStyle().getAppTitleColor().dynamicColor(isDarkModeOn()));
            if (btnBack != null) {
                IconDrawable btnIcon = new IconDrawable(this, FontAwesomeIcons.fa_chevron_left)
                        .color(titleColor);
                btnBack.setBackground(btnIcon);
                // Always finishes when tapped; whether the button can be tapped at all is decided
                // by its visibility in setButtonVisibility.
                btnBack.setOnClickListener(v -> finish());
            }
            if (btnContext != null) {
                btnContext.setOnClickListener(v -> contextButtonClicked());
            }
            if (btnLeaveAdmin != null) {
                IconDrawable btnIcon = new IconDrawable(this, FontAwesomeIcons.fa_unlock)
                        .color(titleColor);
                btnLeaveAdmin.setBackground(btnIcon);
                // Clearing both flags hides the context button too; setAdminMode(false) does the
                // same, and the button hides itself here directly.
                btnLeaveAdmin.setOnClickListener(v -> {
                    app.setAdminMode(false);
                    showAccountButton = false;
                    showSettingsButton = false;
                    setButtonVisibility();
                    btnLeaveAdmin.setVisibility(View.GONE);
                });
            }
            if (btnCashierLogout != null) {
                IconDrawable btnIcon = new IconDrawable(this, FontAwesomeIcons.fa_sign_out)
                        .color(titleColor);
                btnCashierLogout.setBackground(btnIcon);
                // Passes this activity as the StopShiftInterface, so stopShiftCompleted later
                // shows any message and refreshes the buttons.
                btnCashierLogout.setOnClickListener(v ->
                        app.stopShift(this));
            }
        } else {
            if (btnBack != null) {
                btnBack.setVisibility(View.GONE);
                btnContext.setVisibility(View.GONE);
                btnLeaveAdmin.setVisibility(View.GONE);
            }
        }
    }

    private void contextButtonClicked() {
        // The context button's icon follows the same rule in setButtonVisibility: a user icon in
        // admin mode, cogs otherwise.
        if (app.inAdminMode()) {
            gotoAccount();
        } else {
            gotoSettings();
        }
    }

    private void updateTime() {
        if (lblTime != null) {
            // 24-hour clock in the default locale, for example 14:05:09.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String currentTime = sdf.format(new Date());
            lblTime.setText(currentTime);
        }
    }

    private void setButtonVisibility() {
        // On other device types this does nothing; there the nav buttons stay as initViews left
        // them.
        if (Arrays.asList(DeviceType.NewlandNQuire, DeviceType.CloverFlex3).contains(app.deviceType)) {
            int titleColor = Color.parseColor("#" + app.getAppStyle().getAppTitleColor().dynamicColor(isDarkModeOn()));
            Log.d(TAG, "setButtonVisibility: canGoBack = " + canGoBack
                    + ", showSettings = " + showSettingsButton
                    + ", inAdminMode = " + app.inAdminMode());
            if (btnBack != null) {
                // INVISIBLE keeps the button's space in the header, while the cashier logout
                // button below uses GONE and collapses.
                btnBack.setVisibility(canGoBack ? View.VISIBLE : View.INVISIBLE);
            }
            if (btnLeaveAdmin != null) {
                btnLeaveAdmin.setVisibility(app.inAdminMode() ? View.VISIBLE : View.INVISIBLE);
            }
            if (btnContext != null) {
                IconDrawable btnIcon = app.inAdminMode() ?
                        new IconDrawable(this, FontAwesomeIcons.fa_user).color(titleColor)
                        : new IconDrawable(this, FontAwesomeIcons.fa_cogs).color(titleColor);
                btnContext.setBackground(btnIcon);
                // NewlandNQuire needs both admin mode and showSettingsButton; CloverFlex3 needs
                // only the flag. For example, with ShowSettings=true outside admin mode,
                // CloverFlex3 shows the cogs and NewlandNQuire hides them.
                if (app.deviceType == DeviceType.NewlandNQuire) {
                    btnContext.setVisibility(showSettingsButton && app.inAdminMode() ? View.VISIBLE : View.INVISIBLE);
                } else {
                    btnContext.setVisibility(showSettingsButton ? View.VISIBLE : View.INVISIBLE);
                }
            }
            if (btnCashierLogout != null) {
                btnCashierLogout.setVisibility(app.isCashierLoggedIn() ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void updateActionBarStyle() {
        // The same main colour fills both the action bar and the status bar.
        String background = app.getAppStyle().getMainColor().dynamicColor(isDarkModeOn());
        int color = Color.parseColor("#" + background);
        ColorDrawable colorDrawable = new ColorDrawable(color);

        // update the status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.parseColor("#" + background));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(colorDrawable);
            // Concatenating the current title goes through toString, which drops any earlier font
            // span, so repeated calls still yield a single colour wrapper.
            actionBar.setTitle(Html.fromHtml("<font color='#"
                    + app.getAppStyle().getAppTitleColor().dynamicColor(isDarkModeOn())
                    + "'>" + actionBar.getTitle() + "</font>"));
        }
    }

    /**
     * Redraws the root background as a top-left to bottom-right gradient with square corners, then
     * restyles every nested view.
     */
    public void switchStyle() {
        updateActionBarStyle();
        ViewGroup rootLayout = findViewById(R.id.layout_root);
        if (rootLayout != null) {
            int startColor = Color.parseColor("#" + app.getAppStyle().getGradientStart().dynamicColor(isDarkModeOn()));
            int endColor = Color.parseColor("#" + app.getAppStyle().getGradientEnd().dynamicColor(isDarkModeOn()));
            int[] colors = {startColor, endColor};
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
            gradient.setCornerRadius(0f);
            rootLayout.setBackground(gradient);
            updateStyle(rootLayout);
        }
    }

    /**
     * Walks the tree depth-first, applying style to every AppStyleInterface child and handing each
     * TVSButton this activity. The root view passed in is not styled itself.
     */
    public void updateStyle(ViewGroup rootLayout) {
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View v = rootLayout.getChildAt(i);
            if (v instanceof AppStyleInterface) {
                ((AppStyleInterface) v).updateStyle(app.getAppStyle(), isDarkModeOn());
            }
            if (v instanceof TVSButton) {
                ((TVSButton) v).setActivity(this);
            }
            if (v instanceof ViewGroup) {
                updateStyle((ViewGroup) v);
            }
        }
    }

    public void showProgressSpinner() {
        // A new dialog is built on every call. The transparent window background leaves only the
        // progress layout visible.
        spinner = new Dialog(this);
        spinner.setContentView(R.layout.progress_dialog_layout);
        Window window = spinner.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        spinner.show();
    }

    public void hideProgressSpinner() {
        if (spinner != null) {
            // Setting the field to null makes later calls, including the one in onPause, do
            // nothing.
            spinner.hide();
            spinner.dismiss();
            spinner = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item ids are checked in independent ifs, and super still runs for every item.
        if (item.getItemId() == R.id.btn_show_account) {
            gotoAccount();
        }
        if (item.getItemId() == R.id.btn_show_settings) {
            gotoSettings();
        }
        // In admin mode, logout only leaves admin mode. Otherwise logout() stops the shift, which
        // happens only on IPRecode devices.
        if (item.getItemId() == R.id.btn_logout) {
            if (app.inAdminMode()) {
                app.setAdminMode(false);
                setButtonVisibility();
            } else {
                logout();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void gotoAccount() {
        Intent intent = new Intent(this, AccountActivity.class);
        // Account is opened with ShowAccount false so it does not offer a button to itself.
        intent.putExtra("ShowAccount", false);
        startActivity(intent);
    }

    public void gotoSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("ShowAccount", false);
        intent.putExtra("ShowSettings", false);
        startActivity(intent);
    }

    public void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("CanGoBack", false);
        intent.putExtra("ShowSettings", true);
        intent.putExtra("ShowAccount", !app.isIPRecode());

        // If LoginActivity is already in the task, the activities above it are finished and the
        // existing instance gets this intent instead of a new one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void logout() {
        // A no-op on all other device types.
        if (app.isIPRecode()) {
            app.stopShift(this);
        }
    }

    public void showMessage(String title, String msg, MessageLevel level, Command okCommand, boolean biDirectional) {
        // The dialog fragment reports button taps back through the DialogListener methods below,
        // where okCommand is run on the positive button.
        TVSDialogFragment.display(getSupportFragmentManager(), title, msg, level, okCommand, biDirectional);
    }

    public void showMessage(String title, String msg, MessageLevel level, Command okCommand) {
        // The shorter overloads default to no command, biDirectional false and Warning level.
        showMessage(title, msg, level, okCommand, false);
    }

    public void showMessage(String title, String msg, MessageLevel level) {
        showMessage(title, msg, level, null, false);
    }

    public void showMessage(String title, String msg) {
        showMessage(title, msg, MessageLevel.Warning, null, false);
    }

    public void hideKeyboard() {
        Log.d(TAG, "hideKeyboard: ");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = getCurrentFocus();
        // With nothing focused, a fresh unattached View stands in for the call to
        // hideSoftInputFromWindow.
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean isDarkModeOn() {
        // Reads the live configuration on every call rather than the cached currentUiModeDark.
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public void readPinCode(PinMode pinMode, String message) {
        // make Pin 5 digits for Admin Mode
        Log.d(TAG, "readPinCode: ");
        this.pinMode = pinMode;
        Intent intent = new Intent(this, PinActivity.class);
        // The expected length is passed to PinActivity as the PinLength extra.
        intent.putExtra("PinLength", pinMode == PinMode.AdminPin ? 5 : 4);
        intent.putExtra("PinMessage", message);
        pinListener.launch(intent);
    }

    private void pinEntered(int resultCode, Intent data) {
        Log.d(TAG, "pinEntered: resultCode = " + resultCode);
        // Cancelled or other results are ignored, and so is a missing pin extra.
        if (resultCode == RESULT_OK) {
            String pin = data.getStringExtra("EnteredPin");
            if (pin == null) return;
            switch (pinMode) {
                case AdminPin:
                    // The entered PIN is compared with the admin_pin string resource; a mismatch
                    // does nothing and shows nothing.
                    if (pin.equals(getString(R.string.admin_pin))) {
                        setAdminMode(true);
                    }
                    break;
                case CashierPin:
                    // Cashier PINs are handed unchecked to the cashierPinEntered hook.
                    cashierPinEntered(pin);
                    break;
            }
        }
    }

    /**
     * Called on every onResume; subclasses fill in their screen text here.
     */
    public void setAppLabels() {
        //subclass
    }

    public void cashierPinEntered(String pin) {
        //subclass override
    }

    public void setAdminMode(boolean on) {
        if (on) {
            // Admin mode starts only when the user confirms the dialog. The lambda runs as the
            // okCommand in onDialogPositiveButtonClicked, so until then app.inAdminMode() is
            // unchanged.
            showMessage("Administrator", "Entering Admin Mode", MessageLevel.Info, () -> {
                app.setAdminMode(true);
                showAccountButton = false;
                showSettingsButton = true;
                setButtonVisibility();
            }, true);
        } else {
            // Turning admin mode off takes effect at once, with no confirmation.
            app.setAdminMode(false);
            showAccountButton = false;
            showSettingsButton = false;
            setButtonVisibility();
        }
    }

    @Override
    public void stopShiftCompleted(StopShiftModel stopShift, String message) {
        // A message is shown only when it is non-empty. The buttons are refreshed in every case,
        // so the cashier logout button follows app.isCashierLoggedIn().
        if (message != null && !message.isEmpty()) {
            showMessage("Stop Shift", message, MessageLevel.Warning);
        } else {
            Log.d(TAG, "StopShiftCompleted: no message");
        }
        setButtonVisibility();
    }

    @Override
    public void onDialogPositiveButtonClicked(TVSDialogFragment dialog, Command okCommand) {
        Log.d(TAG, "onDialogPositiveButtonClicked: ");
        if (okCommand != null) {
            okCommand.execute();
        }
    }

    @Override
    public void onDialogNegativeButtonClicked(TVSDialogFragment dialog) {
        Log.d(TAG, "onDialogNegativeButtonClicked: ");
    }

    @Override
    public void cashierLoggedInChanged() {
        setButtonVisibility();
    }

    @Override
    public void adminModeChanged() {
        // Any screen other than MainActivity returns to MainActivity when admin mode turns off,
        // clearing the activities above it; MainActivity itself stays where it is.
        if (!(this instanceof MainActivity)) {
            if (!app.inAdminMode()) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("ShowAccount", !app.isIPRecode());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public void sendGotoLogin() {
        gotoLogin();
    }

    @Override
    public void sendOutOfOrder() {
        startActivity(new Intent(getApplicationContext(), OutOfOrderActivity.class));
    }

    @Override
    public void sendGotoMain(String barcode, BarcodeType barcodeFormat) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("Barcode", barcode);
        // The format is sent as its getValue() result rather than as the enum, alongside the raw
        // barcode text.
        intent.putExtra("BarcodeFormat", barcodeFormat.getValue());
        intent.putExtra("ShowAccount", !app.isIPRecode());
        startActivity(intent);
    }

}
