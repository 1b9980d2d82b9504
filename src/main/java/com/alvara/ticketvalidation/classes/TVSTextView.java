/*
 * Text view that takes its size from the label dimension resource and its color from the style's
 * text color for the chosen theme, once updateStyle is called. It keeps the constructor's context
 * only to read that dimension.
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

public class TVSTextView extends AppCompatTextView implements AppStyleInterface {
    private final Context _context;

    public TVSTextView(Context context) {
        super(context);
        _context = context;
    }

    public TVSTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    public TVSTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _context = context;
    }

    @Override
    public void updateStyle(AppStyle appStyle, boolean isDarkTheme) {
        // getDimension yields pixels, hence the pixel unit here; passing the value as sp would
        // scale it twice.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, _context.getResources().getDimension(R.dimen.font_size_label));
        this.setTextColor(Color.parseColor("#" + appStyle.getTextColor().dynamicColor(isDarkTheme)));
    }
}
