/*
 * Lists the languages stored in the default Realm and lets the user preview one before committing
 * it. Tapping a row records its ISO code as the pending choice, relabels the header and button in
 * that language, and redraws the list. Only the change button commits the choice through
 * app.setAppLanguage and closes the screen. The pending choice starts as the current app language,
 * so the button with no row tapped keeps the language unchanged.
 */
package com.alvara.ticketvalidation.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvara.ticketvalidation.R;
import com.alvara.ticketvalidation.adapters.TVSLanguageAdapter;
import com.alvara.ticketvalidation.classes.TVSActivity;
import com.alvara.ticketvalidation.classes.TVSButton;
import com.alvara.ticketvalidation.classes.TVSLabel;
import com.alvara.ticketvalidation.models.Language;

import io.realm.Realm;
import io.realm.RealmResults;

public class LanguageActivity extends TVSActivity
{
    private final String TAG = "LANGUAGE_ACTIVITY";

    TVSButton btnChangeLanguage;
    ListView listView;

    TVSLabel lblLanguageHeader;

    TVSLanguageAdapter languageAdapter;

    /**
     * The pending language code. The app language changes only when the change button is pressed.
     */
    private String selectedLanguage;
    public String getSelectedLanguage()
    {
        return selectedLanguage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        canGoBack = true;
        showAccountButton = false;
        showSettingsButton = false;
        super.onCreate(savedInstanceState);

        // Set before initViews so the change button already has a value to commit.
        this.selectedLanguage = app.getAppLanguage();
        initViews();
    }

    @Override
    public void initViews()
    {
        setContentView(R.layout.activity_language);
        super.initViews();

        listView = findViewById(R.id.lv_languages);
        RealmResults<Language> data = getLanguages();
        // findAllAsync returns immediately and loads later, so the count logged here may be 0 even
        // when languages exist.
        Log.d(TAG, "InitViews: found " + data.size() + " languages...");

        languageAdapter = new TVSLanguageAdapter(this, data, app.getAppStyle());
        listView.setAdapter(languageAdapter);
        listView.setOnItemClickListener((AdapterView<?> parent, View itemView, int position, long id) ->
        {
            // This local variable shadows the field inside this lambda only. The null check skips
            // a row with no item.
            Language selectedLanguage = languageAdapter.getItem(position);
            if (selectedLanguage != null)
                selectLanguage(selectedLanguage.getIsoCode());
        });

        lblLanguageHeader = findViewById(R.id.lbl_language_header);

        if (lblLanguageHeader != null)
        {
            // updateStyle sets this label from font_size_language_title_label.
            float size = getResources().getDimension(R.dimen.font_size_title_label);
            lblLanguageHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }

        btnChangeLanguage = findViewById(R.id.btn_change_language);
        btnChangeLanguage.setOnClickListener((View v) ->
        {
            // Here selectedLanguage is the field, holding the last tapped code or the initial app
            // language.
            app.setAppLanguage(selectedLanguage);
            finish();
        });
    }

    private void selectLanguage(String isoCode)
    {
        Log.d(TAG, "SelectLanguage: " + isoCode);
        this.selectedLanguage = isoCode;
        // Previews the labels in the tapped language without changing the app language.
        setAppLabels(isoCode);
        languageAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAppLabels()
    {
        super.setAppLabels();

        if (btnChangeLanguage != null)
            btnChangeLanguage.setText(app.getAppLabel("LanguageChangeTitle"));

        if (lblLanguageHeader != null)
            lblLanguageHeader.setText(app.getAppLabel("SelectLanguageHeader"));
    }

    /**
     * Looks up each label for an explicit language code instead of the current app language.
     */
    public void setAppLabels(String languageCode)
    {
        if (btnChangeLanguage != null)
            btnChangeLanguage.setText(app.getAppLabel("LanguageChangeTitle", languageCode));

        if (lblLanguageHeader != null)
            lblLanguageHeader.setText(app.getAppLabel("SelectLanguageHeader", languageCode));
    }

    @Override
    public void updateStyle(ViewGroup rootView)
    {
        super.updateStyle(rootView);

        if (lblLanguageHeader != null)
        {
            float size = getResources().getDimension(R.dimen.font_size_language_title_label);
            lblLanguageHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }

        if (listView != null)
        {
            // The list background follows the style's background colour, with the dark-mode
            // variant and a '#' prefixed for parseColor.
            int backColor = Color.parseColor("#" + app.getAppStyle().getBackgroundColor().dynamicColor(isDarkModeOn()));
            listView.setBackgroundColor(backColor);
        }
    }

    private RealmResults<Language> getLanguages()
    {
        Realm realm = Realm.getDefaultInstance();
        // The query runs asynchronously over every Language row in the default Realm instance.
        return realm.where(Language.class).findAllAsync();
    }
}
