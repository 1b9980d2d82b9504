/*
 * Entry screen where a ticket code is typed, scanned, or passed in through the launching intent,
 * then sent to the application object for validation. The result opens ValidationActivity. In
 * IPRecode mode, typing goes through the on-screen TVSKeyboard, which is wired to the field by an
 * InputConnection. Otherwise the system keyboard is used, with an input filter. Each doContinue
 * overload shows the spinner, disables Continue and hands a callback to the app; every callback
 * ends in checkValidationModel. When a cashier PIN is required, checkValidationModel stores the
 * identification, and cashierPinEntered later repeats the request with it.
 */
package com.alvara.ticketvalidation.activities;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.classes.Constants;
import com.alvara.ticketvalidation.classes.DetectAdminGestureListener;
import com.alvara.ticketvalidation.classes.IPRecodeApplication;
import com.alvara.ticketvalidation.classes.TVSActivity;
import com.alvara.ticketvalidation.classes.TVSButton;
import com.alvara.ticketvalidation.classes.TVSKeyboard;
import com.alvara.ticketvalidation.classes.TVSLabel;
import com.alvara.ticketvalidation.classes.TVSTextInputEditText;
import com.alvara.ticketvalidation.classes.TVSTextInputLayout;
import com.alvara.ticketvalidation.classes.TVSTouchView;
import com.alvara.ticketvalidation.classes.TestUtils;
import com.alvara.ticketvalidation.classes.Utils;
import com.alvara.ticketvalidation.enums.BarcodeType;
import com.alvara.ticketvalidation.enums.MessageLevel;
import com.alvara.ticketvalidation.enums.PinMode;
import com.alvara.ticketvalidation.enums.RequestResultType;
import com.alvara.ticketvalidation.enums.ScanType;
import com.alvara.ticketvalidation.enums.ValidationType;
import com.alvara.ticketvalidation.interfaces.TVSKeyboardInterface;
import com.alvara.ticketvalidation.models.ValidationModel;
import com.alvara.ticketvalidation.objects.IPPBarcodeObject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.Objects;

public class MainActivity extends TVSActivity implements TVSKeyboardInterface {

    private static final String TAG = "MainActivity";

    /**
     * Registered as a field initializer so registration happens before the activity reaches
     * STARTED, which the AndroidX result API requires. Results from ScanActivity come back through
     * ticketScanned.
     */
    ActivityResultLauncher<Intent> ticketScannedLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> ticketScanned(result.getResultCode(), result.getData())
    );

    TVSTextInputLayout tilCard;
    TVSTextInputEditText txtCard;
    TVSLabel lblScanHere;
    TVSButton btnContinue, btnScan;
    TVSKeyboard keyboard;
    TVSTouchView vwLeft, vwMid, vwRight;

    /**
     * barCode and identificationType carry the pending identification from the PIN prompt to
     * cashierPinEntered. enterPinCounter counts prompts in the current PIN cycle and is reset to 0
     * on a non-PIN result or when the limit is exceeded.
     */
    private String barCode = "";
    private Integer identificationType;
    private int enterPinCounter = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Also set again in onResume, so scans are handled whenever this screen is in front.
        app.setCanHandleScan(true);
        initViews();

        // The test extras only prepare settings or login. A non-empty Barcode extra starts a
        // barcode validation straight away, with its format taken from BarcodeFormat (0 when
        // absent).
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("FillSettings")) {
                TestUtils.fillAppSettings();
            }
            if (extras.getBoolean("TestLogin")) {
                TestUtils.login(app);
            }
            if (extras.getBoolean("TestIpRecode")) {
                TestUtils.testIpRecode((IPRecodeApplication) getApplication());
            }
            String barcode = extras.getString("Barcode", "");
            if (!barcode.isEmpty()) {
                int barcodeType = extras.getInt("BarcodeFormat", 0);
                doContinue(barcode, BarcodeType.fromValue(barcodeType));
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-inflates the layout and re-binds all view fields before the new barcode is handled.
        initViews();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String barcode = extras.getString("Barcode", "");
            if (!barcode.isEmpty()) {
                // Only the Barcode part of the converted object is validated, and always as
                // Code128; an empty Barcode part is ignored.
                IPPBarcodeObject ippCode = Utils.convertToIPPBarcodeObject(barcode);
                Log.d(TAG, "onNewIntent: barcode: " + ippCode.Barcode);
                if(!ippCode.Barcode.isEmpty()) {
                    doContinue(ippCode.Barcode, BarcodeType.Code128);
                }
            }
        }

    }

    @Override
    public void initViews() {
        // The layout is set first so the findViewById calls that follow resolve against it.
        setContentView(R.layout.activity_main);
        super.initViews();

        keyboard = findViewById(R.id.keyboard);
        if (keyboard != null) {
            // INVISIBLE keeps the keyboard's layout space in IPRecode mode, where it is opened by
            // touching the field; GONE removes it otherwise.
            keyboard.setVisibility(app.isIPRecode() ? View.INVISIBLE : View.GONE);
        }

        tilCard = findViewById(R.id.til_card);
        txtCard = (TVSTextInputEditText) tilCard.getEditText();

        lblScanHere = findViewById(R.id.lbl_scan_ticket);

        // The style colour is a hex string without '#', resolved for dark or light mode, and is
        // used to tint the trash end icon.
        int color = Color.parseColor("#" + app.getAppStyle().getMainColor().dynamicColor(isDarkModeOn()));
        tilCard.setEndIconDrawable(new IconDrawable(this, FontAwesomeIcons.fa_trash_o).color(color).sizeDp(16));

        btnContinue = findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(view -> doContinue(txtCard.getInputText()));
        // Must run after btnContinue is assigned, because the text watcher added in initKeyboard
        // changes its visibility.
        initKeyboard();

        btnScan = findViewById(R.id.btn_scan_ticket);
        btnScan.setOnClickListener(view -> scanTicket());
        // In IPRecode mode the camera button gives way to the pulsing "scan here" label.
        btnScan.setVisibility(app.isIPRecode() ? View.INVISIBLE : View.VISIBLE);

        if (lblScanHere != null) {
            lblScanHere.setVisibility(app.isIPRecode() ? View.VISIBLE : View.INVISIBLE);
            if (app.isIPRecode()) {
                // Scaling to 1.2 for 1000 ms in REVERSE mode with infinite repeats makes the label
                // pulse 1.0 → 1.2 → 1.0 until the view is replaced.
                PropertyValuesHolder pvsX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
                PropertyValuesHolder pvsY = PropertyValuesHolder.ofFloat("scaleY", 1.2f);
                ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(lblScanHere, pvsX, pvsY);

                anim.setDuration(1000);
                anim.setRepeatCount(ObjectAnimator.INFINITE);
                anim.setRepeatMode(ObjectAnimator.REVERSE);
                anim.start();
            }
        }

        // These touch zones are used by setAdminGesture.
        vwLeft = findViewById(R.id.vw_bot_left);
        vwMid = findViewById(R.id.vw_top_mid);
        vwRight = findViewById(R.id.vw_bot_right);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initKeyboard() {

        txtCard.setTextIsSelectable(true);
        txtCard.setSelectAllOnFocus(false);
        // In IPRecode mode the system soft keyboard is suppressed, and the custom keyboard writes
        // into the field through an InputConnection created from it. Registering this activity as
        // listener lets the keyboard call back into it.
        if (app.isIPRecode()) {
            txtCard.setInputType(InputType.TYPE_CLASS_TEXT);

            // setShowSoftInputOnFocus exists only from API 21.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                txtCard.setShowSoftInputOnFocus(false);
            }

            InputConnection inputConnection = txtCard.onCreateInputConnection(new EditorInfo());
            keyboard.setInputConnection(inputConnection);
            keyboard.setParent(rootView);
            keyboard.setListener(this);
            keyboard.setApp(app);
        } else {
            // The visible-password variation together with no-suggestions stops the IME from
            // autocorrecting, and caps-characters requests upper case.
            txtCard.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            // The new filter is appended to the existing filters, so any length limit from the
            // layout stays in force.
            InputFilter[] filters = txtCard.getFilters();
            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, filters.length);
            // Each inserted chunk is either uppercased or dropped whole: "ab1" becomes "AB1",
            // while "a b" and "A-1" both become "". Deletions pass, because an empty source
            // matches and maps to "".
            newFilters[filters.length] = (source, sourceStart, sourceEnd, destination, destinationStart, destinationEnd) -> {

                if (source.toString().contains(" ")) {
                    return "";
                }
                if (source.toString().matches("[a-zA-Z\\d]*")) {
                    return source.toString().toUpperCase();
                }
                else {
                    // Any other character is rejected
                    return "";
                }
            };
            txtCard.setFilters(newFilters);
            txtCard.setImeOptions(EditorInfo.IME_ACTION_GO);

            // The IME Go action submits the field as a manual validation.
            txtCard.setOnEditorActionListener((v, actionId, event) -> {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_GO) {
                    doContinue(txtCard.getInputText());
                    handled = true;
                }

                return handled;
            });
        }

        // The Enter key submits only non-empty text; returning true consumes the key so the field
        // does not process it.
        txtCard.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                String txt = txtCard.getInputText();
                if (!txt.isEmpty()) {
                    doContinue(txt);
                    return true;
                }
            }
            return false;
        });

        txtCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Continue and the custom keyboard's Enter are enabled only while the field holds
                // text.
                btnContinue.setVisibility(charSequence.toString().isEmpty() ? View.INVISIBLE : View.VISIBLE);
                if (keyboard != null && TVSActivity.app.isIPRecode()) {
                    keyboard.setButtonEnterEnabled(!charSequence.toString().isEmpty());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Touching the field opens the custom keyboard if it is hidden and hides the scan label.
        // Returning false lets the field still handle the touch itself.
        txtCard.setOnTouchListener((view, motionEvent) -> {
            view.performClick();
            if (keyboard != null && app.isIPRecode() && keyboard.getVisibility() != View.VISIBLE) {
                keyboard.toggle(true);
                keyboard.setButtonEnterEnabled(!txtCard.isEmpty());
            }
            if (lblScanHere != null) {
                lblScanHere.setVisibility(View.INVISIBLE);
            }
            return false;
        });
    }

    /**
     * Manual path: validates typed text with ValidationType.Manual. A 401 leads to login after the
     * message; other errors pass a callback to showMessage that re-enables Continue.
     */
    private void doContinue(String barcode) {
        hideKeyboard();

        showProgressSpinner();
        btnContinue.setEnabled(false);

        app.getValidations((resultModel, errorModel) -> {
            hideProgressSpinner();
            if (errorModel == null) {
                //Success
                checkValidationModel(resultModel);
            } else {
                if (errorModel.getCode() == 401) {
                    showMessage(errorModel.getTitle(), errorModel.getMessage(), errorModel.getLevel(), this::gotoLogin);
                } else {
                    showMessage(errorModel.getTitle(), errorModel.getMessage(), errorModel.getLevel(), () -> btnContinue.setEnabled(true));
                }
            }
        }, barcode, ValidationType.Manual);
    }

    /**
     * Barcode path, used for intent and camera input: calls getValidationsForBarcode with the
     * detected type. The error handling matches the manual path.
     */
    private void doContinue(String barcode, BarcodeType barcodeType) {
        hideKeyboard();

        showProgressSpinner();
        btnContinue.setEnabled(false);

        app.getValidationsForBarcode((resultModel, errorModel) -> {
            hideProgressSpinner();
            if (errorModel == null) {
                checkValidationModel(resultModel);
            } else {
                if (errorModel.getCode() == 401) {
                    showMessage(errorModel.getTitle(), errorModel.getMessage(), errorModel.getLevel(), this::gotoLogin);
                } else {
                    showMessage(errorModel.getTitle(), errorModel.getMessage(), errorModel.getLevel(), () -> btnContinue.setEnabled(true));
                }
            }
        }, barcode, barcodeType);
    }

    /**
     * PIN retry: resends the stored identification with its type converted via
     * ValidationType.fromValue, plus the PIN. The keyboard is not hidden here.
     */
    private void doContinue(String barcode, Integer identificationType, Integer pinCode) {
        showProgressSpinner();
        btnContinue.setEnabled(false);

        app.getValidations((resultModel, errorModel) -> {
            hideProgressSpinner();
            if (errorModel == null) {
                checkValidationModel(resultModel);
            } else {
                if (errorModel.getCode() == 401) {
                    showMessage(errorModel.getTitle(), errorModel.getMessage(), errorModel.getLevel(), this::gotoLogin);
                } else {
                    showMessage(errorModel.getTitle(), errorModel.getMessage(), errorModel.getLevel(), () -> btnContinue.setEnabled(true));
                }
            }
        }, barcode, ValidationType.fromValue(identificationType), pinCode);
    }

    @Override
    public void hideKeyboard() {
        if (app.isIPRecode()) {
            if (keyboard != null) {
                keyboard.toggle(false);
            }
        } else {
            super.hideKeyboard();
        }
    }

    @Override
    public void setAppLabels() {
        super.setAppLabels();
        if (tilCard != null) {
            tilCard.setHint(app.getAppLabel("LicensePlateTitle"));
            tilCard.setPlaceholderText(app.getAppLabel("LicensePlatePlaceholder"));
            Objects.requireNonNull(tilCard.getEditText()).setImeActionLabel(app.getAppLabel("ButtonContinueTitle"), EditorInfo.IME_ACTION_DONE);
        }

        if (btnContinue != null) {
            String label = app.getAppLabel("ButtonContinueTitle");
            btnContinue.setText(label);
        }

        if (btnScan != null) {
            // An Iconify-style "{fa-camera}" token is placed before the localized label.
            String label = "{fa-camera}  " + app.getAppLabel("ScanTicket");
            btnScan.setText(label);
        }

        if (keyboard != null) {
            keyboard.setAppLabels();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        app.setCanHandleScan(true);

        if (!app.isLoggedIn()) {
            gotoLogin();
        }

        if(txtCard != null) {
            if (txtCard.getText() != null) {
                btnContinue.setVisibility(txtCard.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
            } else {
                btnContinue.setVisibility(View.GONE);
            }
        }
        if (btnContinue != null) btnContinue.setEnabled(true);
        if (btnScan != null) btnScan.setEnabled(true);

        hideProgressSpinner();

        if (txtCard != null) txtCard.requestFocus();

        if (lblScanHere != null) lblScanHere.setText(app.getAppLabel("ScanHereTitle"));

        setAdminGesture();

    }

    /**
     * Only acts in IPRecode mode. Admin mode clears vwLeft's touch listener; otherwise a
     * DetectAdminGestureListener spanning the three zones is attached.
     */
    private void setAdminGesture() {
        if (app.isIPRecode()) {
            if (app.inAdminMode()) {
                vwLeft.setOnTouchListener(null);
            }
            else {
                (new DetectAdminGestureListener(vwLeft, vwMid, vwRight, true)).setActivity(this);
            }
        }
    }

    @Override
    public void cashierPinEntered(String pinCode) {
        doContinue(barCode, identificationType, Integer.parseInt(pinCode));
    }

    private void gotoValidations(ValidationModel validationModel) {
        // Clearing the field after starting ValidationActivity means the screen shows an empty
        // field on return.
        Intent intent = new Intent(this, ValidationActivity.class);
        intent.putExtra("ValidationModel", validationModel);
        intent.putExtra("CanGoBack", true);
        intent.putExtra("ShowSettings", false);
        intent.putExtra("ShowAccount", !app.isIPRecode());
        startActivity(intent);
        txtCard.setText("");
    }

    /**
     * A null result is ignored, and Continue is not re-enabled here.
     */
    private void checkValidationModel(ValidationModel result) {
        if (result == null) {
            return;
        }

        // Example with MAX_PIN_TRIES set to N: prompts 1 to N are shown, the first without an
        // error line and later ones with WrongPinEntered. On the N+1-th PIN-required result a
        // warning is shown and the cycle resets.
        if (RequestResultType.fromValue(result.getResult()) == RequestResultType.CashierLoginError && result.isPinRequired()) {
            //Request pinCode and repeat request
            Log.d(TAG, "checkValidationModel: pin required, counter = " + enterPinCounter);
            barCode = result.getIdentification();
            identificationType = result.getIdentificationType();

            enterPinCounter++;
            if (enterPinCounter > Constants.MAX_PIN_TRIES) {
                showMessage(app.getAppLabel("CashierLogin"), app.getAppLabel("CashierLoginWrongPin"), MessageLevel.Warning);
                enterPinCounter = 0;
                barCode = "";
                return;
            }
            String pinMessage = enterPinCounter == 1 ? "" : app.getAppLabel("WrongPinEntered");
            readPinCode(PinMode.CashierPin, pinMessage);
        } else {
            // Any other result, including other result types, ends the PIN cycle and opens
            // ValidationActivity.
            enterPinCounter = 0;
            barCode = "";
            gotoValidations(result);
        }
    }

    private void scanTicket() {
        // Stays disabled until onResume re-enables it.
        btnScan.setEnabled(false);

        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("ScanType", ScanType.Ticket.getValue());
        intent.putExtra("CanGoBack", true);
        intent.putExtra("ShowSettings", false);
        intent.putExtra("ShowAccount", false);
        ticketScannedLauncher.launch(intent);
    }

    /**
     * RESULT_OK with data validates the converted barcode using the returned format.
     * RESULT_WRONG_BARCODE shows a message, where the generic text is replaced by the Message
     * extra whenever data is present. Other result codes are ignored.
     */
    protected void ticketScanned(int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (data != null) {
                IPPBarcodeObject ippCode = Utils.convertToIPPBarcodeObject(data.getStringExtra("Barcode"));
                int barcodeFormat = data.getIntExtra("BarcodeFormat", 0);
                Log.d(TAG, "ticketScanned: barcodeFormat: " + barcodeFormat);
                BarcodeType barcodeType = BarcodeType.fromValue(barcodeFormat);
                if (ippCode != null) {
                    doContinue(ippCode.Barcode, barcodeType);
                }
            }
        } else if (resultCode == Constants.RESULT_WRONG_BARCODE) {
            // Scan error result
            String errorMessage = app.getAppLabel("ScanErrorGenericMsg");
            if (data != null) {
                errorMessage = data.getStringExtra("Message");
            }
            showMessage(app.getAppLabel("ScanErrorTitle"), errorMessage);
        }
    }

    @Override
    public void keyboardHidden() {
        if (lblScanHere != null) {
            lblScanHere.setVisibility(app.isIPRecode() ? View.VISIBLE: View.INVISIBLE);
        }
    }

    @Override
    public void adminModeChanged() {
        setAdminGesture();
    }
}
