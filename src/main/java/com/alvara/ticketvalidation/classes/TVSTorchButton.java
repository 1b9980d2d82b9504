/*
 * Icon button drawn as a transparent shape with a thick border in the main color, whose text color
 * reflects the torch state. updateStyle reads isTorchOn when it runs, so code that flips the flag
 * must call updateStyle again for the label color to change.
 */
package com.alvara.ticketvalidation.classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.alvara.ticketvalidation.interfaces.AppStyleInterface;
import com.alvara.ticketvalidation.models.AppStyle;
import com.joanzapata.iconify.widget.IconButton;

public class TVSTorchButton extends IconButton implements AppStyleInterface {
    /**
     * Starts false, so the first styling uses the button title color.
     */
    public boolean isTorchOn = false;

    public TVSTorchButton(Context context) {
        super(context);
    }

    public TVSTorchButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TVSTorchButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateStyle(AppStyle appStyle, boolean isDarkTheme) {
        this.setAllCaps(false);

        int strokeColor = Color.parseColor("#" + appStyle.getMainColor().dynamicColor(isDarkTheme));
        int titleColor = Color.parseColor("#" + appStyle.getButtonTitleColor().dynamicColor(isDarkTheme));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(1.0655499E09F);
        // The border is 25 pixels wide, far thicker than the 2-pixel outlines on the other styled
        // buttons.
        drawable.setStroke(25, strokeColor);
        drawable.setColor(Color.TRANSPARENT);

        this.setBackground(drawable);

        // When the torch is on, the text takes the border's main color; when it is off, the text
        // takes the button title color.
        if (isTorchOn) {
            this.setTextColor(strokeColor);
        } else {
            this.setTextColor(titleColor);
        }
    }
}
