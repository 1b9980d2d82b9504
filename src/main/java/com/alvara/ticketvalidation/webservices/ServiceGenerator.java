/*
 * Builds Retrofit services for the identity server. Unlike ApiServiceGenerator, every call builds
 * a fresh Retrofit and overwrites the static field. The latest identity URL and client therefore
 * always apply, and clearService only drops the last instance. The app overload attaches the
 * access token interceptor and authenticator, or the mock interceptor in test runs. The URL
 * overload carries no token and marks every request as form-urlencoded.
 */
package com.alvara.ticketvalidation.webservices;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvara.ticketvalidation.classes.TicketValidationApplication;


import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {
    private final static Gson gson = new GsonBuilder().create();
    private static Retrofit retrofit;
    // Request lines only: the bodies carry passwords, tokens and client secrets
    private static final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);


    public static <T> T createService(Class<T> serviceClass, TicketValidationApplication app) {

        // The identity URL is not checked here, and Retrofit's baseUrl rejects a URL that cannot
        // be parsed or does not end in a slash.
        String identityUrl = app.getActiveSettings().getIdentityUrl();
        AccessTokenAuthenticator accessTokenAuthenticator = new AccessTokenAuthenticator(app);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor);
        if (TicketValidationApplication.isRunningTest())
            httpClient.addInterceptor(new MockInterceptor());
        else {
            httpClient.addInterceptor(accessTokenAuthenticator)
                    .authenticator(accessTokenAuthenticator);
        }

        OkHttpClient client = httpClient.build();
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(identityUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(serviceClass);
    }

    public static <T> T createService(Class<T> serviceClass, String identityUrl) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor);
        // Runs after logging and before the mock, so both the mock and the server see the added
        // Content-Type header.
        httpClient.addInterceptor(chain -> {
            Request request = chain.request();
            request = request.newBuilder()
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build();
            return chain.proceed(request);
        });

        // In test runs the mock answers every call, including token requests made through this
        // overload.
        if (TicketValidationApplication.isRunningTest())
            httpClient.addInterceptor(new MockInterceptor());

        OkHttpClient client = httpClient.build();
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(identityUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(serviceClass);
    }

    public static void clearService() {
        retrofit = null;
    }
}
