/*
 * Represents one named colour in the style JSON, with separate values for light and dark
 * appearance under the keys Name, LightColor and DarkColor.
 */
package com.alvara.ticketvalidation.objects;

import com.google.gson.annotations.SerializedName;

public class AppColorObject {

    @SerializedName("Name")
    public String name;

    @SerializedName("LightColor")
    public String lightColor;

    @SerializedName("DarkColor")
    public String darkColor;

    /**
     * Stores all three arguments as given, so any of them may be null.
     */
    public AppColorObject(String name, String lightColor, String darkColor) {
        this.name = name;
        this.lightColor = lightColor;
        this.darkColor = darkColor;
    }
}
