/*
 * Builds an on-screen keyboard in code: a row of digits, three letter rows with a backspace key
 * appended to the last, and a final row holding only an Enter key. Every key acts through the
 * InputConnection given by setInputConnection, so that has to be set before any key is pressed.
 * The parent, listener and application setters are optional: they only add the show/hide
 * animation, the hide notification and the Enter label.
 */
package com.alvara.ticketvalidation.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.transition.TransitionManager;

import com.alvara.ticketvalidation.interfaces.TVSKeyboardInterface;

/**
 * The terminal's on-screen keyboard. Its keys type into the field through the InputConnection that
 * the field gave; Enter sends KEYCODE_ENTER through it, so the field's key listener handles it.
 */
public class TVSKeyboard extends LinearLayout {
    /**
     * Each string is one row and each character one key, so the keyboard can type only digits and
     * upper-case letters.
     */
    private static final String[] KEY_ROWS = {"1234567890", "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM"};

    private InputConnection inputConnection;
    private ViewGroup parent;
    private TVSKeyboardInterface listener;
    private TicketValidationApplication app;
    private final TVSButton btnEnter;

    public TVSKeyboard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Declared outside the loop so that, once the loop ends, it still points at the last row
        // (ZXCVBNM), where the backspace key goes.
        LinearLayout row = null;
        for (String keys : KEY_ROWS) {
            row = addRow();
            for (char key : keys.toCharArray()) {
                // newCursorPosition 1 leaves the cursor just after the character just typed, so
                // successive keys append in order.
                addKey(row, String.valueOf(key)).setOnClickListener(v -> inputConnection.commitText(String.valueOf(key), 1));
            }
        }
        // deleteSurroundingText(1, 0) removes one character before the cursor and none after it.
        addKey(row, "{fa-arrow-left}").setOnClickListener(v -> inputConnection.deleteSurroundingText(1, 0));
        // Added with an empty label; setAppLabels fills it in later, and only once an application
        // has been set.
        btnEnter = addKey(addRow(), "");
        btnEnter.setOnClickListener(v -> {
            // A full down-then-up pair is sent, so a key listener that reacts to either action
            // sees the Enter.
            inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        });
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TVSButton addKey(LinearLayout row, String label) {
        TVSButton key = new TVSButton(getContext());
        key.setText(label);
        row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return key;
    }

    /**
     * Every key listener calls through this field, so it has to be set before the keyboard is
     * used.
     */
    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }

    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }

    public void setListener(TVSKeyboardInterface listener) {
        this.listener = listener;
    }

    public void setApp(TicketValidationApplication app) {
        this.app = app;
    }

    public void setButtonEnterEnabled(boolean enabled) {
        btnEnter.setEnabled(enabled);
    }

    /**
     * INVISIBLE rather than GONE keeps the keyboard's space in the layout while it is hidden. The
     * delayed transition animates the change only when a parent has been set.
     */
    public void toggle(boolean show) {
        if (parent != null) {
            TransitionManager.beginDelayedTransition(parent);
        }
        setVisibility(show ? VISIBLE : INVISIBLE);
        // The listener hears only hides, never shows.
        if (!show && listener != null) {
            listener.keyboardHidden();
        }
    }

    /**
     * Only the terminal hands the keyboard the application; on a phone it stays hidden unlabelled.
     */
    public void setAppLabels() {
        if (app != null) {
            btnEnter.setText(app.getAppLabel("ButtonContinueTitle"));
        }
    }
}
