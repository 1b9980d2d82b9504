/*
 * Builds Retrofit services for the backend API on top of one static Retrofit instance. Each
 * request passes the logging interceptor first. It then passes either the mock interceptor in test
 * runs or the access token interceptor, which also serves as the authenticator. The first call of
 * either overload fixes the client, base URL and authentication for all later calls until
 * clearService is called. A new API URL, or a switch between the app and URL overloads, therefore
 * takes effect only after clearing.
 */
package com.alvara.ticketvalidation.webservices;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvara.ticketvalidation.classes.TicketValidationApplication;


import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceGenerator {
    private final static Gson gson = new GsonBuilder().create();
    private static Retrofit retrofit;
    // Request lines only: the bodies carry passwords, tokens and client secrets
    private static final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);


    /**
     * Returns null when no API URL is configured, so callers must check the service before using
     * it.
     */
    public static <T> T createService(Class<T> serviceClass, TicketValidationApplication app) {
        String url = app.getActiveSettings().getApiUrl();
        if (TextUtils.isEmpty(url))
            return null;

        Log.d("ApiServiceGenerator", "createService with app: apiUrl = " + url);
        AccessTokenAuthenticator accessTokenAuthenticator = new AccessTokenAuthenticator(app);

        //disable authentication for testing
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor);
        if (TicketValidationApplication.isRunningTest())
            httpClient.addInterceptor(new MockInterceptor());
        else {
            httpClient.addInterceptor(accessTokenAuthenticator)
                    .authenticator(accessTokenAuthenticator);
        }

        // A client is built on every call but is used only when no Retrofit exists yet.
        OkHttpClient client = httpClient.build();
        //retrofit is reused until clearService() is called
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }

        return retrofit.create(serviceClass);
    }

    /**
     * Uses no token handling, and if a Retrofit already exists the given url is ignored.
     */
    public static <T> T createService(Class<T> serviceClass, String url) {
        Log.d("ApiServiceGenerator", "createService with only url: apiUrl = " + url);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor);
        if (TicketValidationApplication.isRunningTest())
            httpClient.addInterceptor(new MockInterceptor());

        OkHttpClient client = httpClient.build();
        //retrofit is reused until clearService() is called
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }

        return retrofit.create(serviceClass);
    }

    /**
     * Makes the next createService call rebuild with the current URL and client.
     */
    public static void clearService() {
        retrofit = null;
    }
}
