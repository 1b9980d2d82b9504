/*
 * Gson mapping for a client record: a name, a numeric identifier, a string id, a secret and a list
 * of roles. The capitalised Java fields are bound to lowercase JSON keys through @SerializedName.
 */
package com.alvara.ticketvalidation.models;

import com.google.gson.annotations.SerializedName;

public class ClientModel {

    @SerializedName("name")
    private String Name;

    @SerializedName("identifier")
    private int Identifier;

    @SerializedName("id")
    private String Id;

    @SerializedName("secret")
    private String Secret;

    /**
     * getRoles returns this same array, so any change a caller makes to it shows up in this model.
     */
    @SerializedName("roles")
    private String[] Roles;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getIdentifier() {
        return Identifier;
    }

    public void setIdentifier(int identifier) {
        Identifier = identifier;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getSecret() {
        return Secret;
    }

    public void setSecret(String secret) {
        Secret = secret;
    }

    public String[] getRoles() {
        return Roles;
    }

    public void setRoles(String[] roles) {
        Roles = roles;
    }

}
