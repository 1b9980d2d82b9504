/*
 * Shows the result of a ticket validation: up to three display lines and a grid of action buttons.
 * onCreate builds the views, reads a serialized ValidationModel from the intent extras and passes
 * it to setValidationModel. That method restarts the timeout that closes the screen, picks the
 * grid's column count and fills the texts and the adapter, and onCreate then slides the grid in.
 * Tapping an action sends it through app.validationExecute with the ticket number and type stored
 * in onCreate. The model that comes back replaces the current one by the same path, and the shared
 * handler holds the pending timeout, which onPause cancels.
 */
package com.alvara.ticketvalidation.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.adapters.ValidationActionAdapter;
import com.alvara.ticketvalidation.classes.TVSActivity;
import com.alvara.ticketvalidation.classes.TVSButton;
import com.alvara.ticketvalidation.classes.TVSDisplayText;
import com.alvara.ticketvalidation.classes.Utils;
import com.alvara.ticketvalidation.enums.ValidationType;
import com.alvara.ticketvalidation.models.ValidationActionModel;
import com.alvara.ticketvalidation.models.ValidationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Validation Screen
 *
 */
public class ValidationActivity extends TVSActivity {

    private static final String TAG = "ValidationActivity";
    LinearLayout displayTexts;
    TVSDisplayText displayLine1;
    TVSDisplayText displayLine2;
    TVSDisplayText displayLine3;
    TVSButton btnCancel;
    GridView gridView;
    ValidationModel validationModel;
    /**
     * The no-argument Handler posts to the looper of the thread that builds the activity; it
     * carries both the timeout and the slide-in, and setValidationModel replaces it.
     */
    Handler handler = new Handler();
    ValidationActionAdapter actionAdapter;
    /**
     * Set once in onCreate and sent with every action execution; validationType stays null when
     * the model has no identification type.
     */
    String ticketNumber;
    ValidationType validationType;
    /**
     * Kept so the pending timeout can be removed again by setValidationModel, onPause and
     * timeoutOccurred.
     */
    Runnable timeoutRunnable;

    /**
     * Receiving the validation model serialized object
     *
     * @param validationModel
     */
    public void setValidationModel(ValidationModel validationModel) {
        this.validationModel = validationModel;
        long milliseconds = 0;
        // Zero or negative seconds leave milliseconds at 0, so no new timer is posted and any
        // timer already pending is left running.
        long seconds = Utils.timeString2Seconds(validationModel.getTimeout());
        if (seconds > 0) {
            milliseconds = seconds * 1000;
        }
        // Removing the old callback before posting means each new model restarts the countdown
        // rather than stacking timers; for example, a 30-second timeout posts timeoutOccurred
        // 30000 ms from now.
        if (milliseconds > 0) {
            // next timer
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
            }
            handler = new Handler();
            timeoutRunnable = this::timeoutOccurred;
            handler.postDelayed(timeoutRunnable, milliseconds);
        }
        // One column by default; two only when there are more than four actions and either the app
        // is in IP-recode mode or portrait_only is false, so 5 actions on a device that allows
        // landscape give 2 columns, while 4 actions always give 1.
        int numColumns = 1;
        if (validationModel.getActions() != null) {
            if (app.isIPRecode() && validationModel.getActions().size() > 4) {
                numColumns = 2;
            }
            if (!getResources().getBoolean(R.bool.portrait_only)) {
                if (validationModel.getActions().size() > 4) {
                    numColumns = 2;
                }
            }
        }
        gridView.setNumColumns(numColumns);
        showValidationData();
    }

    /**
     * Show validation data
     */
    private void showValidationData() {
        if (validationModel != null) {
            List<String> strings = validationModel.getDisplayText();
            if (strings != null) {
                switch (strings.size()) {
                    case 0:
                        displayLine1.setText("");
                        displayLine2.setText("");
                        displayLine3.setText("");
                        break;

                    case 1:
                        displayLine1.setText("");
                        displayLine2.setText(strings.get(0));
                        displayLine3.setText("");
                        break;

                    case 2:
                        displayLine1.setText(strings.get(0));
                        displayLine2.setText(strings.get(1));
                        displayLine3.setText("");
                        break;

                    default:
                        displayLine1.setText(strings.get(0));
                        displayLine2.setText(strings.get(1));
                        displayLine3.setText(strings.get(2));
                        break;
                }
            }
        }

        if (validationModel != null) {
            // The adapter is built on the first model only; later models clear and refill the same
            // instance, with a null action list treated as empty.
            if (actionAdapter == null) {
                actionAdapter = new ValidationActionAdapter(this, R.layout.validation_row_layout,
                        validationModel.getActions() != null ? validationModel.getActions() : new ArrayList<>(), app.getAppStyle());
            } else {
                actionAdapter.clear();
                if (validationModel.getActions() != null) {
                    actionAdapter.addAll(validationModel.getActions());
                }
            }
            if (gridView != null) {
                gridView.setAdapter(actionAdapter);
                // The click listener is set again on every refresh and turns the tapped position
                // into its action through the adapter.
                gridView.setOnItemClickListener((adapterView, view, position, id) -> {
                    ValidationActionModel action = actionAdapter.getItem(position);
                    if (action != null) {
                        executeValidation(action);
                    }
                });
            }
        }
        actionAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the validation model from the intent extras and shows it
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if we have validation data and if so, display them
        Bundle bundle = getIntent().getExtras();
        // The views must exist before setValidationModel, which uses gridView and the display
        // lines.
        initViews();
        if (bundle != null) {
            ValidationModel model = (ValidationModel) bundle.getSerializable("ValidationModel");
            if (model != null) {
                if (model.getDefaultAction() != null) {
                    Log.d(TAG, "onCreate: DefaultAction is configured");
                }
                setValidationModel(model);
                // Stored only after the model is shown; executeValidation reads both values on
                // each tap.
                ticketNumber = model.getIdentification();
                if (model.getIdentificationType() != null) {
                    validationType = ValidationType.fromValue(model.getIdentificationType());
                }
            }

            if (handler != null) {
                // initViews leaves the grid INVISIBLE, and it is slid in 10 ms later, only when
                // the intent carried extras.
                handler.postDelayed(this::slideIn, 10);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.setCanHandleScan(true);
    }

    /**
     * Overrides the View initializer in TVSActivity
     */
    @Override
    public void initViews() {
        // The layout is set before the super call and the lookups below so they resolve against
        // this screen's views.
        setContentView(R.layout.activity_validation);
        super.initViews();

        // View initializers
        gridView = findViewById(R.id.gv_validation_buttons);
        gridView.setVisibility(View.INVISIBLE);
        displayTexts = findViewById(R.id.display_texts);
        displayLine1 = findViewById(R.id.display_line_1);
        displayLine2 = findViewById(R.id.display_line_2);
        displayLine3 = findViewById(R.id.display_line_3);
        btnCancel = findViewById(R.id.btn_validation_cancel);
        if (btnCancel != null) {
            // In IP-recode mode the cancel button is hidden and gets no click listener.
            if (app.isIPRecode()) {
                btnCancel.setVisibility(View.INVISIBLE);
            } else {
                btnCancel.setOnClickListener((view) -> finish());
            }
        }
    }

    /**
     * Overrides the setAppLabels function from TVSActivity
     */
    @Override
    public void setAppLabels() {
        super.setAppLabels();

        // Label initializers
        btnCancel.setText(app.getAppLabel("ValidationCancelTitle"));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // The timeout is cancelled here and not posted again in onResume, so a resumed screen only
        // times out again when a new model arrives.
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        super.onPause();
    }

    /**
     * Execute validation
     *
     * @param action
     */
    private void executeValidation(ValidationActionModel action) {
        Log.d(TAG, "ExecuteValidation: Action " + action.getLabel() + " pressed.");
        // On success the returned model is shown through setValidationModel, which restarts the
        // timer and refills the grid; on error only a message is shown and the current model
        // stays.
        app.validationExecute((validationModel, validationError) -> {
            if (validationError == null) {
                if (validationModel != null) {
                    setValidationModel(validationModel);
                    // Valid when there are no further actions or the first action number is at most 8
                    List<ValidationActionModel> actions = validationModel.getActions();
                    // For example, no further actions or a first action numbered "5" turn the
                    // display green and relabel the button; "12" leaves both unchanged. A number
                    // that is not an integer makes parseInt throw NumberFormatException.
                    if (actions == null || actions.size() <= 0 || Integer.parseInt(actions.get(0).getNumber()) <= 8) {
                        // The style colour, chosen for the current dark-mode state, gets a leading
                        // # so Color.parseColor can read it.
                        int color = Color.parseColor("#" + app.getAppStyle().getGreenColor().dynamicColor(isDarkModeOn()));
                        displayTexts.setBackgroundColor(color);
                        btnCancel.setText(app.getAppLabel("ValidationCloseTitle"));
                    }
                }
            } else {
                // Error occurred
                showMessage(validationError.getTitle(), validationError.getMessage(), validationError.getLevel());
            }
        }, ticketNumber, validationType, action);
    }

    /**
     * Called when the timeout has elapsed; closes the screen
     */
    private void timeoutOccurred() {
        Log.d(TAG, "run: timeout occurred");
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        finish();
    }

    /**
     * Animates the grid view with a slide in
     */
    private void slideIn() {
        if (gridView != null) {
            // A 600 ms slide from the bottom limited to the grid; beginDelayedTransition must come
            // before the visibility change so that change is animated within rootView.
            Transition transition = new Slide(Gravity.BOTTOM);
            transition.setDuration(600);
            transition.addTarget(gridView);
            TransitionManager.beginDelayedTransition(rootView, transition);
            gridView.setVisibility(View.VISIBLE);
        }
    }
}
