/*
 * Styles an icon button for the navigation bar. updateStyle turns off all-caps, sets the text size
 * from a dimension resource and picks the title color for the current theme. The background is
 * left as the base class or layout set it.
 */
package com.alvara.ticketvalidation.classes;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;

import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.interfaces.AppStyleInterface;
import com.alvara.ticketvalidation.models.AppStyle;
import com.joanzapata.iconify.widget.IconButton;

public class TVSNavBarButton extends IconButton implements AppStyleInterface {
    /**
     * Kept from whichever constructor ran, so updateStyle can read dimension resources.
     */
    private final Context _context;

    public TVSNavBarButton(Context context) {
        super(context);
        _context = context;
    }

    public TVSNavBarButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    public TVSNavBarButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _context = context;
    }

    @Override
    public void updateStyle(AppStyle appStyle, boolean isDarkTheme) {
        this.setAllCaps(false);
        // getDimension returns the resource already converted to pixels, which is why the size is
        // applied in pixel units rather than scaled again as sp.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, _context.getResources().getDimension(R.dimen.font_size_button));
        this.setTextColor(Color.parseColor("#" + appStyle.getButtonTitleColor().dynamicColor(isDarkTheme)));
    }
}
