/*
 * Shows a username and password form, checks that both fields are filled, and asks the app for a
 * token, with the result arriving in tokenReceived. On success the tokens are stored. The IPRecode
 * variant ends any shift and opens the main screen at once. Every other variant chains user info,
 * then saving the user, then opening a shift, before it opens the main screen. The login button is
 * disabled while a request is pending and is enabled again on a validation failure or when the
 * token callback returns. On IPRecode builds, three touch views carry an admin gesture that is
 * re-armed on every resume.
 */
package com.alvara.ticketvalidation.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.classes.DetectAdminGestureListener;
import com.alvara.ticketvalidation.classes.TVSActivity;
import com.alvara.ticketvalidation.classes.TVSButton;
import com.alvara.ticketvalidation.classes.TVSTextInputEditText;
import com.alvara.ticketvalidation.classes.TVSTextInputLayout;
import com.alvara.ticketvalidation.classes.TVSTouchView;
import com.alvara.ticketvalidation.enums.MessageLevel;
import com.alvara.ticketvalidation.interfaces.TokenReceivedInterface;
import com.alvara.ticketvalidation.models.ErrorModel;
import com.alvara.ticketvalidation.models.StartShiftModel;
import com.alvara.ticketvalidation.models.TokenModel;
import com.alvara.ticketvalidation.models.UserInfoModel;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class BaseLoginActivity extends TVSActivity implements TokenReceivedInterface
{
    private static final String TAG = "LOGIN_ACTIVITY";

    TVSButton loginButton;

    TVSTextInputLayout tilUsername, tilPassword;
    TVSTextInputEditText edtUsername, edtPassword;

    /**
     * These three views are assigned at the end of initViews. setAdminGesture uses them from
     * onResume, which always runs after onCreate.
     */
    TVSTouchView vwLeft, vwMid, vwRight;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate: ");
        // The menu flags are set before super.onCreate and again in onResume. onResume then calls
        // invalidateOptionsMenu so the menu is rebuilt with them.
        showAccountButton = false;
        showSettingsButton = true;

        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    protected void onResume()
    {
        showSettingsButton = true;
        showAccountButton = false;
        invalidateOptionsMenu();

        super.onResume();
        if (tilUsername != null)
            tilUsername.requestFocus();

        // Re-evaluated on every resume so a change into or out of admin mode takes effect when
        // this screen returns.
        setAdminGesture();
    }

    private void setAdminGesture()
    {
        // Only IPRecode builds use the admin gesture; other builds leave the touch views without
        // listeners.
        if (!app.isIPRecode())
            return;

        // In admin mode the listener on vwLeft is removed. Otherwise a new
        // DetectAdminGestureListener is created over all three views and handed this activity.
        if (app.inAdminMode())
            vwLeft.setOnTouchListener(null);
        else
        {
            new DetectAdminGestureListener(vwLeft, vwMid, vwRight, true)
                    .setActivity(this);
        }
    }

    @Override
    protected void onStop()
    {
        // Both fields are emptied whenever the screen stops, so entered credentials are gone when
        // it is shown again.
        edtUsername.setText("");
        edtPassword.setText("");

        super.onStop();
    }

    @Override
    public void initViews()
    {
        // The layout must be set first so that super.initViews and the findViewById calls below
        // find these views.
        setContentView(R.layout.activity_login);
        super.initViews();

        loginButton = findViewById(R.id.btnLogin);
        setLoginButtonClick();

        tilUsername = findViewById(R.id.input_layout_username);
        tilPassword = findViewById(R.id.input_layout_password);

        edtUsername = findViewById(R.id.input_username);
        edtPassword = findViewById(R.id.input_password);

        // The style returns a hex colour without the leading '#', with a variant picked by
        // isDarkModeOn(). Color.parseColor needs the prefix.
        int iconColor = Color.parseColor("#" + app.getAppStyle().getMainColor().dynamicColor(isDarkModeOn()));

        tilUsername.setStartIconDrawable(new IconDrawable(this, FontAwesomeIcons.fa_user)
                .color(iconColor)
                .sizeDp(20));

        tilUsername.setEndIconDrawable(new IconDrawable(this, FontAwesomeIcons.fa_trash_o)
                .color(iconColor)
                .sizeDp(16));

        tilPassword.setStartIconDrawable(new IconDrawable(this, FontAwesomeIcons.fa_lock)
                .color(iconColor)
                .sizeDp(20));

        // Posted so that it runs after the first layout pass. Before that pass
        // tilPassword.getHeight() is still 0.
        rootView.post(this::setHeights);

        edtUsername.requestFocus();

        vwLeft = findViewById(R.id.vw_bot_left);
        vwMid = findViewById(R.id.vw_top_mid);
        vwRight = findViewById(R.id.vw_bot_right);
    }

    void setLoginButtonClick()
    {
        // The button is disabled before the request so a second tap cannot send another one.
        // getToken or tokenReceived enables it again.
        loginButton.setOnClickListener(view ->
        {
            hideKeyboard();
            loginButton.setEnabled(false);
            getToken();
        });
    }

    private void setHeights()
    {
        // Gives the username field the same height as the password field.
        ViewGroup.LayoutParams lp = tilUsername.getLayoutParams();
        lp.height = tilPassword.getHeight();
        tilUsername.setLayoutParams(lp);
    }

    @Override
    public void setAppLabels()
    {
        if (loginButton != null)
            loginButton.setText("{fa-sign-in}  " + app.getAppLabel("Login"));

        tilUsername.setHint(app.getAppLabel("Username"));
        tilPassword.setHint(app.getAppLabel("Password"));
    }

    public void getToken()
    {
        // Both fields are checked before returning, so both empty-field errors can show at once.
        // setError("") clears an error left from an earlier attempt.
        String username = edtUsername.getInputText();
        String password = edtPassword.getInputText();

        boolean canLogin = true;
        if (username.isEmpty())
        {
            tilUsername.setError(app.getAppLabel("UsernameEmpty"));
            canLogin = false;
        }
        else tilUsername.setError("");

        if (password.isEmpty())
        {
            tilPassword.setError(app.getAppLabel("PasswordEmpty"));
            canLogin = false;
        }
        else tilPassword.setError("");

        if (canLogin)
            login(username, password);
        else
        {
            // Validation failed and no request was sent, so the button has to be re-enabled here.
            loginButton.setEnabled(true);
        }
    }

    void login(String username, String password)
    {
        // LoginActivity overrides this method. This default passes this activity as the
        // TokenReceivedInterface, so the reply comes back through tokenReceived.
        app.getToken(this, username, password);
    }

    @Override
    public void tokenReceived(TokenModel model, ErrorModel errorModel)
    {
        // The callback has three outcomes: neither a model nor an error gives a generic message,
        // an error shows its text, and otherwise the login proceeds.
        if (model == null && errorModel == null)
            showMessage("Error", "Something went wrong");
        else if (errorModel != null)
            showMessage("Login Error", errorModel.getErrorMessage(), MessageLevel.Error);
        else
        {
            app.login(model.getAccessToken(), model.getRefreshToken());

            // IPRecode calls stopShift(null) and opens the main screen directly. The other path
            // opens the main screen only after the user-info and shift callbacks.
            if (app.isIPRecode())
            {
                app.stopShift(null);
                gotoMain();
            }
            else
            {
                app.setAccessToken(model.getAccessToken());

                // First check user info
                app.getUserInfo((UserInfoModel m, String err) -> {
                    // Success is recognised by an empty string, so the callback must pass ""
                    // rather than null. On failure the message's dismiss callback still opens the
                    // main screen.
                    if (!err.isEmpty())
                        showMessage("User Info Error", err, MessageLevel.Error, this::gotoMain);
                    else
                    {
                        app.saveActiveUser(m);

                        // Then open a shift
                        app.startShift((StartShiftModel startModel, String startError) ->
                        {
                            // A failed shift start is reported, but gotoMain still runs once the
                            // message is dismissed.
                            if (!startError.isEmpty())
                                showMessage("Login Error", startError, MessageLevel.Error, this::gotoMain);
                            else
                                gotoMain();
                        });
                    }
                });
            }
        }

        // Runs as soon as the callbacks above are dispatched, before the user-info or shift
        // replies arrive.
        loginButton.setEnabled(true);
    }

    void gotoMain()
    {
        Intent intent = new Intent(this, MainActivity.class);
        // ShowAccount is true for every variant except IPRecode.
        intent.putExtra("ShowAccount", !app.isIPRecode());
        startActivity(new Intent(intent));
    }

    @Override
    public void gotoAccount()
    {
        // The account action on this screen opens settings, with ShowAccount false.
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("ShowAccount", false);
        startActivity(intent);
    }
}
