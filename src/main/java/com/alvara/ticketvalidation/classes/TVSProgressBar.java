/*
 * Colors a progress bar from the app style: a flat background color behind the bar and the main
 * color on the spinning indicator. Both colors are the dark or light variant chosen by the flag.
 */
package com.alvara.ticketvalidation.classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.alvara.ticketvalidation.interfaces.AppStyleInterface;
import com.alvara.ticketvalidation.models.AppStyle;

public class TVSProgressBar extends ProgressBar implements AppStyleInterface {
    public TVSProgressBar(Context context) {
        super(context);
    }

    public TVSProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TVSProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateStyle(AppStyle appStyle, boolean isDarkTheme) {
        int backgroundColor = Color.parseColor("#" + appStyle.getProgressBackgroundColor().dynamicColor(isDarkTheme));
        this.setBackgroundColor(backgroundColor);
        int mainColor = Color.parseColor("#" + appStyle.getMainColor().dynamicColor(isDarkTheme));
        // SRC_IN keeps the drawable's shape and alpha but replaces its color with mainColor. Only
        // the indeterminate drawable is tinted, so a determinate progress drawable keeps its own
        // colors.
        this.getIndeterminateDrawable().setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
    }
}
