// Stand-in for the payment terminal SDK, which cannot be had here: keeps a request's fields in a JSON object and logs
// which fields were changed since the log was last reset.
package com.calvotro.sdk;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericClient<T> {
    private static final int ID_LENGTH = 13;

    private final T owner;
    private JSONObject json;
    private Bundle bundle;
    private Bundle changeLog;

    public GenericClient(T owner) {
        this.owner = owner;
    }

    public Object cacheGet(ExtractionStrategyEnum key) {
        return key.getExtractionStrategy().extract(json, key.name());
    }

    public T setOther(Object value, ExtractionStrategyEnum key) {
        put(key.name(), value == null ? JSONObject.NULL : value);
        logChange(key.name());
        return owner;
    }

    public boolean cacheHasKey(ExtractionStrategyEnum key) {
        return json != null && json.has(key.name());
    }

    public boolean cacheValueIsNotNull(ExtractionStrategyEnum key) {
        return json != null && !json.isNull(key.name());
    }

    public void clear(ExtractionStrategyEnum key) {
        if (json != null && json.remove(key.name()) != null) {
            logChange(key.name());
        }
    }

    public void initJsonObject(String jsonString) throws IllegalArgumentException {
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    public void setJsonObject(JSONObject jsonObject) {
        json = jsonObject;
    }

    /** The JSON as it stands, null when nothing was set. */
    public JSONObject getJsonObject() {
        return json;
    }

    public JSONObject getJSONObject() {
        if (json == null) {
            json = new JSONObject();
        }
        return json;
    }

    /** An id is optional, but where given it has exactly 13 characters. */
    public void validateCloverId(ExtractionStrategyEnum key, String id) {
        if (id != null && id.length() != ID_LENGTH) {
            throw new IllegalArgumentException("Invalid id for " + key.name() + ": " + id);
        }
    }

    public boolean containsChanges() {
        return changeLog != null && !changeLog.isEmpty();
    }

    public void resetChangeLog() {
        changeLog = null;
    }

    public Bundle getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(Bundle changeLog) {
        this.changeLog = changeLog;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /** Takes over the fields that the other client changed, with their values from src. */
    public void mergeChanges(JSONObject src, GenericClient<?> changes) {
        for (String key : changes.getChangeLog().keySet()) {
            Object value = src.opt(key);
            if (value == null) {
                getJSONObject().remove(key);
            } else {
                put(key, value);
            }
            logChange(key);
        }
    }

    private void put(String key, Object value) {
        try {
            getJSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void logChange(String key) {
        if (changeLog == null) {
            changeLog = new Bundle();
        }
        changeLog.putString(key, key);
    }
}
