/*
 * Turns a button into an outlined one: a transparent rectangle with rounded corners and a
 * two-pixel border. The border and the text share the main style color. Text size and corner
 * radius come from dimension resources, so updateStyle needs the context kept by each constructor.
 */
package com.alvara.ticketvalidation.classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.interfaces.AppStyleInterface;
import com.alvara.ticketvalidation.models.AppStyle;

public class TVSStrokedButton extends AppCompatButton implements AppStyleInterface {
    private final Context _context;

    public TVSStrokedButton(Context context) {
        super(context);
        _context = context;
    }

    public TVSStrokedButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    public TVSStrokedButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _context = context;
    }

    @Override
    public void updateStyle(AppStyle appStyle, boolean isDarkTheme) {
        this.setAllCaps(false);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, _context.getResources().getDimension(R.dimen.font_size_button));

        int strokeColor = Color.parseColor("#" + appStyle.getMainColor().dynamicColor(isDarkTheme));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // getDimension gives pixels, which is the unit setCornerRadius expects, so no further
        // conversion is needed.
        drawable.setCornerRadius(_context.getResources().getDimension(R.dimen.button_corner_radius));
        // The stroke is 2 pixels wide. The fill is transparent, so whatever lies behind the button
        // shows through inside the border.
        drawable.setStroke(2, strokeColor);
        drawable.setColor(Color.TRANSPARENT);

        this.setBackground(drawable);
        // The text reuses the border color, so the label and the outline match in either theme.
        this.setTextColor(strokeColor);
    }
}
