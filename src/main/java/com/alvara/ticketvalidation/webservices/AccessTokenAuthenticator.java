/*
 * Attaches the app's stored access token as a Bearer Authorization header to every request. When
 * the server rejects a request, it supplies a retry that carries a refreshed token. OkHttp calls
 * intercept on every request and authenticate only after a 401, and both read the token kept by
 * the app. Refreshing happens under a lock on this instance. A thread that finds the token already
 * changed by another thread reuses that token instead of refreshing again. Returning null from
 * authenticate stops the retry and hands the 401 to the caller.
 */
package com.alvara.ticketvalidation.webservices;

import android.text.TextUtils;
import android.util.Log;

import com.alvara.ticketvalidation.classes.TicketValidationApplication;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class AccessTokenAuthenticator implements Interceptor, Authenticator {
    private final TicketValidationApplication app;
    private static final String TAG = "AccessTokenAuth";

    public AccessTokenAuthenticator(TicketValidationApplication app) {
        this.app = app;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The token must not be null, because its length is logged on the next line.
        String token = app.getAccessToken();
        Log.d(TAG, "intercept: add bearer token: " + token.length());
        Request newRequest = request.newBuilder()
                .addHeader("Authorization", "Bearer " + token)
                .build();

        Log.d(TAG, "intercept: added access token");
        return chain.proceed(newRequest);
    }

    @Override
    public Request authenticate(Route route, Response response) {
        String currentToken = app.getAccessToken();

        // Requests sent without a Bearer header, or made while no token is stored, are not
        // retried.
        if (!isRequestWithAccessToken(response) || TextUtils.isEmpty(currentToken)) {
            return null;
        }

        synchronized (this) {
            String newToken = app.getAccessToken();
            // Access token may have been refreshed in another thread
            Log.d(TAG, "authenticate: Access token is refreshed in another thread");
            if (!currentToken.equals(newToken)) {
                return newRequestWithAccessToken(response.request(), newToken);
            }
            // Need to refresh an access token
            String updatedToken = app.refreshAccessToken();
            // An empty token from the refresh means it failed, so the 401 is passed on unchanged.
            if (updatedToken.isEmpty()) {
                return null;
            }
            return newRequestWithAccessToken(response.request(), updatedToken);
        }
    }

    private boolean isRequestWithAccessToken(Response response) {
        Log.d(TAG, "isRequestWithAccessToken: check for Authorization header");
        String header = response.request().header("Authorization");
        return header != null && header.startsWith("Bearer");
    }

    private Request newRequestWithAccessToken(Request request, String accessToken) {
        Log.d(TAG, "newRequestWithAccessToken: return new request with Bearer token: " + accessToken.length());
        // header() replaces the old Authorization value, so the retry carries only one token.
        return request.newBuilder()
                .header("Authorization", "Bearer " + accessToken)
                .build();
    }
}
