// Stand-in for the payment terminal SDK, which cannot be had here: the connection to the payment device. No card is
// presented here, so a sale comes back unpaid unless a test's own call approves the next one.
package com.clover.connector.sdk.v3;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clover.sdk.v3.connector.IPaymentConnectorListener;
import com.clover.sdk.v3.remotepay.Payment;
import com.clover.sdk.v3.remotepay.SaleRequest;
import com.clover.sdk.v3.remotepay.SaleResponse;

public class PaymentConnector {
    private static boolean approveNextSale;

    private final IPaymentConnectorListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PaymentConnector(Context context, Account account, IPaymentConnectorListener listener, String remoteApplicationId) {
        // All arguments but the listener are ignored and no device is connected, so
        // onDeviceConnected never fires, unlike the real SDK.
        this.listener = listener;
    }

    /** For tests: the next sale is paid as requested. */
    public static void approveNextSale() {
        approveNextSale = true;
    }

    /** Answers on the main thread, as the device's answer would arrive. */
    public void sale(SaleRequest request) {
        SaleResponse response = approveNextSale
                ? new SaleResponse(true, new Payment(request.getAmount(), request.getTipAmount()), null, null)
                : new SaleResponse(false, null, "CANCEL", "No card was presented on the terminal");
        approveNextSale = false;
        handler.post(() -> listener.onSaleResponse(response));
    }
}
