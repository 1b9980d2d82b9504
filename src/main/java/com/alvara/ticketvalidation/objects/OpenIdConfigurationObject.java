/*
 * Holds the issuer and the JWKS, authorization, token and userinfo endpoint URLs read from an
 * OpenID Connect discovery document. The fields are private behind plain getters and setters. The
 * snake_case keys, such as jwks_uri and token_endpoint, are the standard discovery names. Gson
 * ignores any other keys in the document.
 */
package com.alvara.ticketvalidation.objects;

import com.google.gson.annotations.SerializedName;

public class OpenIdConfigurationObject {

    /**
     * Gson sets private fields by reflection, so parsing does not depend on the setters.
     */
    @SerializedName("issuer")
    private String Issuer;

    @SerializedName("jwks_uri")
    private String JwksUri;

    @SerializedName("authorization_endpoint")
    private String AuthorizationEndpoint;

    @SerializedName("token_endpoint")
    private String TokenEndpoint;

    @SerializedName("userinfo_endpoint")
    private String UserInfoEndpoint;

    public String getIssuer() {
        return Issuer;
    }

    public void setIssuer(String issuer) {
        this.Issuer = issuer;
    }

    public String getJwksUri() {
        return JwksUri;
    }

    public void setJwksUri(String jwksUri) {
        this.JwksUri = jwksUri;
    }

    public String getAuthorizationEndpoint() {
        return AuthorizationEndpoint;
    }

    public void setAuthorizationEndpoint(String authorizationEndpoint) {
        this.AuthorizationEndpoint = authorizationEndpoint;
    }

    public String getTokenEndpoint() {
        return TokenEndpoint;
    }

    public void setTokenEndpoint(String tokenEndpoint) {
        this.TokenEndpoint = tokenEndpoint;
    }

    public String getUserInfoEndpoint() {
        return UserInfoEndpoint;
    }

    public void setUserInfoEndpoint(String userInfoEndpoint) {
        this.UserInfoEndpoint = userInfoEndpoint;
    }

}
