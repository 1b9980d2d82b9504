/*
 * Represents one language from a labels response: its name, ISO code, a default flag and a list of
 * key/value translations.
 */
package com.alvara.ticketvalidation.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LanguageLabelsObject {

    @SerializedName("language")
    public String language;

    @SerializedName("isoCode")
    public String isoCode;

    @SerializedName("isDefault")
    public boolean isDefault;

    @SerializedName("translations")
    public ArrayList<TranslationObject> translations;

    /**
     * As a static nested class it needs no enclosing LanguageLabelsObject to be created. Each
     * entry maps one label key to its text.
     */
    public static class TranslationObject {

        @SerializedName("key")
        public String key;

        @SerializedName("value")
        public String value;

    }

}
