/*
 * Styles a Material text input layout from the app style. updateStyle first sets the hint and
 * placeholder text appearance. It then sets their colors, the box stroke and the start and end
 * icon tints from theme-dependent colors. Finally it gives the layout a lightly rounded, filled
 * background and sets its stroke widths.
 */
package com.alvara.ticketvalidation.classes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.interfaces.AppStyleInterface;
import com.alvara.ticketvalidation.models.AppStyle;

public class TVSTextInputLayout extends TextInputLayout implements AppStyleInterface {
    public TVSTextInputLayout(@NonNull Context context) {
        // The shorter constructors chain down to the three-argument one with null attributes and a
        // zero default style attribute, so all construction goes through one super call.
        this(context, null);
    }

    public TVSTextInputLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TVSTextInputLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateStyle(AppStyle appStyle, boolean isDarkTheme) {
        this.setHintTextAppearance(R.style.TextInputLayout);
        this.setPlaceholderTextAppearance(R.style.TextInputLayout);

        int mainColor = Color.parseColor("#" + appStyle.getMainColor().dynamicColor(isDarkTheme));
        int placeholderColor = Color.parseColor("#" + appStyle.getPlaceholderColor().dynamicColor(isDarkTheme));
        int backgroundColor = Color.parseColor("#" + appStyle.getBackgroundColor().dynamicColor(isDarkTheme));

        // A single empty state set matches every view state, so each list below holds one color
        // used whether the field is focused, disabled or idle.
        int[][] states = {
                new int[] { }, // default state
        };

        int[] hintColors = {
                mainColor,
        };

        int[] placeholderColors = {
                placeholderColor,
        };

        ColorStateList hintTextColor = new ColorStateList(states, hintColors);
        ColorStateList placeholderTextColor = new ColorStateList(states, placeholderColors);

        // The hint text, the default hint and both icons share the main-color list; only the
        // placeholder uses its own color.
        this.setBoxStrokeColor(mainColor);
        this.setHintTextColor(hintTextColor);
        this.setDefaultHintTextColor(hintTextColor);
        this.setPlaceholderTextColor(placeholderTextColor);
        this.setStartIconTintList(hintTextColor);
        this.setEndIconTintList(hintTextColor);

        // The corner radius is 2 pixels, which is nearly square, and the fill is the style's
        // background color.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(2f);
        drawable.setColor(backgroundColor);

        this.setBackground(drawable);
        // The box stroke is 2 pixels when focused and 1 otherwise, so focus shows as a thicker
        // border in the main color.
        this.setBoxStrokeWidthFocused(2);
        this.setBoxStrokeWidth(1);
    }
}
