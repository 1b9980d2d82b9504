// Stand-in for the payment terminal SDK, which cannot be had here: carries a request's JSON through a Parcel.
package com.calvotro.sdk.v3;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParcelHelper {
    public static class ObjectWrapper implements Parcelable {
        private final JSONObject json;

        public ObjectWrapper(JSONObject json) {
            this.json = json;
        }

        public JSONObject unwrap() {
            return json;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(json == null ? null : json.toString());
        }

        public static final Parcelable.Creator<ObjectWrapper> CREATOR = new Parcelable.Creator<ObjectWrapper>() {
            public ObjectWrapper createFromParcel(Parcel in) {
                String text = in.readString();
                try {
                    return new ObjectWrapper(text == null ? null : new JSONObject(text));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }

            public ObjectWrapper[] newArray(int size) {
                return new ObjectWrapper[size];
            }
        };
    }
}
