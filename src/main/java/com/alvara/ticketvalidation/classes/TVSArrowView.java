/*
 * Image view tinted from the app style: updateStyle, reached while TVSActivity walks the layout,
 * draws the image with the style's arrow colour for the current dark-mode state as a colour
 * filter.
 */
package com.alvara.ticketvalidation.classes;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.alvara.ticketvalidation.interfaces.AppStyleInterface;
import com.alvara.ticketvalidation.models.AppStyle;

public class TVSArrowView extends AppCompatImageView implements AppStyleInterface {

    public TVSArrowView(Context context) {
        super(context);
    }

    public TVSArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVSArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void updateStyle(AppStyle style, boolean darkMode) {
        setColorFilter(Color.parseColor("#" + style.getArrowColor().dynamicColor(darkMode)));
    }
}
