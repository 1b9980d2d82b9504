/*
 * Collects a four- or five-digit PIN through a chain of single-character digit views and returns
 * it to the calling activity. onCreate reads the length and prompt from the intent extras,
 * initViews links each digit view to its neighbours and registers this activity as their listener,
 * and the digit views report back through pinAltered and enterPinComplete. Each interaction
 * restarts a shared Handler timer, and if it fires the activity finishes without setting a result.
 * A confirmed entry returns the joined digits under "EnteredPin" with RESULT_OK, while cancel
 * returns RESULT_CANCELED.
 */
package com.alvara.ticketvalidation.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.classes.Constants;
import com.alvara.ticketvalidation.classes.TVSActivity;
import com.alvara.ticketvalidation.classes.TVSButton;
import com.alvara.ticketvalidation.classes.TVSPinDigitView;
import com.alvara.ticketvalidation.classes.TVSTextView;
import com.alvara.ticketvalidation.interfaces.PinEnterInterface;

public class PinActivity extends TVSActivity implements PinEnterInterface {

    private static final String TAG = "PIN_ACTIVITY";

    private TVSTextView tvEnterPin;
    private TVSPinDigitView tvDigit1;
    private TVSPinDigitView tvDigit2;
    private TVSPinDigitView tvDigit3;
    private TVSPinDigitView tvDigit4;
    private TVSPinDigitView tvDigit5;
    private TVSButton btnCancel, btnClear;

    private int pinLength = 5;
    private String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extras and showSettingsButton are set before super.onCreate so they are already in
        // place when the base class's creation code runs; the launching intent must carry an
        // extras bundle.
        Bundle INTENT_EXTRAS = getIntent().getExtras();
        // Only the value 4 changes the layout; any other value, such as 6, still gives five digit
        // views.
        this.pinLength = INTENT_EXTRAS.getInt("PinLength", 5);
        this.message = INTENT_EXTRAS.getString("PinMessage", "");

        this.showSettingsButton = false;

        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate: ");

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The runnable is created before the first reset so the handler always posts a real
        // callback, and onPause removes it so the timer cannot finish the activity while it is
        // paused.
        automaticDismissRunnable = this::automaticDismiss;
        resetAutoDismissTimeout();
    }

    @Override
    protected void onPause() {

        if (handler!=null)
            handler.removeCallbacks(automaticDismissRunnable);

        super.onPause();
    }

    @Override
    public void initViews() {
        // The layout must be set before super.initViews and the findViewById calls, since every
        // view is looked up in it.
        setContentView(R.layout.activity_pin);
        super.initViews();

        tvEnterPin = findViewById(R.id.tv_enter_pin);
        tvDigit1 = findViewById(R.id.tv_digit_1);
        tvDigit2 = findViewById(R.id.tv_digit_2);
        tvDigit3 = findViewById(R.id.tv_digit_3);
        tvDigit4 = findViewById(R.id.tv_digit_4);
        tvDigit5 = findViewById(R.id.tv_digit_5);

        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(view -> cancelClicked());

        btnClear = findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(view -> clearPin());

        // Each digit view gets its previous and next neighbour, forming a chain in both
        // directions, and the last visible digit is given null as its next digit.
        tvDigit1.setNextDigit(tvDigit2);
        tvDigit1.setPinListener(this);

        tvDigit2.setPreviousDigit(tvDigit1);
        tvDigit2.setNextDigit(tvDigit3);
        tvDigit2.setPinListener(this);

        tvDigit3.setPreviousDigit(tvDigit2);
        tvDigit3.setNextDigit(tvDigit4);
        tvDigit3.setPinListener(this);

        tvDigit4.setPreviousDigit(tvDigit3);
        // With pinLength 4 the fifth view is hidden and the chain ends at digit 4, so that view
        // never joins the chain.
        if (this.pinLength == 4) {
            tvDigit4.setPinListener(this);
            tvDigit5.setVisibility(View.GONE);
            tvDigit4.setNextDigit(null);
        } else {
            tvDigit4.setNextDigit(tvDigit5);
            tvDigit4.setPinListener(this);
            tvDigit5.setPreviousDigit(tvDigit4);
            tvDigit5.setPinListener(this);
            tvDigit5.setNextDigit(null);
        }

        // Showing the soft keyboard is posted 100 ms later instead of being called directly after
        // the layout is inflated.
        tvDigit1.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(tvDigit1, InputMethodManager.SHOW_IMPLICIT);
        }, 100);
    }

    @Override
    public void setAppLabels() {
        super.setAppLabels();

        if (tvEnterPin!=null)
        {
            // A non-empty PinMessage extra replaces the default EnterPin label.
            if (this.message.isEmpty())
                tvEnterPin.setText(app.getAppLabel("EnterPin"));
            else
                tvEnterPin.setText(this.message);
        }

        if (btnCancel!=null)
            btnCancel.setText(app.getAppLabel("ButtonCancelTitle"));

        if (btnClear!=null)
            btnClear.setText(app.getAppLabel("ButtonClearTitle"));
    }

    @Override
    public void updateStyle(ViewGroup parentView) {

        super.updateStyle(parentView);

        if (tvEnterPin!=null)
        {
            // The style colour is stored without a leading hash, so "#" is added before parsing,
            // and dynamicColor picks the light or dark variant.
            int titleColor = Color.parseColor("#" + app.getAppStyle().getAppTitleColor().dynamicColor(this.isDarkModeOn()));
            tvEnterPin.setTextColor(titleColor);
        }
    }

    private void cancelClicked()
    {
        resetAutoDismissTimeout();
        pinEntered(false);
    }

    private void clearPin()
    {
        resetAutoDismissTimeout();

        if (tvDigit5!=null)
            tvDigit5.setText("");

        if (tvDigit4!=null)
            tvDigit4.setText("");

        if (tvDigit3!=null)
            tvDigit3.setText("");

        if (tvDigit2!=null)
            tvDigit2.setText("");

        // Digit 1 takes focus after clearing so typing starts again at the first digit.
        if (tvDigit1!=null)
        {
            tvDigit1.setText("");
            tvDigit1.requestFocus();
        }
    }

    private void pinEntered(boolean success)
    {
        hideKeyboard();

        if (success) {
            String scannedPin = "";
            // Only the first character of each field is appended, and empty fields add nothing;
            // for example "1", "2", "", "4" and an empty fifth view give "124".
            scannedPin = addCharToString(tvDigit1.getText(), scannedPin);
            scannedPin = addCharToString(tvDigit2.getText(), scannedPin);
            scannedPin = addCharToString(tvDigit3.getText(), scannedPin);
            scannedPin = addCharToString(tvDigit4.getText(), scannedPin);
            scannedPin = addCharToString(tvDigit5.getText(), scannedPin);

            Log.d(TAG, "pinEntered");

            Intent RETURN = new Intent();
            RETURN.putExtra("EnteredPin", scannedPin);
            setResult(Activity.RESULT_OK, RETURN);
        }
        else
            setResult(Activity.RESULT_CANCELED);

        Log.d(TAG, "pinEntered: calling finish");
        finish();
    }

    /**
     * Treats a null outString as empty and appends at most one character.
     */
    private String addCharToString(Editable text, String outString)
    {
        if (outString==null)
            outString = "";

        if (text!=null && text.length()>0) {
            outString += text.charAt(0);
        }

        return outString;
    }

    @Override
    public void enterPinComplete(boolean success) {

        hideKeyboard();
        pinEntered(success);
    }

    @Override
    public void pinAltered() {
        resetAutoDismissTimeout();
    }

    /**
     * A Handler built with no arguments uses the Looper of the thread that constructs the
     * activity, so the dismissal runs on that thread.
     */
    Handler handler = new Handler();
    Runnable automaticDismissRunnable;
    private void automaticDismiss()
    {
        // finish is called with no setResult, so the caller gets the default RESULT_CANCELED with
        // no data.
        handler.removeCallbacks(automaticDismissRunnable);
        finish();
    }

    private void resetAutoDismissTimeout()
    {
        Log.d(TAG, "resetAutoDismissTimeout: ");
        // The pending callback is removed before posting, so only one dismissal is queued at a
        // time; the timeout constant is in seconds and is multiplied by 1000 for postDelayed.
        handler.removeCallbacks(automaticDismissRunnable);
        handler.postDelayed(automaticDismissRunnable, Constants.INACTIVITY_TIMEOUT_SECONDS * 1000);
    }

}
