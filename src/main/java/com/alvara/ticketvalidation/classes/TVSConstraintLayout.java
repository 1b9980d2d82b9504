/*
 * A ConstraintLayout subclass with no behaviour of its own: each constructor forwards to the
 * matching ConstraintLayout constructor, so layouts can name it as a type and code can find it by
 * class.
 */
package com.alvara.ticketvalidation.classes;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Root layout of every screen; TVSActivity gives it the style's gradient.
 */
public class TVSConstraintLayout extends ConstraintLayout {
    public TVSConstraintLayout(Context context) {
        super(context);
    }

    public TVSConstraintLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TVSConstraintLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
