/*
 * Draws the Realm-backed Language rows for LanguageActivity. Each row shows the language name, a
 * check mark when its ISO code matches the activity's selected code ignoring case, and a flag
 * drawable found by that ISO code over an oval background. All colours come from AppStyle,
 * resolved through the activity's dark-mode state, and rows are recycled through a ViewHolder.
 */
package com.alvara.ticketvalidation.adapters;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.activities.LanguageActivity;
import com.alvara.ticketvalidation.classes.TVSTextView;
import com.alvara.ticketvalidation.models.AppStyle;
import com.alvara.ticketvalidation.models.Language;

import io.realm.RealmBaseAdapter;
import io.realm.RealmResults;

/**
 * Realm Base Adapter for Languages
 */
public class TVSLanguageAdapter extends RealmBaseAdapter<Language> {
    // Parent activity
    private final LanguageActivity parentActivity;
    private final AppStyle appStyle;

    /**
     * Constructor
     * @param context
     * @param data
     * @param appStyle
     */
    public TVSLanguageAdapter(LanguageActivity context, RealmResults<Language> data, AppStyle appStyle) {
        // RealmBaseAdapter keeps the results as adapterData, which getView reads by position.
        super(data);
        parentActivity = context;
        this.appStyle = appStyle;
    }

    /**
     * View holder pattern
     */
    private static class ViewHolder {
        View iconBackground;
        ImageView icon;
        TVSTextView description;
        ImageView selected;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its child views looked up; recycled rows reuse the
        // holder stored in the tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.language_row_layout, parent, false);
            // View holder pattern
            holder = new ViewHolder();
            holder.iconBackground = view.findViewById(R.id.vw_flag_icon_bg);
            holder.icon = view.findViewById(R.id.iv_language_icon);
            holder.description = view.findViewById(R.id.tv_language_description);
            holder.selected = view.findViewById(R.id.iv_checked_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // With no data a recycled row is returned without being rebound.
        if (adapterData != null) {
            Resources res = parentActivity.getResources();

            Language language = adapterData.get(i);
            holder.description.setText(language.getLanguage());
            holder.description.setTextColor(Color.parseColor("#" + this.appStyle.getTextColor().dynamicColor(parentActivity.isDarkModeOn())));
            float fontSize = res.getDimension(R.dimen.font_size_language);
            // getDimension already returns pixels, so the size is applied as PX to avoid scaling
            // it a second time.
            holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            // The checked one?
            String selectedIsoCode = parentActivity.getSelectedLanguage();
            // A null selected code makes equalsIgnoreCase return false, so no row shows the check
            // mark.
            boolean isChecked = language.getIsoCode().equalsIgnoreCase(selectedIsoCode);
            holder.selected.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            holder.selected.setColorFilter(Color.parseColor("#" + this.appStyle.getMainColor().dynamicColor(parentActivity.isDarkModeOn())));

            // Flag icon: show radiated border color around it
            GradientDrawable bgShape = new GradientDrawable();
            bgShape.setShape(GradientDrawable.OVAL);
            // For a row height of 48 px the size is 44, the radius 22 and the corner radius 20.
            int padding = 2;
            float height = res.getDimension(R.dimen.language_row_height);
            float size = height - 4;
            float radius = size / 2f;
            bgShape.setCornerRadius(radius - padding);
            bgShape.setColor(Color.parseColor("#" + this.appStyle.getFlagBorderColor().dynamicColor(parentActivity.isDarkModeOn())));
            holder.iconBackground.setBackground(bgShape);

            // Now add the flag icon, named by the language's iso code
            int resID = res.getIdentifier(language.getIsoCode(),
                    "drawable",
                    parentActivity.getPackageName());
            Drawable drawable = ResourcesCompat.getDrawable(parentActivity.getResources(), resID, null);
            holder.icon.setImageDrawable(drawable);
        }

        return view;
    }
}
