/*
 * Runs the terminal's application-wide work: at startup it configures the hardware barcode scanner
 * and sends a start-up broadcast, watches Wi-Fi and Ethernet to show or dismiss the out-of-order
 * screen, and starts a repeating keep-alive. Sign-in takes several steps. A password grant gives a
 * user token, and that token registers this device as a client to obtain a client secret. The
 * stored secret then backs client-credentials token refreshes that use ANDROID_ID as the client
 * id. Keep-alive and terminal-settings responses write the server's keep-alive interval into the
 * Realm-backed active settings and reschedule the single pending keep-alive, while a 401 on
 * keep-alive clears the secret and routes to login. Most results reach callers through
 * asynchronous Retrofit callbacks on listener interfaces.
 */
package com.alvara.ticketvalidation.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.alvara.ticketvalidation.activities.OutOfOrderActivity;
import com.alvara.ticketvalidation.enums.DeviceType;
import com.alvara.ticketvalidation.interfaces.ClientSecretInterface;
import com.alvara.ticketvalidation.interfaces.IPRecodeTokenReceivedInterface;
import com.alvara.ticketvalidation.interfaces.TerminalSettingsInterface;
import com.alvara.ticketvalidation.interfaces.TokenReceivedInterface;
import com.alvara.ticketvalidation.models.ActiveSettings;
import com.alvara.ticketvalidation.models.ClientModel;
import com.alvara.ticketvalidation.models.ErrorModel;
import com.alvara.ticketvalidation.models.TokenModel;
import com.alvara.ticketvalidation.objects.ClientRequest;
import com.alvara.ticketvalidation.objects.TerminalSettings;
import com.alvara.ticketvalidation.objects.TerminalSettingsResponse;
import com.alvara.ticketvalidation.webservices.ApiInterface;
import com.alvara.ticketvalidation.webservices.ApiServiceGenerator;
import com.alvara.ticketvalidation.webservices.IdentityServerInterface;
import com.alvara.ticketvalidation.webservices.ServiceGenerator;

import io.realm.Realm;

import java.io.IOException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import kotlin.text.Charsets;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IPRecodeApplication extends TicketValidationApplication {
    private final String TAG = "IP2RECODE_APPLICATION";
    /**
     * A Handler built without a Looper binds to the thread constructing the application, so
     * keep-alive requests are started from the main thread.
     */
    private final Handler keepAliveHandler = new Handler();
    /**
     * Kept as one instance so setKeepAliveTimer can cancel the previously posted run before
     * posting a new one.
     */
    private final Runnable keepAliveRunnable = this::sendKeepAliveMessage;
    /**
     * Set through setOutOfOrderActivity so the screen can be closed when a network returns;
     * cleared after finishing so a repeated onAvailable does not finish it twice.
     */
    private OutOfOrderActivity outOfOrderActivity;
    /**
     * Registered in setupConnectivityManager and stays registered; it dismisses the out-of-order
     * screen when a matching network becomes available and asks the current activity to show it
     * when the network is lost.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Log.d(TAG, "onAvailable: WiFi available");

            if (outOfOrderActivity != null) {
                outOfOrderActivity.finish();
                outOfOrderActivity = null;
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Log.d(TAG, "onLost: WiFi lost");

            // With no current activity listener, a lost network shows nothing.
            if (getCurrentActivityListener() != null) {
                getCurrentActivityListener().sendOutOfOrder();
            }
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            Log.d(TAG, "onCapabilitiesChanged: Capabilities changed");
        }
    };

    public void setOutOfOrderActivity(OutOfOrderActivity activity) {
        outOfOrderActivity = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The device type is set before the scanner and NFC setup that follow.
        deviceType = DeviceType.NewlandNQuire;
        setupButtonsAndScanner();
        setupNFCReceiver();

        // NetworkRequest and NetworkCallback need API 21, so older devices run without
        // connectivity monitoring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupConnectivityManager();
        }

        // Starts the keep-alive loop with the stored timeout; the first message goes out only
        // after that delay, or after 120 seconds when the stored value is zero or less.
        setKeepAliveTimer(getActiveSettings().getKeepAliveTimeout());
    }

    /**
     * Resource-owner password grant whose result goes to the listener as a token or an ErrorModel,
     * never both null.
     */
    public void getIPRecodeToken(IPRecodeTokenReceivedInterface tokenReceivedInterface, String username, String password) {
        // The form body is built by string concatenation, so credentials are URL-encoded first; a
        // password "a&b" becomes "a%26b" and cannot split into a separate form field. If encoding
        // throws, the raw values are sent.
        try {
            password = URLEncoder.encode(password, Charsets.UTF_8.name());
            username = URLEncoder.encode(username, Charsets.UTF_8.name());
        } catch (Exception ex) {
            // do nothing
        }

        IdentityServerInterface identityServer = ServiceGenerator.createService(IdentityServerInterface.class, getActiveSettings().getIdentityUrl());
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body = RequestBody.create("client_id=android&grant_type=password&scope=IdentityServerApi&response_type=id_token&username=" + username + "&password=" + password, mediaType);

        Call<TokenModel> call = identityServer.getToken(body);
        call.enqueue(new Callback<TokenModel>() {
            @Override
            public void onResponse(@NonNull Call<TokenModel> call, @NonNull Response<TokenModel> response) {
                if (response.code() == 200) {
                    ServiceGenerator.clearService();
                    tokenReceivedInterface.ipRecodeTokenReceived(response.body(), null);
                    return;
                }

                // For 400, 404 and 503 the OpenID configuration at the identity URL is probed. An
                // empty probe error means the server is reachable, so the wrong-credentials label
                // is reported; otherwise the probe's own error is passed on. Both carry the
                // original HTTP code.
                switch (response.code()) {
                    case 400:
                    case 404:
                    case 503:
                        String errorMessage = getAppLabel("UserPasswordCombinationError");
                        String identityUrl = getActiveSettings().getIdentityUrl();
                        getOpenIdConfig((openIdConfigurationObject, error) -> {
                            if (TextUtils.isEmpty(error)) {
                                tokenReceivedInterface.ipRecodeTokenReceived(null, new ErrorModel(response.code(), errorMessage));
                            } else {
                                tokenReceivedInterface.ipRecodeTokenReceived(null, new ErrorModel(response.code(), error));
                            }
                        }, identityUrl);
                        break;
                    default:
                        // Any other status hands over whatever body was parsed, usually null,
                        // together with the HTTP status message.
                        tokenReceivedInterface.ipRecodeTokenReceived(response.body(), new ErrorModel(response.code(), response.message()));
                        break;
                }
            }

            @Override
            public void onFailure(@NonNull Call<TokenModel> call, @NonNull Throwable t) {
                ErrorModel error;
                // An unresolvable host is reported as 502 with the no-internet label; every other
                // transport failure becomes 500.
                if (t instanceof UnknownHostException) {
                    error = new ErrorModel(502, getAppLabel("NoInternet"));
                } else {
                    error = new ErrorModel(500, "Oops something went wrong");
                }
                tokenReceivedInterface.ipRecodeTokenReceived(null, error);
            }
        });
    }

    @Override
    public void getToken(TokenReceivedInterface tokenReceivedInterface, String username, String password) {
        IdentityServerInterface identityServer = ServiceGenerator.createService(IdentityServerInterface.class, getActiveSettings().getIdentityUrl());
        RequestBody body = new FormBody.Builder()
                .add("client_id", username)
                .add("grant_type", "client_credentials")
                .add("response_type", "id_token")
                .add("scope", "ParkBaseApi")
                .add("client_secret", password)
                .build();
        Call<TokenModel> call = identityServer.getToken(body);
        call.enqueue(new Callback<TokenModel>() {
            @Override
            public void onResponse(@NonNull Call<TokenModel> call, @NonNull Response<TokenModel> response) {
                if (response.code() == 200) {
                    ServiceGenerator.clearService();
                    tokenReceivedInterface.tokenReceived(response.body(), null);
                    return;
                }
                switch (response.code()) {
                    case 400:
                    case 404:
                    case 503:
                        String errorMessage = getAppLabel("UserPasswordCombinationError");
                        String identityUrl = getActiveSettings().getIdentityUrl();
                        getOpenIdConfig((openIdConfigurationObject, error) -> {
                            if (TextUtils.isEmpty(error)) {
                                tokenReceivedInterface.tokenReceived(null, new ErrorModel(response.code(), errorMessage));
                            } else {
                                tokenReceivedInterface.tokenReceived(null, new ErrorModel(response.code(), error));
                            }
                        }, identityUrl);
                        break;
                    default:
                        tokenReceivedInterface.tokenReceived(response.body(), new ErrorModel(response.code(), response.message()));
                        break;

                }
            }

            @Override
            public void onFailure(@NonNull Call<TokenModel> call, @NonNull Throwable t) {
                ErrorModel error;
                if (t instanceof UnknownHostException) {
                    error = new ErrorModel(502, getAppLabel("NoInternet"));
                } else {
                    error = new ErrorModel(500, "Oops something went wrong");
                }
                tokenReceivedInterface.tokenReceived(null, error);
            }
        });
    }

    /**
     * Registers this device as an identity-server client using the bearer token from the password
     * grant. The JSON body carries ANDROID_ID and "IPRecode-" followed by the configured host
     * address, and the same ANDROID_ID later serves as client_id in refreshAccessToken.
     */
    public void createClientSecret(ClientSecretInterface clientSecretInterface, String accessToken) {
        IdentityServerInterface identityServer = ServiceGenerator.createService(IdentityServerInterface.class, getActiveSettings().getIdentityUrl());

        Gson gson = new Gson();
        String deviceId = getUniqueDeviceId();
        String hostAddress = getActiveSettings().getHostAddress();
        ClientRequest clientRequestObject = new ClientRequest(deviceId, "IPRecode-" + hostAddress);
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(gson.toJson(clientRequestObject), mediaType);
        Call<ClientModel> call = identityServer.createClientSecret("Bearer " + accessToken, body);
        call.enqueue(new Callback<ClientModel>() {
            @Override
            public void onResponse(@NonNull Call<ClientModel> call, @NonNull Response<ClientModel> response) {
                // Both 200 and 201 count as success. 400, 404 and 503 use the same OpenID probe as
                // the token calls. 409 reports that the client already exists. Every other code
                // falls out of the switch into error-body parsing.
                switch (response.code()) {
                    case 200:
                    case 201:
                        // 200 and 201 are ok
                        clientSecretInterface.clientSecretCreated(response.body(), null);
                        return;
                    case 400:
                    case 404:
                    case 503:
                        String errorMessage = getAppLabel("UserPasswordCombinationError");
                        String identityUrl = getActiveSettings().getIdentityUrl();
                        getOpenIdConfig((openIdConfigurationObject, error) -> {
                            if (TextUtils.isEmpty(error)) {
                                clientSecretInterface.clientSecretCreated(null, new ErrorModel(response.code(), errorMessage));
                            } else {
                                clientSecretInterface.clientSecretCreated(null, new ErrorModel(response.code(), error));
                            }
                        }, identityUrl);
                        return;
                    case 409: {
                        clientSecretInterface.clientSecretCreated(null, new ErrorModel(response.code(), getAppLabel("ClientSecretClientAlreadyExists")));
                        return;
                    }
                }

                String defaultErrorMessage = getAppLabel("GenerateClientSecretError");
                // The body is parsed only when it reports a positive length; OkHttp reports -1 for
                // an unknown length, as with chunked bodies, so those responses get the default
                // message.
                if (response.errorBody() != null && response.errorBody().contentLength() > 0) {
                    ErrorModel error;
                    try {
                        error = gson.fromJson(response.errorBody().charStream(), ErrorModel.class);
                    } catch (JsonParseException e) {
                        // A body that is not JSON, such as a proxy's error page, gets the default message
                        error = new ErrorModel(response.code(), defaultErrorMessage);
                    }
                    clientSecretInterface.clientSecretCreated(null, error);

                } else {
                    Log.d(TAG, "onResponse: unknown error while generating client secret");
                    clientSecretInterface.clientSecretCreated(null, new ErrorModel(response.code(), defaultErrorMessage));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ClientModel> call, @NonNull Throwable t) {
                // Any transport failure is reported as 500 with the generic client-secret error
                // label.
                clientSecretInterface.clientSecretCreated(null, new ErrorModel(500, getAppLabel("GenerateClientSecretError")));
            }
        });
    }

    public String getUniqueDeviceId() {
        // ANDROID_ID is stable for this device and app-signing key, which is why it can identify
        // the registered client across restarts.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String refreshAccessToken() {
        String clientSecret = getActiveSettings().getClientSecret();
        IdentityServerInterface identityServer = ServiceGenerator.createService(IdentityServerInterface.class, getActiveSettings().getIdentityUrl());
        RequestBody body = new FormBody.Builder()
                .add("client_id", getUniqueDeviceId()) // DEVICE'S UNIQUE ID
                .add("client_secret", clientSecret)
                .add("grant_type", "client_credentials")
                .add("scope", "ParkBaseApi")
                .add("response_type", "id_token")
                .build();
        Call<TokenModel> call = identityServer.getToken(body);
        try {
            Response<TokenModel> response = call.execute();
            // A non-2xx response leaves body null. That path clears the access token, refresh
            // token and client secret, which makes isLoggedIn false, and returns "".
            TokenModel tokenModel = response.body();
            if (tokenModel != null) {
                setAccessToken(tokenModel.getAccessToken());

                return tokenModel.getAccessToken();
            }
            Log.d(TAG, "refreshAccessToken: failed: response is null");
            setAccessToken("");
            setRefreshToken("");
            updateClientSecret("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    public void getTerminalSettings(TerminalSettingsInterface terminalSettingsInterface) {
        // When no service can be created, the method returns without ever calling the listener.
        ApiInterface apiInterface = ApiServiceGenerator.createService(ApiInterface.class, this);
        if (apiInterface == null) {
            return;
        }

        Call<TerminalSettingsResponse> call = apiInterface.getSettings(getActiveSettings().getHostAddress());
        call.enqueue(new Callback<TerminalSettingsResponse>() {
            @Override
            public void onResponse(@NonNull Call<TerminalSettingsResponse> call, @NonNull Response<TerminalSettingsResponse> response) {
                // Starts with the HTTP code and an empty message; it is reused for the 401 case
                // and the fallback after the switch.
                ErrorModel errorObject = new ErrorModel(response.code(), "");
                ResponseBody errorBody = response.errorBody();
                switch (response.code()) {
                    // On 200 with a success flag, the server's keep-alive timeout is persisted and
                    // the timer rescheduled before settings are delivered. A 200 with success
                    // false forwards the server message under code 1000.
                    case 200: {
                        TerminalSettingsResponse settings = response.body();
                        if (settings == null) {
                            terminalSettingsInterface.terminalSettingsReceived(null, new ErrorModel(1000, "Unknown response from get terminal settings"));
                        } else if (settings.isSuccess()) {
                            int keepAlive = settings.getTerminalSettings().getKeepAliveTimeout();
                            Log.d(TAG, "onResponse: keepAlive = " + keepAlive);
                            setTerminalKeepAlive(keepAlive);
                            terminalSettingsInterface.terminalSettingsReceived(settings, null);
                        } else {
                            terminalSettingsInterface.terminalSettingsReceived(null, new ErrorModel(1000, settings.getMessage()));
                        }
                        return;
                    }
                    case 503:
                    case 400:
                    case 404: {
                        // The label key is built from the status, for example
                        // "ScanValidationError404". The API version probe then decides the
                        // message: an empty version means the API itself is unreachable, so the
                        // unavailable label replaces it. Both results use code 1001.
                        String message = getAppLabel("ScanValidationError" + response.code());
                        getApiVersion(version -> {
                            if (TextUtils.isEmpty(version)) {
                                terminalSettingsInterface.terminalSettingsReceived(null, new ErrorModel(1001, getAppLabel("ParkBaseAPIUnavailable")));
                            } else {
                                terminalSettingsInterface.terminalSettingsReceived(null, new ErrorModel(1001, message));
                            }
                        }, getActiveSettings().getApiUrl());
                        return;
                    }
                    case 401:
                        errorObject.setErrorMessage(getAppLabel("TerminalSettingsError"));
                        terminalSettingsInterface.terminalSettingsReceived(null, errorObject);
                        return;
                    case 500:
                        // The message comes from the parsed error body and stays empty when there
                        // is none. A non-empty OpenID probe error overrides it, and the result is
                        // reported as 1500.
                        String errorMessage = "";
                        if (errorBody != null) {
                            errorObject = parseErrorBody(errorBody, ErrorModel.class);
                            if (errorObject != null) {
                                errorMessage = errorObject.getErrorMessage();
                            }
                        }

                        // Copied into a separate variable because the lambda can only capture an
                        // effectively final local.
                        String finalErrorMessage = errorMessage;
                        getOpenIdConfig((openIdConfigurationObject, error) -> {
                            String message = finalErrorMessage;
                            if (!TextUtils.isEmpty(error)) {
                                message = error;
                            }

                            terminalSettingsInterface.terminalSettingsReceived(null, new ErrorModel(1500, message));

                        }, getActiveSettings().getIdentityUrl());
                        return;
                }

                // Any other status, such as 403, reports the body's message when a body exists and
                // a generic text otherwise, keeping the HTTP code.
                TerminalSettingsResponse settings = response.body();
                if (settings == null) {
                    errorObject.setErrorMessage("Unknown error occurred");
                    terminalSettingsInterface.terminalSettingsReceived(null, errorObject);
                } else {
                    errorObject.setErrorMessage(settings.getMessage());

                    terminalSettingsInterface.terminalSettingsReceived(null, errorObject);
                }
            }

            @Override
            public void onFailure(@NonNull Call<TerminalSettingsResponse> call, @NonNull Throwable t) {
                // A transport failure uses code 1000 and the throwable's message, which may be
                // null.
                ErrorModel errorObject = new ErrorModel(1000, t.getMessage());
                terminalSettingsInterface.terminalSettingsReceived(null, errorObject);
            }
        });
    }

    /**
     * Sends one keep-alive and, from its callbacks, schedules the next. The early returns for
     * missing settings, API URL or service schedule nothing, so the loop stays stopped until
     * setKeepAliveTimer is called again.
     */
    public void sendKeepAliveMessage() {
        ActiveSettings activeSettings = getActiveSettings();
        if (activeSettings == null) {
            return;
        }

        if (activeSettings.getApiUrl() == null) {
            return;
        }

        if (activeSettings.getApiUrl().isEmpty()) {
            return;
        }

        Log.d(TAG, "send keep alive message");

        // A one-element array lets the callbacks change the interval. It starts at the stored
        // timeout, so failures and non-200 replies reschedule with the old value.
        final long[] keepAliveSeconds = new long[]{getActiveSettings().getKeepAliveTimeout()};
        ApiInterface apiInterface = ApiServiceGenerator.createService(ApiInterface.class, this);
        if (apiInterface == null) {
            return;
        }

        Call<TerminalSettings> call = apiInterface.sendKeepAlive(getActiveSettings().getHostAddress());
        call.enqueue(new Callback<TerminalSettings>() {
            @Override
            public void onResponse(@NonNull Call<TerminalSettings> call, @NonNull Response<TerminalSettings> response) {
                switch (response.code()) {
                    case 200:
                        TerminalSettings terminalSettings = response.body();
                        if (terminalSettings != null) {
                            // The server's timeout is adopted and persisted only when it differs.
                            // With 60 stored and 300 returned, 300 is saved and the next message
                            // goes out in 300 seconds; a returned 0 is saved too and turns into a
                            // 120-second wait.
                            keepAliveSeconds[0] = terminalSettings.getKeepAliveTimeout();
                            if (getActiveSettings().getKeepAliveTimeout() != keepAliveSeconds[0]) {
                                // update terminal keep alive value
                                setTerminalKeepAlive((int) keepAliveSeconds[0]);
                                Log.d(TAG, "onResponse: keep alive timeout changed => " + keepAliveSeconds[0]);
                            }
                        }
                        break;
                    case 401:
                        // Clearing the secret makes isLoggedIn false before the login screen is
                        // requested; the timer is still rescheduled below.
                        updateClientSecret("");
                        sendGotoLogin();

                        break;
                    default:
                        Log.d(TAG, "onResponse: unexpected response code while sending keep alive => " + response.code());
                        break;
                }
                // Every response path reschedules, which is what keeps the loop running.
                setKeepAliveTimer(keepAliveSeconds[0]);
            }

            @Override
            public void onFailure(@NonNull Call<TerminalSettings> call, @NonNull Throwable t) {
                Log.d(TAG, "onFailure: something went wrong while sending keep alive message => " + t.getMessage());
                setKeepAliveTimer(keepAliveSeconds[0]);
            }
        });
    }

    @Override
    public boolean isLoggedIn() {
        // Logged in means exactly that a non-empty client secret is stored; updateClientSecret
        // stores "" rather than null when clearing.
        String clientSecret = getActiveSettings().getClientSecret();
        return !clientSecret.isEmpty();
    }

    private void setupButtonsAndScanner() {
        // Configures the scanner service through a broadcast of extras on "ACTION_BAR_SCANCFG",
        // then registers for its scan results.
        Intent configIntent = new Intent("ACTION_BAR_SCANCFG");
        configIntent.putExtra("EXTRA_SCAN_POWER", 1);
        configIntent.putExtra("EXTRA_SCAN_MODE", 3);
        configIntent.putExtra("EXTRA_SCAN_AUTOENT", 0);
        configIntent.putExtra("EXTRA_SCAN_NOTY_LED", 1);// 启动LED通知
        configIntent.putExtra("EXTRA_SCAN_NOTY_SND", 0);

        configIntent.putExtra("NON_REPEAT_TIMEOUT", 3000); // 3 seconds
        sendBroadcast(configIntent);

        Log.d(TAG, "setupButtonsAndScanner: changed scanner config");

        setupBarcodeScanner();
    }

    private void setupNFCReceiver() {
        Log.d(TAG, "setupNFCReceiver: ");
        // Announces this package and application class under the "start.up.application" action;
        // nothing here listens for a reply.
        final Intent intent = new Intent();
        intent.putExtra("pkg", "com.alvara.ticketvalidation");
        intent.putExtra("cls", "com.alvara.ticketvalidation.classes.IPRecodeApplication");
        intent.setAction("start.up.application");
        this.sendBroadcast(intent);
    }

    private void setupBarcodeScanner() {
        // From API 33 an export flag is passed through ReceiverRegistrar, because the results come
        // from another app. Both branches handle results identically.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverRegistrar.registerReceiver(this, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        // The barcode text is read from SCAN_BARCODE1 and its type defaults to -1
                        // when absent. A null text is ignored silently, while only a null intent
                        // shows the failure toast.
                        String result = intent.getStringExtra("SCAN_BARCODE1");
                        int codeType = intent.getIntExtra("SCAN_BARCODE_TYPE", -1);
                        if (result != null) {
                            handleBarCodeScan(result, codeType);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Scan Failed", Toast.LENGTH_LONG).show();
                    }
                }
            }, new IntentFilter("nlscan.action.SCANNER_RESULT"), RECEIVER_EXPORTED); // sent by the scanner service app
        } else {
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String result = intent.getStringExtra("SCAN_BARCODE1");
                        int codeType = intent.getIntExtra("SCAN_BARCODE_TYPE", -1);
                        if (result != null) {
                            handleBarCodeScan(result, codeType);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Scan Failed", Toast.LENGTH_LONG).show();
                    }
                }
            }, new IntentFilter("nlscan.action.SCANNER_RESULT"));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupConnectivityManager() {
        // The request asks for an internet-capable network; its transport types are alternatives,
        // so either Wi-Fi or Ethernet satisfies it.
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .build();

        boolean connectedToInternet;

        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);

        // The initial check is needed because the callback reports only later changes: onLost
        // never fires for a network that was never available, so a device starting offline would
        // otherwise show no out-of-order screen.
        if (connectivityManager.getActiveNetworkInfo() == null) {
            // not connected
            connectedToInternet = false;
        } else {
            // From API 23 any capabilities object for the active network counts as connected;
            // older versions rely on NetworkInfo.isAvailable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities == null) {
                    connectedToInternet = false;
                } else {
                    connectedToInternet = true;
                }
            } else {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork.isAvailable()) {
                    connectedToInternet = true;
                } else {
                    connectedToInternet = false;
                }
            }
        }

        if (!connectedToInternet && getCurrentActivityListener() != null) {
            getCurrentActivityListener().sendOutOfOrder();
        }

        // requestNetwork keeps the request active for the life of the process, and later
        // availability changes arrive through networkCallback.
        connectivityManager.requestNetwork(request, networkCallback);
    }

    public void setKeepAliveTimer(long seconds) {
        Log.d(TAG, "setKeepAliveTimer: " + seconds);
        long time;
        // Zero or negative values fall back to 120 seconds. 45 becomes a 45000 ms delay.
        if (seconds <= 0) {
            time = 120;
        } else {
            time = seconds;
        }

        // Removing first guarantees at most one pending keep-alive, even when this is called from
        // several paths in quick succession.
        keepAliveHandler.removeCallbacks(keepAliveRunnable);
        keepAliveHandler.postDelayed(keepAliveRunnable, time * 1000); // convert seconds to milliseconds
    }

    public void setTerminalKeepAlive(int terminalKeepAliveSeconds) {
        // The settings change is wrapped in a write transaction on the default Realm. The timer is
        // rescheduled only after the commit and close.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        getActiveSettings().setKeepAliveTimeout(terminalKeepAliveSeconds);

        realm.commitTransaction();
        realm.close();

        setKeepAliveTimer(terminalKeepAliveSeconds);
    }

    public void updateClientSecret(String clientSecret) {
        // The log records only whether a secret is set, never its value.
        Log.d(TAG, "updateClientSecret: " + (TextUtils.isEmpty(clientSecret) ? "<EMPTY>" : "<SET>"));
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        ActiveSettings activeSettings = getActiveSettings();
        // Null and empty both store "", so isLoggedIn's isEmpty check never meets null from this
        // path.
        if (TextUtils.isEmpty(clientSecret)) {
            activeSettings.setClientSecret("");
        } else {
            activeSettings.setClientSecret(clientSecret);
        }

        realm.commitTransaction();
        realm.close();

        Log.d(TAG, "updateClientSecret: complete");
    }
}
