/*
 * Text view styled as the validation button: a filled, rounded rectangle with a border. It uses
 * three separate style colors for the fill, the border and the title. Text size and corner radius
 * are read from dimension resources through the context saved by each constructor, and updateStyle
 * applies everything in one call.
 */
package com.alvara.ticketvalidation.classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.interfaces.AppStyleInterface;
import com.alvara.ticketvalidation.models.AppStyle;

public class TVSValidationView extends AppCompatTextView implements AppStyleInterface {
    private final Context _context;

    public TVSValidationView(Context context) {
        super(context);
        _context = context;
    }

    public TVSValidationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    public TVSValidationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _context = context;
    }

    @Override
    public void updateStyle(AppStyle appStyle, boolean isDarkTheme) {
        // The button-sized dimension is already in pixels, hence the pixel unit.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, _context.getResources().getDimension(R.dimen.font_size_button));

        int backgroundColor = Color.parseColor("#" + appStyle.getValidationButtonColor().dynamicColor(isDarkTheme));
        int strokeColor = Color.parseColor("#" + appStyle.getValidationButtonBorderColor().dynamicColor(isDarkTheme));
        // Each getter returns a themed color string. If any of them yields a string that
        // parseColor rejects, the whole call throws before the background is replaced, leaving the
        // previous look.
        int titleColor = Color.parseColor("#" + appStyle.getValidationButtonTitleColor().dynamicColor(isDarkTheme));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(_context.getResources().getDimension(R.dimen.button_corner_radius));
        drawable.setColor(backgroundColor);
        // The stroke is 3 pixels, one wider than the outlined buttons.
        drawable.setStroke(3, strokeColor);

        this.setBackground(drawable);
        this.setTextColor(titleColor);
    }
}
