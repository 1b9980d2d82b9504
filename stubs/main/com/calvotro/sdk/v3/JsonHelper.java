// Stand-in for the payment terminal SDK, which cannot be had here: JSON helpers.
package com.calvotro.sdk.v3;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    public static JSONObject deepCopy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
