/*
 * An AppCompatImageView with one extra helper, which tints an Iconify icon and shows it.
 */
package com.alvara.ticketvalidation.classes;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.joanzapata.iconify.IconDrawable;

/**
 * Image view for flags and Iconify icons.
 */
public class TVSImageView extends AppCompatImageView {
    public TVSImageView(Context context) {
        super(context);
    }

    public TVSImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TVSImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * color is called on the icon, and what it returns is set as the image. The int is a colour
     * value, not a resource id.
     */
    public void setImageIcon(IconDrawable icon, int color) {
        setImageDrawable(icon.color(color));
    }
}
