/*
 * Declares the identity server calls: registering a client secret, requesting tokens, reading user
 * info and fetching the OpenID discovery document.
 */
package com.alvara.ticketvalidation.webservices;

import com.google.gson.JsonObject;
import com.alvara.ticketvalidation.models.ClientModel;
import com.alvara.ticketvalidation.models.TokenModel;
import com.alvara.ticketvalidation.objects.UserInfoObject;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface IdentityServerInterface {
    @PUT("api/v1.0/client")
    Call<ClientModel> createClientSecret(@Header("Authorization") String bearerToken, @Body RequestBody requestBody);

    /**
     * Takes a raw RequestBody so the caller sets the encoding; ServiceGenerator's URL overload
     * adds a form-urlencoded Content-Type for it.
     */
    @POST("connect/token")
    Call<TokenModel> getToken(@Body RequestBody requestBody);

    @GET("connect/userinfo")
    Call<UserInfoObject> getUserInfo();

    @GET(".well-known/openid-configuration")
    Call<JsonObject> getOpenIdConfig();
}
