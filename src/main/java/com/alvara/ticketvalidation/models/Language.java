/*
 * Realm entity for one selectable language, keyed by its ISO code, with a display name and a flag
 * marking it as the default.
 */
package com.alvara.ticketvalidation.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Language extends RealmObject {

    @PrimaryKey
    private String isoCode;
    private String language;
    private boolean isDefault;

    public String getIsoCode() {
        return isoCode;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Accessor pair uses the isDefault/setDefault names for the isDefault field.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean val) {
        isDefault = val;
    }
}
