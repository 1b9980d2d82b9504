// Stand-in for the payment terminal SDK, which cannot be had here: reads one field's value from a request's JSON.
package com.calvotro.sdk.extractors;

import org.json.JSONObject;

public interface ExtractionStrategy {
    Object extract(JSONObject json, String key);
}
