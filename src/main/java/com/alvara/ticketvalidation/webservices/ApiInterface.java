/*
 * Declares the ticket validation backend as Retrofit calls. Each returns an unexecuted Call whose
 * relative path is resolved against the base URL that the service generator sets. The bearer token
 * is not declared here, because the client's interceptor adds it. Most calls name the terminal's
 * host in an Ipp-Host-Address header, and the validation calls also send an Ipp-Language header.
 * The lookup and execute endpoints for normal, iprecode and barcode identifications all answer
 * with the same ValidationModel. The style path begins with a slash, so Retrofit resolves it from
 * the host root and drops any path in the base URL.
 */
package com.alvara.ticketvalidation.webservices;

import com.alvara.ticketvalidation.models.StartShiftModel;
import com.alvara.ticketvalidation.models.StopShiftModel;
import com.alvara.ticketvalidation.models.ValidationModel;
import com.alvara.ticketvalidation.objects.AmountResponse;
import com.alvara.ticketvalidation.objects.AppStyleModel;
import com.alvara.ticketvalidation.objects.BarcodeValidationRequest;
import com.alvara.ticketvalidation.objects.IdentificationRequest;
import com.alvara.ticketvalidation.objects.TerminalSettings;
import com.alvara.ticketvalidation.objects.TerminalSettingsResponse;
import com.alvara.ticketvalidation.objects.ValidationExecuteRequest;
import com.alvara.ticketvalidation.objects.ValidationRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    //version
    @GET("version")
    Call<String> getVersion();

    //connect
    @POST("api/v1.0/identifications/amount")
    Call<AmountResponse> getAmount(@Body IdentificationRequest identificationRequest);

    /**
     * Shift start and stop send no body; only the host header identifies the terminal.
     */
    @POST("api/v1.0/cashier/startshift")
    Call<StartShiftModel> startShift(@Header("Ipp-Host-Address") String hostAddress);

    @POST("api/v1.0/cashier/stopshift")
    Call<StopShiftModel> stopShift(@Header("Ipp-Host-Address") String hostAddress);

    /**
     * The argument named receiptNumber is sent in the Ipp-Host-Address header, not in the request
     * body.
     */
    @POST("api/v1.0/identifications/validation")
    Call<ValidationModel> getValidation(@Header("Ipp-Host-Address") String receiptNumber,
                                        @Header("Ipp-Language") String language,
                                        @Body ValidationRequest validationRequest);

    /**
     * Takes a ValidationExecuteRequest body instead of the ValidationRequest that the lookup uses.
     */
    @POST("api/v1.0/identifications/validation/execute")
    Call<ValidationModel> executeValidation(@Header("Ipp-Host-Address") String receiptNumber,
                                            @Header("Ipp-Language") String language,
                                            @Body ValidationExecuteRequest executeValidationRequest);

    //iprecode
    @POST("api/v1.0/identifications/validationiprecode")
    Call<ValidationModel> getValidationIpRecode(@Header("Ipp-Host-Address") String receiptNumber, @Header("Ipp-Language") String language, @Body ValidationRequest validationRequest);

    @POST("api/v1.0/identifications/validation/executeiprecode")
    Call<ValidationModel> executeValidationIpRecode(@Header("Ipp-Host-Address") String receiptNumber,
                                                    @Header("Ipp-Language") String language,
                                                    @Body ValidationExecuteRequest executeValidationRequest);

    //barcode
    @POST("api/v1.0/identifications/barcodevalidation")
    Call<ValidationModel> getValidationForBarcode(@Header("Ipp-Host-Address") String url, @Header("Ipp-Language") String language, @Body BarcodeValidationRequest barcodeValidationRequest);

    //style
    @GET("/api/v1.0/style")
    Call<AppStyleModel> getStyle(@Query("appCode") String appCode);

    //settings
    @GET("api/v1.0/terminal/settings")
    Call<TerminalSettingsResponse> getSettings(@Header("Ipp-Host-Address") String url);

    /**
     * Keepalive posts no body and answers with a bare TerminalSettings, unlike getSettings, which
     * wraps the settings in a TerminalSettingsResponse.
     */
    @POST("api/v1.0/terminal/keepalive")
    Call<TerminalSettings> sendKeepAlive(@Header("Ipp-Host-Address") String url);

}
