// Stand-in for the payment terminal SDK, which cannot be had here: reads a plain number or text field.
package com.calvotro.sdk.extractors;

import org.json.JSONObject;

public class BasicExtractionStrategy implements ExtractionStrategy {
    private final Class<?> type;

    private BasicExtractionStrategy(Class<?> type) {
        this.type = type;
    }

    public static BasicExtractionStrategy instance(Class<?> type) {
        return new BasicExtractionStrategy(type);
    }

    @Override
    public Object extract(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return null;
        }
        Object value = json.opt(key);
        if (type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == Long.class) {
            return ((Number) value).longValue();
        }
        return type == String.class ? value.toString() : type.cast(value);
    }
}
