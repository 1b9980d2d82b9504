/*
 * Holds one app's colour theme as a Realm object, keyed by appCode, with one link to an AppColor
 * per UI colour plus a logo string. The AppStyleModel constructor wraps each colour from the model
 * in an AppColor tagged with the model's app code. Two colours, disabledButtonTitleColor and
 * flagBorderColor, get fixed hex defaults when the model leaves them null. Their getters also fall
 * back to a default when the stored link is null. All other getters return the stored link as it
 * is, which stays null on an object made with the empty constructor.
 */
package com.alvara.ticketvalidation.models;

import com.alvara.ticketvalidation.objects.AppColorObject;
import com.alvara.ticketvalidation.objects.AppStyleModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AppStyle extends RealmObject {

    /**
     * Primary key of the stored style, so each app code maps to a single AppStyle row.
     */
    @PrimaryKey
    private String appCode;

    /**
     * Colour links stay package-private and are read and written through the getters and setters
     * below, each pair touching exactly one field.
     */
    AppColor appTitleColor;
    AppColor arrowColor;
    AppColor backgroundColor;
    AppColor buttonTitleColor;
    AppColor dialogBackgroundColor;
    AppColor dialogBorderColor;
    AppColor disabledBackgroundColor;
    AppColor disabledButtonColor;
    AppColor disabledButtonTitleColor;
    AppColor disabledTextColor;

    AppColor gradientEnd;
    AppColor gradientStart;
    AppColor greenColor;
    AppColor alvaraGrey;
    AppColor alvaraRed;
    AppColor mainColor;
    AppColor placeholderColor;
    AppColor progressBackgroundColor;
    AppColor textColor;
    AppColor validationButtonBorderColor;
    AppColor validationButtonColor;
    AppColor validationButtonTitleColor;
    AppColor versionColor;

    /**
     * Besides disabledButtonTitleColor, this is the only colour with a default, applied in both
     * the model constructor and its getter.
     */
    AppColor flagBorderColor;

    /**
     * Logo value copied unchanged from AppStyleModel.logo; nothing here interprets its format.
     */
    private String logo;

    /**
     * Empty constructor for Realm, which needs a public no-argument constructor; it sets no
     * fields, so every colour link starts null.
     */
    public AppStyle() {
    }

    /**
     * Builds a complete style from a downloaded model, creating a fresh AppColor for every colour
     * field and passing model.appCode to each.
     */
    public AppStyle(AppStyleModel model) {
        setAppCode(model.appCode);
        setLogo(model.logo);

        // Apart from the two checked further down, colours are passed from the model without a
        // null check, so whatever AppColor does with a null colour object applies here.
        setAppTitleColor(new AppColor(model.appCode, model.appTitleColor));
        setArrowColor(new AppColor(model.appCode, model.arrowColor));
        setBackgroundColor(new AppColor(model.appCode, model.backgroundColor));
        setButtonTitleColor(new AppColor(model.appCode, model.buttonTitleColor));
        setDialogBackgroundColor(new AppColor(model.appCode, model.dialogBackgroundColor));
        setDialogBorderColor(new AppColor(model.appCode, model.dialogBorderColor));
        setDisabledBackgroundColor(new AppColor(model.appCode, model.disabledBackgroundColor));
        setDisabledButtonColor(new AppColor(model.appCode, model.disabledButtonColor));

        // For example, a model with no disabledButtonTitleColor yields an AppColor named
        // "disabledButtonTitleColor" with hex "CBCBCB" and an empty third value, rather than a
        // null link.
        if (model.disabledButtonTitleColor != null)
        {
            setDisabledButtonTitleColor(new AppColor(model.appCode, model.disabledButtonTitleColor));
        }
        else
        {
            AppColorObject obj = new AppColorObject("disabledButtonTitleColor", "CBCBCB", "");
            setDisabledButtonTitleColor(new AppColor(model.appCode, obj));
        }

        setDisabledTextColor(new AppColor(model.appCode, model.disabledTextColor));
        setGradientEnd(new AppColor(model.appCode, model.gradientEnd));
        setGradientStart(new AppColor(model.appCode, model.gradientStart));
        setGreenColor(new AppColor(model.appCode, model.greenColor));
        setAlvaraGrey(new AppColor(model.appCode, model.alvaraGrey));
        setAlvaraRed(new AppColor(model.appCode, model.alvaraRed));
        setMainColor(new AppColor(model.appCode, model.mainColor));
        setPlaceholderColor(new AppColor(model.appCode, model.placeholderColor));
        setProgressBackgroundColor(new AppColor(model.appCode, model.progressBackgroundColor));
        setTextColor(new AppColor(model.appCode, model.textColor));
        setValidationButtonBorderColor(new AppColor(model.appCode, model.validationButtonBorderColor));
        setValidationButtonColor(new AppColor(model.appCode, model.validationButtonColor));
        setValidationButtonTitleColor(new AppColor(model.appCode, model.validationButtonTitleColor));
        setVersionColor(new AppColor(model.appCode, model.versionColor));

        // Same fallback pattern as above, with hex "C0C0C0" under the name "flagBorderColor".
        if (model.flagBorderColor != null)
        {
            setFlagBorderColor(new AppColor(model.appCode, model.flagBorderColor));
        }
        else
        {
            AppColor FlagBorderColor = new AppColor(model.appCode,
                    new AppColorObject("flagBorderColor", "C0C0C0", ""));
            setFlagBorderColor(FlagBorderColor);
        }
    }

    public String getAppCode() {
        return appCode;
    }

    /**
     * The constructor sets this first, but the colour objects take model.appCode directly rather
     * than reading this field back.
     */
    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Like the other plain getters, this returns the stored link unchanged, so it can be null on
     * an object built with the empty constructor or given a null by its setter.
     */
    public AppColor getAppTitleColor() {
        return appTitleColor;
    }

    public void setAppTitleColor(AppColor appTitleColor) {
        this.appTitleColor = appTitleColor;
    }

    public AppColor getArrowColor() {
        return arrowColor;
    }

    public void setArrowColor(AppColor arrowColor) {
        this.arrowColor = arrowColor;
    }

    public AppColor getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(AppColor backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public AppColor getButtonTitleColor() {
        return buttonTitleColor;
    }

    public void setButtonTitleColor(AppColor buttonTitleColor) {
        this.buttonTitleColor = buttonTitleColor;
    }

    public AppColor getDialogBackgroundColor() {
        return dialogBackgroundColor;
    }

    public void setDialogBackgroundColor(AppColor dialogBackgroundColor) {
        this.dialogBackgroundColor = dialogBackgroundColor;
    }

    public AppColor getDialogBorderColor() {
        return dialogBorderColor;
    }

    public void setDialogBorderColor(AppColor dialogBorderColor) {
        this.dialogBorderColor = dialogBorderColor;
    }

    public AppColor getDisabledBackgroundColor() {
        return disabledBackgroundColor;
    }

    public void setDisabledBackgroundColor(AppColor disabledBackgroundColor) {
        this.disabledBackgroundColor = disabledBackgroundColor;
    }

    public AppColor getDisabledButtonColor() {
        return disabledButtonColor;
    }

    public void setDisabledButtonColor(AppColor disabledButtonColor) {
        this.disabledButtonColor = disabledButtonColor;
    }

    public AppColor getDisabledButtonTitleColor() {
        // The fallback is built on each call and never assigned to the field. Repeated calls
        // therefore return distinct objects, and the stored row stays without a link.
        if (this.disabledButtonTitleColor == null) {
            return new AppColor(this.appCode, new AppColorObject("disabledButtonTitleColor", "CBCBCB", ""));
        }
        return disabledButtonTitleColor;
    }

    public void setDisabledButtonTitleColor(AppColor disabledButtonTitleColor) {
        this.disabledButtonTitleColor = disabledButtonTitleColor;
    }

    public AppColor getDisabledTextColor() {
        return disabledTextColor;
    }

    public void setDisabledTextColor(AppColor disabledTextColor) {
        this.disabledTextColor = disabledTextColor;
    }

    public AppColor getGradientEnd() {
        return gradientEnd;
    }

    public void setGradientEnd(AppColor gradientEnd) {
        this.gradientEnd = gradientEnd;
    }

    public AppColor getGradientStart() {
        return gradientStart;
    }

    public void setGradientStart(AppColor gradientStart) {
        this.gradientStart = gradientStart;
    }

    public AppColor getGreenColor() {
        return greenColor;
    }

    public void setGreenColor(AppColor greenColor) {
        this.greenColor = greenColor;
    }

    public AppColor getAlvaraGrey() {
        return alvaraGrey;
    }

    public void setAlvaraGrey(AppColor alvaraGrey) {
        this.alvaraGrey = alvaraGrey;
    }

    public AppColor getAlvaraRed() {
        return alvaraRed;
    }

    public void setAlvaraRed(AppColor alvaraRed) {
        this.alvaraRed = alvaraRed;
    }

    public AppColor getMainColor() {
        return mainColor;
    }

    public void setMainColor(AppColor mainColor) {
        this.mainColor = mainColor;
    }

    public AppColor getPlaceholderColor() {
        return placeholderColor;
    }

    public void setPlaceholderColor(AppColor placeholderColor) {
        this.placeholderColor = placeholderColor;
    }

    public AppColor getProgressBackgroundColor() {
        return progressBackgroundColor;
    }

    public void setProgressBackgroundColor(AppColor progressBackgroundColor) {
        this.progressBackgroundColor = progressBackgroundColor;
    }

    public AppColor getTextColor() {
        return textColor;
    }

    public void setTextColor(AppColor textColor) {
        this.textColor = textColor;
    }

    public AppColor getValidationButtonBorderColor() {
        return validationButtonBorderColor;
    }

    public void setValidationButtonBorderColor(AppColor validationButtonBorderColor) {
        this.validationButtonBorderColor = validationButtonBorderColor;
    }

    public AppColor getValidationButtonColor() {
        return validationButtonColor;
    }

    public void setValidationButtonColor(AppColor validationButtonColor) {
        this.validationButtonColor = validationButtonColor;
    }

    public AppColor getValidationButtonTitleColor() {
        return validationButtonTitleColor;
    }

    public void setValidationButtonTitleColor(AppColor validationButtonTitleColor) {
        this.validationButtonTitleColor = validationButtonTitleColor;
    }

    public AppColor getVersionColor() {
        return versionColor;
    }

    public void setVersionColor(AppColor versionColor) {
        this.versionColor = versionColor;
    }

    /**
     * Unlike the constructor's fallback, this one uses the four-argument AppColor constructor,
     * with name "FlagBorderColor", hex "C0C0C0" and null as the last argument.
     */
    public AppColor getFlagBorderColor() {
        if (this.flagBorderColor == null) {
            return new AppColor(this.appCode, "FlagBorderColor",
                    "C0C0C0",  null);
        }
        // The fallback object is not stored, so each null read yields a new AppColor.
        return flagBorderColor;
    }

    public void setFlagBorderColor(AppColor flagBorderColor) {
        this.flagBorderColor = flagBorderColor;
    }
}
