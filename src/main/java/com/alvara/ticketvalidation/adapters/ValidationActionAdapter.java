/*
 * Turns each ValidationActionModel into a TVSValidationView button in ValidationActivity's grid,
 * labelled with the action's label. A new row gets its button height from a dimension resource and
 * its style applied once. Recycled rows keep that setup and only receive new text.
 */
package com.alvara.ticketvalidation.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.activities.ValidationActivity;
import com.alvara.ticketvalidation.classes.TVSValidationView;
import com.alvara.ticketvalidation.models.AppStyle;
import com.alvara.ticketvalidation.models.ValidationActionModel;

import java.util.List;

/**
 * Adapter for Validation Actions
 */
public class ValidationActionAdapter extends ArrayAdapter<ValidationActionModel> {
    // Our parent activity
    private final ValidationActivity activity;
    /**
     * This is the same list given to ArrayAdapter, so the activity's clear and addAll calls change
     * it and getView sees the current actions.
     */
    private final List<ValidationActionModel> actions;
    private final AppStyle appStyle;

    /**
     * Constructor
     * @param context
     * @param resource
     * @param actions
     * @param appStyle
     */
    public ValidationActionAdapter(ValidationActivity context, int resource, List<ValidationActionModel> actions, AppStyle appStyle) {
        super(context, resource, actions);
        this.activity = context;
        this.actions = actions;
        this.appStyle = appStyle;
    }

    /**
     * View holder pattern
     */
    private static class ViewHolder {
        TVSValidationView button;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.validation_row_layout, parent, false);
            // Dynamic resizing of the height of the button
            Resources res = activity.getResources();
            // The cast to int drops any fraction of the pixel dimension.
            int height = (int) res.getDimension(R.dimen.validation_button_height);
            // View holder pattern
            holder = new ViewHolder();
            holder.button = view.findViewById(R.id.tv_validation_action);
            ViewGroup.LayoutParams params = holder.button.getLayoutParams();
            // The height is changed on the existing params object before the row is first laid
            // out, so no setLayoutParams call follows.
            params.height = height;
            holder.button.updateStyle(appStyle, activity.isDarkModeOn());
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // With a null list the row keeps whatever text it had when it was recycled.
        if (actions != null) {
            ValidationActionModel action = actions.get(i);
            holder.button.setText(action.getLabel());
        }
        return view;
    }
}
