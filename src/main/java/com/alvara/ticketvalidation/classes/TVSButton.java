/*
 * Icon button that draws itself from the app style as a rounded rectangle in the main colour with
 * the button title colour, or in the disabled colours while disabled. TVSActivity.updateStyle
 * restyles it during the layout walk and hands it the activity. setEnabled needs that activity to
 * read the dark-mode state, so it can repaint the button as soon as its state changes.
 */
package com.alvara.ticketvalidation.classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.interfaces.AppStyleInterface;
import com.alvara.ticketvalidation.models.AppStyle;
import com.joanzapata.iconify.widget.IconButton;

public class TVSButton extends IconButton implements AppStyleInterface
{
    private static final String TAG = "TVSButton";
    private final Context _context;
    private TVSActivity _activity;
    /**
     * Mirrors the last setEnabled call; updateStyle reads it to choose between normal and disabled
     * colours.
     */
    private boolean _disabled = false;
    private boolean isHidden;

    public TVSButton(Context context) {
        super(context);
        _context = context;
    }

    public TVSButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    public TVSButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
    }

    public void setActivity(TVSActivity activity) {
        _activity = activity;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
        // INVISIBLE rather than GONE, so the hidden button keeps its place in the layout.
        setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void updateStyle(AppStyle style, boolean darkMode) {
        setAllCaps(false);
        // The dimension is already in pixels, so it is applied as a pixel size and not scaled
        // again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, _context.getResources().getDimension(R.dimen.font_size_button));

        int buttonColor = Color.parseColor("#" + style.getMainColor().dynamicColor(darkMode));
        int titleColor = Color.parseColor("#" + style.getButtonTitleColor().dynamicColor(darkMode));

        // Disabled state replaces both colours, for background and text alike.
        if(_disabled) {
            buttonColor = Color.parseColor("#" + style.getDisabledButtonColor().dynamicColor(darkMode));
            titleColor = Color.parseColor("#" + style.getDisabledButtonTitleColor().dynamicColor(darkMode));
        }

        GradientDrawable gradient = new GradientDrawable();
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setCornerRadius(_context.getResources().getDimension(R.dimen.button_corner_radius));
        gradient.setColor(buttonColor);
        this.setBackground(gradient);

        setTextColor(titleColor);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Recorded before restyling, because updateStyle reads it to pick the disabled colours.
        _disabled = !enabled;
        updateStyle(TVSActivity.app.getAppStyle(), _activity.isDarkModeOn());
    }
}
