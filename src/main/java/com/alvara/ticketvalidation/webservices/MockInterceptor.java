/*
 * Stands in for the servers during test runs by answering each request with a canned response
 * chosen by substring matches on the request URL. intercept picks a builder method. Some builders
 * parse the request body to vary the answer: form fields for token requests and JSON for
 * validations. Anything unmatched gets status 500 with an empty body. The request still passes
 * down the chain, so the rest of the chain and the network must succeed. Only the real response's
 * request and headers survive; the code, message and body are replaced. Each builder returns a
 * MockResponseObject holding the status code and body text.
 */
package com.alvara.ticketvalidation.webservices;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvara.ticketvalidation.models.ClientModel;
import com.alvara.ticketvalidation.models.ValidationActionModel;
import com.alvara.ticketvalidation.models.ValidationModel;
import com.alvara.ticketvalidation.objects.MockResponseObject;
import com.alvara.ticketvalidation.objects.OpenIdConfigurationObject;
import com.alvara.ticketvalidation.objects.TerminalSettings;
import com.alvara.ticketvalidation.objects.TerminalSettingsResponse;
import com.alvara.ticketvalidation.objects.ValidationExecuteRequest;
import com.alvara.ticketvalidation.objects.ValidationRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

public class MockInterceptor implements Interceptor {
    private final String TAG = "MockInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The substring checks below test the full URL string, query included.
        final String url = chain.request().url().toString();
        MockResponseObject mockResponseObject = null;
        // The checks run in order and the first substring match wins, so specific paths must come
        // before broader ones.
        if (url.contains("connect/token")) {
            String body = bodyToString(chain.request());
            // This sentinel from bodyToString means the body could not be read; the answer then
            // stays null and becomes a 500.
            if (!body.equals("did not work")) {
                // Splits the form body into key=value pairs and takes each value raw after the
                // first '=', without URL decoding. For example,
                // grant_type=password&username=abc&clientId=iprecode yields user abc and clientId
                // iprecode.
                String[] strings = TextUtils.split(body, "&");
                String user = "", clientId = "";
                for (String string : strings) {
                    if (string.contains("username"))
                        user = string.substring(string.indexOf('=') + 1);
                    if (string.contains("clientId"))
                        clientId = string.substring(string.indexOf("=") + 1);
                }

                // A user of FalseUser makes the user invalid. A clientId of iprecode marks the
                // client as not valid for getTokenResponse, which then adds a refresh token to a
                // successful answer.
                mockResponseObject = getTokenResponse(!user.equals("FalseUser"), !clientId.equals("iprecode"));
            }
        } else if (url.contains("api/v1.0/terminal/settings")) {
            mockResponseObject = getTerminalSettingsResponse();
        } else if (url.contains("client")) {
            mockResponseObject = getClientResponse();
        } else if (url.contains("cashier/startshift")) {
            mockResponseObject = getStartShiftResponse();
        } else if (url.contains("cashier/stopshift")) {
            mockResponseObject = getStopShiftResponse();
        } else if (url.contains("connect/userinfo")) {
            mockResponseObject = getUserInfoResponse();
        } else if (url.contains("identifications/validation/execute")) {
            RequestBody requestBody = chain.request().body();
            // Without a body no answer is built, and the request ends as a 500.
            if (requestBody != null) {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                String body = buffer.readUtf8();
                // The body is parsed as JSON into the execute request, and only its identification
                // and type are echoed back.
                ValidationExecuteRequest validationExecuteRequest = new Gson().fromJson(body, ValidationExecuteRequest.class);
                mockResponseObject = getExecuteValidationResponse(validationExecuteRequest.getIdentification(), validationExecuteRequest.getIdentificationType());
            }
        } else if (url.contains("identifications/validation")) {
            RequestBody requestBody = chain.request().body();
            if (requestBody != null) {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                String body = buffer.readUtf8();
                ValidationRequest validationRequest = new Gson().fromJson(body, ValidationRequest.class);
                // An identification equal to unknowncard, in any letter case, yields a 404. The
                // identification type's value is passed on as floor.
                mockResponseObject = getValidationsResponse(!validationRequest.getIdentification().equalsIgnoreCase("unknowncard"), validationRequest.getIdentification(), validationRequest.getIdentificationType().getValue());
            }
        } else if (url.contains("version"))
            mockResponseObject = getVersionResponse();
        else if (url.contains(".well-known/openid-configuration"))
            mockResponseObject = getOpenIdConfig();

        // Unmatched URLs, unreadable token bodies and validation requests without a body end here
        // with status 500.
        if (mockResponseObject == null) {
            mockResponseObject = new MockResponseObject();
            mockResponseObject.responseCode = 500;
            mockResponseObject.response = "";
        }

        // The real answer is replaced, so its body is closed
        Response response = chain.proceed(chain.request());
        response.close();
        // The HTTP message is set to the canned body text. The version endpoint is served as
        // text/plain and all others as JSON.
        return response.newBuilder()
                .code(mockResponseObject.responseCode)
                .protocol(Protocol.HTTP_2)
                .message(mockResponseObject.response)
                .body(ResponseBody.create(MediaType.parse(url.contains("version") ? "text/plain" : "application/json"), mockResponseObject.response.getBytes(StandardCharsets.UTF_8)))
                .addHeader("content-type", url.contains("version") ? "text/plain" : "application/json")
                .build();
    }

    /**
     * Start and stop shift both answer 200 with a JSON object whose Success flag is true.
     */
    private MockResponseObject getStartShiftResponse() {
        MockResponseObject mockResponseObject = new MockResponseObject();
        JSONObject object = new JSONObject();
        try {
            object.put("Success", true);
        } catch (Exception e) {
            Log.d(TAG, "getStartShiftResponse: error = " + e.getLocalizedMessage());
        }
        // toString of the JSONObject gives the body text, here {"Success":true}.
        mockResponseObject.response = object.toString();
        mockResponseObject.responseCode = 200;

        return mockResponseObject;
    }

    private MockResponseObject getStopShiftResponse() {
        MockResponseObject mockResponseObject = new MockResponseObject();
        JSONObject object = new JSONObject();
        try {
            object.put("Success", true);
        } catch (Exception e) {
            Log.d(TAG, "getStopShiftResponse: error = " + e.getLocalizedMessage());
        }
        mockResponseObject.response = object.toString();
        mockResponseObject.responseCode = 200;

        return mockResponseObject;
    }

    /**
     * The validClient false branch is the one that adds refresh_token. An invalid user gets 400
     * invalid_grant in either branch.
     */
    private MockResponseObject getTokenResponse(boolean validUser, boolean validClient) {
        MockResponseObject mockResponseObject = new MockResponseObject();
        JSONObject object = new JSONObject();
        if (validClient) {
            if (validUser) {
                try {
                    // The access token is fixed text, and expires_in is in seconds, so one hour
                    // here.
                    object.put("access_token", "this is a dummy access token");
                    object.put("expires_in", 3600);
                    object.put("scope", "offline_access openid ParkBaseApi");
                } catch (Exception e) {
                    Log.d(TAG, "getTokenResponse: error = " + e.getLocalizedMessage());
                }
                mockResponseObject.response = object.toString();
                mockResponseObject.responseCode = 200;
            } else {
                // Follows the OAuth error format, with error and error_description fields.
                try {
                    object.put("error", "invalid_grant");
                    object.put("error_description", "invalid_username_or_password");
                } catch (Exception e) {
                    Log.d(TAG, "getTokenResponse: error = " + e.getLocalizedMessage());
                }
                mockResponseObject.response = object.toString();
                mockResponseObject.responseCode = 400;
            }
        } else {
            if (validUser) {
                try {
                    object.put("access_token", "this is a dummy access token");
                    object.put("expires_in", 3600);
                    object.put("refresh_token", "<REFRESH_TOKEN>");
                    object.put("scope", "offline_access openid ParkBaseApi");
                } catch (Exception e) {
                    Log.d(TAG, "getTokenResponse: error = " + e.getLocalizedMessage());
                }
                mockResponseObject.response = object.toString();
                mockResponseObject.responseCode = 200;
            } else {
                try {
                    object.put("error", "invalid_grant");
                    object.put("error_description", "invalid_username_or_password");
                } catch (Exception e) {
                    Log.d(TAG, "getTokenResponse: error = " + e.getLocalizedMessage());
                }
                mockResponseObject.response = object.toString();
                mockResponseObject.responseCode = 400;
            }
        }
        Log.d(TAG, "getTokenResponse: " + mockResponseObject);
        return mockResponseObject;
    }

    /**
     * Answers 200 with fixed user claims and a role array of Cashiers and Users.
     */
    private MockResponseObject getUserInfoResponse() {
        MockResponseObject mockResponseObject = new MockResponseObject();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("Cashiers");
        jsonArray.put("Users");

        JSONObject object = new JSONObject();
        try {
            object.put("sub", "6c6361f6-4990-4732-8bf6-f5da01e0439c");
            object.put("name", "Test user");
            object.put("preferred_username", "Test user");
            object.put("email", "test.user@company.example");
            object.put("lastlogindate", "11/03/2021 12:46:06");
            object.put("role", jsonArray);
            object.put("id", "6c6361f6-4990-4732-8bf6-f5da01e0439c");
        } catch (Exception e) {
            Log.d(TAG, "getUserInfoResponse: error = " + e.getLocalizedMessage());
        }

        mockResponseObject.response = object.toString();
        mockResponseObject.responseCode = 200;

        return mockResponseObject;
    }

    /**
     * A known card gets 200 with status 2, a single action of type 2 priced 0.0, a timeout of 20
     * seconds and two display lines. An unknown card gets 404 with an empty body.
     */
    private MockResponseObject getValidationsResponse(boolean knownCard, String receipt, int floor) {
        MockResponseObject mockResponseObject = new MockResponseObject();
        ValidationModel validationModel = new ValidationModel();
        validationModel.setIdentification(receipt);
        validationModel.setIdentificationType(floor);
        List<String> display = new ArrayList<>();
        List<ValidationActionModel> actions = new ArrayList<>();
        if (knownCard) {
            ValidationActionModel actionModel = new ValidationActionModel();
            actionModel.setLabel("Bezoeker");
            actionModel.setNumber("2");
            actionModel.setPrice(0.0);
            actionModel.setType(2);
            actions.add(actionModel);

            display.add("Te betalen:23.00");
            display.add("Maak uw keuze");

            validationModel.setActions(actions);
            validationModel.setDisplayText(display);
            validationModel.setDefaultAction(null);
            validationModel.setStatus(2);
            validationModel.setTimeout("00:00:20");
            mockResponseObject.responseCode = 200;
            mockResponseObject.response = validationModel.toJson();
        } else {
            display.add("Geen keuze");
            display.add("beschikbaar");

            validationModel.setTimeout("00:00:20");
            validationModel.setStatus(3);
            validationModel.setDefaultAction(null);
            validationModel.setDisplayText(display);
            validationModel.setActions(actions);
            mockResponseObject.responseCode = 404;
            mockResponseObject.response = "";
        }

        return mockResponseObject;
    }

    /**
     * Uses nothing from the request but the identification and its type. It always answers 200
     * with status 1, no actions and one display line.
     */
    private MockResponseObject getExecuteValidationResponse(String receipt, int floor) {
        MockResponseObject mockResponseObject = new MockResponseObject();
        ValidationModel validationModel = new ValidationModel();
        validationModel.setIdentification(receipt);
        validationModel.setIdentificationType(floor);
        List<String> display = new ArrayList<>();
        ArrayList<ValidationActionModel> actions = new ArrayList<>();


        display.add("Ticket omgecodeerd");

        validationModel.setActions(actions);
        validationModel.setDisplayText(display);
        validationModel.setDefaultAction(null);
        validationModel.setStatus(1);
        validationModel.setCashierId(null);
        validationModel.setTimeout("00:00:20");
        mockResponseObject.responseCode = 200;
        mockResponseObject.response = validationModel.toJson();


        return mockResponseObject;
    }

    /**
     * The body is a quoted JSON string, which the Gson converter behind Call<String> reads as a
     * plain string.
     */
    private MockResponseObject getVersionResponse() {
        MockResponseObject mockResponseObject = new MockResponseObject();
        mockResponseObject.responseCode = 200;
        mockResponseObject.response = "\"8.48.0.2-d4e8941f9cec6f1a4d3c721fba71eb93abbf474e\"";
        return mockResponseObject;
    }

    /**
     * Serializes fixed issuer, key set, authorization, token and user info endpoints with Gson.
     */
    private MockResponseObject getOpenIdConfig() {
        MockResponseObject mockResponseObject = new MockResponseObject();
        OpenIdConfigurationObject config = new OpenIdConfigurationObject();
        config.setIssuer("https://ids.example:475");
        config.setJwksUri("https://ids.example:475/.well-known/openid-configuration/jwks");
        config.setAuthorizationEndpoint("https://ids.example:475/connect/authorize");
        config.setTokenEndpoint("https://ids.example:475/token");
        config.setUserInfoEndpoint("https://ids.example:475/connect/userinfo");

        Gson gson = new GsonBuilder().create();
        mockResponseObject.responseCode = 200;
        mockResponseObject.response = gson.toJson(config, OpenIdConfigurationObject.class);

        return mockResponseObject;
    }

    /**
     * Answers 200 with a fixed client id, name, numeric identifier and secret, and a single
     * Station role.
     */
    private MockResponseObject getClientResponse() {
        MockResponseObject mockResponseObject = new MockResponseObject();
        ClientModel clientModel = new ClientModel();
        clientModel.setId("client_id_iprecode");
        clientModel.setName("ip_recode");
        clientModel.setIdentifier(12345);
        clientModel.setSecret("<CLIENT_SECRET>");
        clientModel.setRoles(new String[]{"Station"});

        Gson gson = new GsonBuilder().create();
        mockResponseObject.responseCode = 200;
        mockResponseObject.response = gson.toJson(clientModel, ClientModel.class);

        return mockResponseObject;
    }

    /**
     * Reports success with an empty message and a keepalive timeout of 60.
     */
    private MockResponseObject getTerminalSettingsResponse() {
        MockResponseObject mockResponseObject = new MockResponseObject();
        TerminalSettingsResponse response = new TerminalSettingsResponse();
        response.setSuccess(true);
        response.setMessage("");
        TerminalSettings settings = new TerminalSettings();
        settings.setKeepAliveTimeout(60);
        // The settings are nested inside the response object, in the shape getSettings declares.
        response.setTerminalSettings(settings);

        Gson gson = new GsonBuilder().create();
        mockResponseObject.responseCode = 200;
        mockResponseObject.response = gson.toJson(response, TerminalSettingsResponse.class);

        return mockResponseObject;
    }

    /**
     * Writes the request body into a buffer and reads it back as UTF-8. An IOException yields the
     * sentinel text did not work, which intercept checks for.
     */
    private static String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }
}
