/*
 * Realm-persisted translation of one label key into one language. Unlike AppColor, the compoundKey
 * primary key is not derived here: callers set it through setCompoundKey, and changing language or
 * key leaves it unchanged.
 */
package com.alvara.ticketvalidation.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AppLabel extends RealmObject {
    @PrimaryKey
    private String compoundKey;
    private String language;
    private String key;
    private String translation;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getCompoundKey() {
        return compoundKey;
    }

    public void setCompoundKey(String compoundKey) {
        this.compoundKey = compoundKey;
    }
}
