/*
 * Plain view with no drawing or styling of its own; its one override, performClick, only defers to
 * the base class.
 */
package com.alvara.ticketvalidation.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class TVSTouchView extends View {
    public TVSTouchView(Context context) {
        super(context);
    }

    public TVSTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TVSTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
