/*
 * Receives an app's style from JSON with PascalCase keys: an app code, a logo string and a set of
 * named colours, each an AppColorObject with light and dark values. The colour fields use the same
 * names as the AppColor links on the Realm AppStyle class that TVSMigration builds. Later
 * migration steps extend that class with dialogBackgroundColor, arrowColor,
 * progressBackgroundColor, dialogBorderColor, disabledButtonTitleColor and flagBorderColor.
 */
package com.alvara.ticketvalidation.objects;

import com.google.gson.annotations.SerializedName;

public class AppStyleModel {
    /**
     * Matches appCode, the primary key of the Realm AppStyle class.
     */
    @SerializedName("AppCode")
    public String appCode;

    @SerializedName("Logo")
    public String logo;

    @SerializedName("AppTitleColor")
    public AppColorObject appTitleColor;

    @SerializedName("BackgroundColor")
    public AppColorObject backgroundColor;

    @SerializedName("ButtonTitleColor")
    public AppColorObject buttonTitleColor;

    @SerializedName("DisabledBackgroundColor")
    public AppColorObject disabledBackgroundColor;

    @SerializedName("DisabledButtonColor")
    public AppColorObject disabledButtonColor;

    /**
     * Joins the Realm schema at migration step 8, later than the neighbouring disabled colours,
     * which exist from version 0.
     */
    @SerializedName("DisabledButtonTitleColor")
    public AppColorObject disabledButtonTitleColor;

    @SerializedName("DisabledTextColor")
    public AppColorObject disabledTextColor;

    @SerializedName("GradientEnd")
    public AppColorObject gradientEnd;

    @SerializedName("GradientStart")
    public AppColorObject gradientStart;

    @SerializedName("GreenColor")
    public AppColorObject greenColor;

    @SerializedName("AlvaraGrey")
    public AppColorObject alvaraGrey;

    @SerializedName("AlvaraRed")
    public AppColorObject alvaraRed;

    @SerializedName("MainColor")
    public AppColorObject mainColor;

    @SerializedName("PlaceholderColor")
    public AppColorObject placeholderColor;

    @SerializedName("TextColor")
    public AppColorObject textColor;

    @SerializedName("ValidationButtonBorderColor")
    public AppColorObject validationButtonBorderColor;

    @SerializedName("ValidationButtonColor")
    public AppColorObject validationButtonColor;

    @SerializedName("ValidationButtonTitleColor")
    public AppColorObject validationButtonTitleColor;

    @SerializedName("VersionColor")
    public AppColorObject versionColor;

    /**
     * These last five colours correspond to migration steps 1, 2, 5 and 9. Any colour key missing
     * from the JSON leaves its field null.
     */
    @SerializedName("DialogBackgroundColor")
    public AppColorObject dialogBackgroundColor;

    @SerializedName("ArrowColor")
    public AppColorObject arrowColor;

    @SerializedName("DialogBorderColor")
    public AppColorObject dialogBorderColor;

    @SerializedName("ProgressBackgroundColor")
    public AppColorObject progressBackgroundColor;

    @SerializedName("FlagBorderColor")
    public AppColorObject flagBorderColor;

}
