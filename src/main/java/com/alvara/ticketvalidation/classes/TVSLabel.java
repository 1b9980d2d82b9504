/*
 * A text view that, on updateStyle, takes the plain label font size and the title colour for the
 * given theme. Its constructors only forward to AppCompatTextView.
 */
package com.alvara.ticketvalidation.classes;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.interfaces.AppStyleInterface;
import com.alvara.ticketvalidation.models.AppStyle;

/**
 * Text on a screen's gradient, so it takes the app title colour.
 */
public class TVSLabel extends AppCompatTextView implements AppStyleInterface {
    public TVSLabel(Context context) {
        super(context);
    }

    public TVSLabel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TVSLabel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateStyle(AppStyle appStyle, boolean isDarkTheme) {
        // getDimension returns pixels, so the unit is COMPLEX_UNIT_PX to avoid scaling twice. This
        // dimension is not the title size that TVSDisplayText uses.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_label));
        // A stored colour that is not valid hex makes Color.parseColor throw.
        this.setTextColor(Color.parseColor("#" + appStyle.getAppTitleColor().dynamicColor(isDarkTheme)));
    }
}
