/*
 * Styles a text field and adds null-safe read helpers. updateStyle sets label-sized text, the
 * style's text color and a background tint in the main color. getInputText and isEmpty treat a
 * missing Editable as empty text instead of returning null or throwing.
 */
package com.alvara.ticketvalidation.classes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.interfaces.AppStyleInterface;
import com.alvara.ticketvalidation.models.AppStyle;

public class TVSTextInputEditText extends TextInputEditText implements AppStyleInterface {
    private final Context _context;

    public TVSTextInputEditText(Context context) {
        super(context);
        _context = context;
    }

    public TVSTextInputEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    public TVSTextInputEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _context = context;
    }

    @Override
    public void updateStyle(AppStyle appStyle, boolean isDarkTheme) {
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, _context.getResources().getDimension(R.dimen.font_size_label));

        int textColor = Color.parseColor("#" + appStyle.getTextColor().dynamicColor(isDarkTheme));
        int mainColor = Color.parseColor("#" + appStyle.getMainColor().dynamicColor(isDarkTheme));

        // Both entries are the main color, so the tint is the same whether or not the field has
        // focus. The pair lines up index for index with the states below.
        int[] colors = { mainColor, mainColor };

        this.setTextColor(textColor);

        // States are matched in order. The focused set is tried first, and the empty set matches
        // any state, so it must stay last as the fallback.
        int[][] states = {
                { android.R.attr.state_focused },
                { }
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        // View.setBackgroundTintList exists only from API 21, so older devices keep the default
        // underline color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setBackgroundTintList(colorStateList);
        }
    }

    /**
     * Returns "" rather than null when there is no text, so callers can use string methods on the
     * result directly.
     */
    public String getInputText() {
        Editable text = this.getText();

        if (text == null) {
            return "";
        }

        return text.toString();
    }

    /**
     * Defers to the base click handling unchanged.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * True both when getText returns null and when it holds zero characters. Whitespace such as a
     * single space counts as not empty.
     */
    public boolean isEmpty() {
        Editable text = this.getText();

        if (text != null) {
            return text.toString().isEmpty();
        }

        return true;
    }
}
