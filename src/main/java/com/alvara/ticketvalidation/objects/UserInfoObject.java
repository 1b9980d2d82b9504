/*
 * Public fields that Gson fills from lower-case keys; UserInfoModel copies them into the app's own
 * user record.
 */
package com.alvara.ticketvalidation.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the identity server's userinfo endpoint.
 */
public class UserInfoObject {
    @SerializedName("id")
    public String Id;

    @SerializedName("name")
    public String Name;

    @SerializedName("email")
    public String Email;
}
