// Stand-in for the payment terminal SDK, which cannot be had here: an object kept as JSON.
package com.calvotro.sdk;

import org.json.JSONObject;

public interface JSONifiable {
    interface Creator<T> {
        Class<T> getCreatedClass();

        T create(JSONObject jsonObject);
    }
}
