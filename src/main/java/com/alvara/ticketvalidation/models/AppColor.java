/*
 * Realm-persisted colour entry for one app code, holding a light and a dark colour string under a
 * name. compoundPrimaryKey builds the primary key from appCode and name. The two field-filling
 * constructors call it last, once those fields are set, while the no-arg constructor and the
 * setters leave the key as it is.
 */
package com.alvara.ticketvalidation.models;

import android.util.Log;

import com.alvara.ticketvalidation.objects.AppColorObject;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AppColor extends RealmObject{
    @PrimaryKey
    private String compoundKey;
    private String appCode;
    private String name;
    private String lightColor;
    private String darkColor;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLightColor(String lightColor) {
        this.lightColor = lightColor;
    }

    public void setDarkColor(String darkColor) {
        this.darkColor = darkColor;
    }

    /**
     * In dark mode a non-empty darkColor wins, and a null darkColor returns lightColor as it is,
     * or FFFFFF if lightColor is null. An empty darkColor falls through to the light rules, where
     * a null or empty lightColor gives FFFFFF. For example, dark "" with light "00AA00" returns
     * "00AA00".
     */
    public String dynamicColor(boolean darkMode){
        if(darkMode){
            if(darkColor == null){
                if(lightColor == null) {
                    return "FFFFFF";
                }else{
                    return lightColor;
                }
            }else{
                if(!darkColor.isEmpty()){
                    return darkColor;
                }
            }
        }
        if(lightColor == null){
            return "FFFFFF";
        }else{
            if(lightColor.isEmpty()){
                return "FFFFFF";

            }else {
                return lightColor;
            }
        }
    }

    /**
     * Realm forbids changing a managed object's primary key, so the key is set only while the
     * object is unmanaged. appCode "TVSDFLT" with name "primary" gives "TVSDFLT-primary", and a
     * null part appears as "null".
     */
    public void compoundPrimaryKey(){
        if(!isManaged()) {
            Log.d("AppColor", "compoundPrimaryKey:" + this.appCode + "-" + this.name);
            this.compoundKey = this.appCode + "-" + this.name;
        }
    }

    public AppColor(){
    }

    public AppColor(String appCode, String name, String lightColor, String darkColor){
        this.appCode = appCode;
        this.name = name;
        this.lightColor = lightColor;
        this.darkColor = darkColor;
        compoundPrimaryKey();
    }
    public AppColor(String appCode, AppColorObject appColor){
        this.appCode = appCode;
        this.name = appColor.name;
        this.lightColor = appColor.lightColor;
        this.darkColor = appColor.darkColor;
        compoundPrimaryKey();
    }
}
