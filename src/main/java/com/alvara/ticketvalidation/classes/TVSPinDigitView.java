package com.alvara.ticketvalidation.classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.alvara.ticketvalidation.interfaces.AppStyleInterface;
import com.alvara.ticketvalidation.interfaces.PinEnterInterface;
import com.alvara.ticketvalidation.models.AppStyle;

/**
 * Single-digit PIN field drawn as a circle. Chained to neighbours, it moves focus forward on entry
 * and backward on delete. updateStyle must run before the first measure pass, because onMeasure
 * reads the stored style.
 */
public class TVSPinDigitView extends AppCompatEditText implements AppStyleInterface {
    // Tag for debugging
    private static final String TAG = "TVSPinDigitView";
    // View reference
    private TVSPinDigitView nextDigit;
    private TVSPinDigitView previousDigit;
    // Num helper holding variable
    private String oldDigit;
    // Circle's size
    private int size;
    // Pin listener
    private PinEnterInterface pinListener;

    // Style variables
    private AppStyle style;
    private boolean isDarkMode;

    public TVSPinDigitView(Context context) {
        super(context);
        setup();
    }

    public TVSPinDigitView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public TVSPinDigitView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @Nullable
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Wraps the keyboard connection so delete key presses can move focus to the previous
        // digit.
        return new PinDigitInputConnection(connection, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();
        // Set circle based on maximum size
        size = Math.max(w, h);
        // Forces a square, e.g. measured 80x120 becomes 120x120, so a radius of half the size
        // draws a circle.
        setMeasuredDimension(size, size);

        int background = Color.parseColor("#" + style.getAppTitleColor().dynamicColor(isDarkMode));

        // Reapplied here because size is 0 when updateStyle first runs, which gives square corners
        // until the view is measured.
        setBackground(background);
    }

    // Set next view in order to jump to
    public void setNextDigit(TVSPinDigitView next) {
        nextDigit = next;
    }

    // Set previous view in order to jump to
    public void setPreviousDigit(TVSPinDigitView previous) {
        previousDigit = previous;
    }

    // Set listener in order to get updates of altered digits
    public void  setPinListener (PinEnterInterface pinListener){
        this.pinListener = pinListener;
    }

    private void setup() {
        this.setFocusableInTouchMode(true);

        this.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // When this digit is selected go to previous if is needed
                Log.d(TAG, "gotFocus: ");
                // Redirects focus to the first empty digit so digits fill in order. The previous
                // digit's own listener repeats this, walking back through all empty digits.
                if (previousDigit != null && previousDigit.getText() != null && previousDigit.getText().length() == 0) {
                    Log.d(TAG, "gotFocus: previous digit is empty");
                    previousDigit.requestFocus();
                }
            } else {
                // Delay to trigger transformation method
                Handler handler = new Handler();
                // The password mask is reapplied 100 ms after focus leaves. The Handler is bound
                // to the current thread's looper, the UI thread for focus callbacks.
                handler.postDelayed(() -> this.setTransformationMethod(PasswordTransformationMethod.getInstance()), 100);
            }
        });

        // Add text listener
        addTextChangedListener(textWatcher);
        // Enable view
        setEnabled(true);
        // Helpers
        this.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        this.setCursorVisible(true);
        // Number keyboard with masked input; digits are shown as dots.
        this.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        this.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    // Creates the backspace event in order to handle backspace on empty digit moving on previous
    private class PinDigitInputConnection extends InputConnectionWrapper {
        public PinDigitInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // A delete press on an empty digit moves focus to the previous digit, if there is one.
            // The event is still passed on afterwards, so it clears the digit that has focus then.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (previousDigit != null && getText() != null && getText().length() == 0) {
                    previousDigit.requestFocus();
                }
            }

            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            if (beforeLength == 1 && afterLength == 0) {
                // Keyboards that delete through this call instead of key events are turned into a
                // DEL press and release, so the focus move above still happens. If the press
                // fails, && skips sending the release.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    // Listener in order to enter only 1 numeric value
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keep the old value
            oldDigit = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // notify listener about pin alterations
            if (pinListener != null) {
                // Fires on every change, including the setText calls made below, so one keystroke
                // can notify more than once.
                pinListener.pinAltered();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                // Clearing the field stops here, so deleting never advances focus.
                return;
            }

            // Example: field holds "3" and the user types "7". The text becomes "37" and only "7"
            // is kept. Either branch leaves just the last character. setText re-enters this
            // watcher with one character, which takes the branch that advances focus.
            if (s.length() >= 2) {
                // keep always the last transmitted number
                String newDigit = s.toString().substring(s.length() - 1, s.length());

                if (!newDigit.equals(oldDigit)) {
                    // Got new digit
                    setText(newDigit);
                } else {
                    // Keep old
                    setText(oldDigit);
                }
            } else {
                // Go to next if exist
                if (nextDigit != null) {
                    nextDigit.requestFocus();
                    // Selecting all on focus makes the next key press replace that digit's
                    // existing value.
                    nextDigit.setSelectAllOnFocus(true);
                } else {
                    Log.d(TAG, "afterTextChanged: last digit entered");
                    // Notify listener that the pin is complete
                    if (pinListener != null) {
                        // Reported only when a digit is entered in the field that has no next
                        // digit.
                        pinListener.enterPinComplete(true);
                    }
                }
            }
        }
    };

    @Override
    public void updateStyle(AppStyle appStyle, boolean isDarkTheme) {
        // Helpers
        this.style = appStyle;
        this.isDarkMode = isDarkTheme;
        this.setSingleLine(true);
        // Fixed 50 px text size, not taken from dimension resources.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50);

        int background = Color.parseColor("#" + appStyle.getAppTitleColor().dynamicColor(isDarkTheme));

        setBackground(background);
    }

    /**
     * The text color and the circle outline use the same color. The fill is transparent and the
     * outline is 2 px.
     */
    private void setBackground(int color) {
        setTextColor(color);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Half the measured size gives a circle; while size is 0 the corners are square.
        drawable.setCornerRadius(size / (float) 2);
        drawable.setStroke(2, color);
        drawable.setColor(Color.TRANSPARENT);

        setBackground(drawable);
    }
}
