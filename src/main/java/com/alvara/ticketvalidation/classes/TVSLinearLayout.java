/*
 * Gives a linear layout a rounded, filled background whose fill color comes from the app style,
 * picked by the dark-theme flag. The constructors only defer to the base class, so updateStyle
 * must be called before any of this styling shows.
 */
package com.alvara.ticketvalidation.classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.alvara.ticketvalidation.interfaces.AppStyleInterface;
import com.alvara.ticketvalidation.models.AppStyle;

public class TVSLinearLayout extends LinearLayout implements AppStyleInterface {
    public TVSLinearLayout(Context context) {
        super(context);
    }

    public TVSLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TVSLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateStyle(AppStyle appStyle, boolean isDarkTheme) {
        // The string from dynamicColor gets a hash prefixed, so it must be bare hex digits; for
        // example "1E1E1E" becomes "#1E1E1E". parseColor throws IllegalArgumentException if the
        // result is not a valid color string.
        int backgroundColor = Color.parseColor("#" + appStyle.getBackgroundColor().dynamicColor(isDarkTheme));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is in pixels, so the rounding looks smaller on denser screens.
        drawable.setCornerRadius(20);
        drawable.setColor(backgroundColor);

        this.setBackground(drawable);
    }
}
