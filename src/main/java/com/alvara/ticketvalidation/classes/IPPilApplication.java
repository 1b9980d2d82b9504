package com.alvara.ticketvalidation.classes;

import android.accounts.Account;
import android.util.Log;
import android.widget.Toast;

import com.clover.connector.sdk.v3.PaymentConnector;
import com.clover.sdk.util.CloverAccount;
import com.clover.sdk.v3.connector.IPaymentConnectorListener;
import com.clover.sdk.v3.remotepay.AuthResponse;
import com.clover.sdk.v3.remotepay.CapturePreAuthResponse;
import com.clover.sdk.v3.remotepay.CloseoutResponse;
import com.clover.sdk.v3.remotepay.ConfirmPaymentRequest;
import com.clover.sdk.v3.remotepay.ManualRefundResponse;
import com.clover.sdk.v3.remotepay.PreAuthResponse;
import com.clover.sdk.v3.remotepay.ReadCardDataResponse;
import com.clover.sdk.v3.remotepay.RefundPaymentResponse;
import com.clover.sdk.v3.remotepay.RetrievePaymentResponse;
import com.clover.sdk.v3.remotepay.RetrievePendingPaymentsResponse;
import com.clover.sdk.v3.remotepay.SaleRequest;
import com.clover.sdk.v3.remotepay.SaleResponse;
import com.clover.sdk.v3.remotepay.TipAdded;
import com.clover.sdk.v3.remotepay.TipAdjustAuthResponse;
import com.clover.sdk.v3.remotepay.VaultCardResponse;
import com.clover.sdk.v3.remotepay.VerifySignatureRequest;
import com.clover.sdk.v3.remotepay.VoidPaymentRefundResponse;
import com.clover.sdk.v3.remotepay.VoidPaymentResponse;
import com.alvara.ticketvalidation.enums.DeviceType;
import com.alvara.ticketvalidation.interfaces.IPaymentListener;
import com.alvara.ticketvalidation.objects.AmountResponse;
import com.alvara.ticketvalidation.objects.IdentificationRequest;
import com.alvara.ticketvalidation.webservices.ApiInterface;
import com.alvara.ticketvalidation.webservices.ApiServiceGenerator;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * IPPil extends the IPRecode base class and handles sale requests through a Clover payment connector.
 */
public class IPPilApplication extends IPRecodeApplication
{
    private final static String TAG = "IPPIL_APPLICATION";

    // Connector used to send sale requests
    private static PaymentConnector _paymentConnector;

    // Listener notified when a sale request completes
    private IPaymentListener _paymentListener;

    // Specify to the base class which device type is active
	@Override
	public void onCreate() {
		super.onCreate();

        // Set the device type
		deviceType = DeviceType.CloverFlex3;

        // Prepare the payment flow for connected device
        _paymentConnector = initializePaymentConnector();
	}

    /**
     * Create the payment connector with a listener for sale results
     * @return the payment connector
     */
    private PaymentConnector initializePaymentConnector()
    {
        Account account = CloverAccount.getAccount(this);

        // Only onSaleResponse acts. Every other connector callback is ignored, so other request
        // types give no popup and no listener notification.
        IPaymentConnectorListener paymentListener = new IPaymentConnectorListener()
        {
            // Fires when there is a payment result
            @Override
            public void onSaleResponse(SaleResponse result)
            {
                String message;
                if (result.getSuccess()) {
                    // The payment is only read on success. The tip can be null, so it is checked
                    // before the comparison.
                    Long tipAmount = result.getPayment().getTipAmount();
                    // Amounts are printed as raw long values with no currency formatting. For
                    // example, amount 1250 with tip 0 gives "Sale was successful: 1250", and with
                    // tip 200 it gives "Sale was successful: 1250 (tip: 200)".
                    message = "Sale was successful: " + result.getPayment().getAmount();
                    if (tipAmount != null && tipAmount > 0) {
                        message = message + " (tip: " + tipAmount + ")";
                    }
                } else {
                    message = "Sale was unsuccessful: " + result.getReason() + ": " + result.getMessage();
                }

                // Show a popup with the result
                Toast.makeText(IPPilApplication.this, message, Toast.LENGTH_LONG).show();

                // Notify activity if sale was successful or not
                if (_paymentListener != null) {
                    _paymentListener.saleRequestCompleted(result.getSuccess());
                }
            }

            @Override
            public void onAuthResponse(AuthResponse response) {
            }

            @Override
            public void onPreAuthResponse(PreAuthResponse response) {
            }

            @Override
            public void onCapturePreAuthResponse(CapturePreAuthResponse response) {
            }

            @Override
            public void onCloseoutResponse(CloseoutResponse response) {
            }

            @Override
            public void onTipAdded(TipAdded tipAdded) {
            }

            @Override
            public void onTipAdjustAuthResponse(TipAdjustAuthResponse response) {
            }

            @Override
            public void onVoidPaymentResponse(VoidPaymentResponse response) {
            }

            @Override
            public void onVaultCardResponse(VaultCardResponse response) {
            }

            @Override
            public void onRetrievePaymentResponse(RetrievePaymentResponse response) {
            }

            @Override
            public void onVerifySignatureRequest(VerifySignatureRequest request) {
            }

            @Override
            public void onRefundPaymentResponse(RefundPaymentResponse response) {
            }

            @Override
            public void onManualRefundResponse(ManualRefundResponse response) {
            }

            @Override
            public void onRetrievePendingPaymentsResponse(RetrievePendingPaymentsResponse response) {
            }

            @Override
            public void onReadCardDataResponse(ReadCardDataResponse response) {
            }

            @Override
            public void onConfirmPaymentRequest(ConfirmPaymentRequest request) {
            }

            @Override
            public void onVoidPaymentRefundResponse(VoidPaymentRefundResponse response) {
            }

            // Clover device was found and we are connected
            @Override
            public void onDeviceConnected() {

            }

            // Clover device was found and we are disconnected
            @Override
            public void onDeviceDisconnected() {

            }
        };

        // Create the payment connector
		return new PaymentConnector(this, account, paymentListener, "YOUR_REMOTE_APPLICATION_ID");
    }

    /**
     * Start the process to receive payment by sending a payment request
     * @param paymentListener Activity which listens for payment completed events
     * @param request Payment request to send to Clover device
     */
    public void DoSaleRequest(IPaymentListener paymentListener, SaleRequest request)
    {
        // The listener is stored before the sale is sent so that the response, which arrives
        // through the connector callback, can reach it. It replaces any earlier listener.
        _paymentListener = paymentListener;

        _paymentConnector.sale(request);
    }

    /**
     * Read the latest amount due
     * @param identification barcode or licenseplatenumber or siteid to search
     */
    public AmountResponse getAmount(String identification) {

        String apiUrl = this.getActiveSettings().getApiUrl();

        ApiInterface apiInterface = ApiServiceGenerator.createService(ApiInterface.class, apiUrl);

        IdentificationRequest bodyIdentification = new IdentificationRequest();
        bodyIdentification.Identification = identification;

        Call<AmountResponse> call = apiInterface.getAmount(bodyIdentification);
        Response<AmountResponse> response;

        try {
            response = call.execute();
            // Retrofit leaves the body null for non-2xx responses as well as for empty ones.
            AmountResponse amountResponse = response.body();

            if (amountResponse == null) {
                // An unknown ticket or a server error is no reason to log out: the tokens stay.
                Log.d(TAG, "getAmount: failed: response is null");
                return null;
            }
            return amountResponse;
        } catch (IOException e) {
            // fall through; null will be returned in that case
            e.printStackTrace();
        }
        return null;
    }
}
