// Stand-in for the payment terminal SDK, which cannot be had here: receives the terminal's answers.
package com.calvotro.sdk.v3.connector;

import com.calvotro.sdk.v3.remotepay.AuthResponse;
import com.calvotro.sdk.v3.remotepay.CapturePreAuthResponse;
import com.calvotro.sdk.v3.remotepay.CloseoutResponse;
import com.calvotro.sdk.v3.remotepay.ConfirmPaymentRequest;
import com.calvotro.sdk.v3.remotepay.ManualRefundResponse;
import com.calvotro.sdk.v3.remotepay.PreAuthResponse;
import com.calvotro.sdk.v3.remotepay.ReadCardDataResponse;
import com.calvotro.sdk.v3.remotepay.RefundPaymentResponse;
import com.calvotro.sdk.v3.remotepay.RetrievePaymentResponse;
import com.calvotro.sdk.v3.remotepay.RetrievePendingPaymentsResponse;
import com.calvotro.sdk.v3.remotepay.SaleResponse;
import com.calvotro.sdk.v3.remotepay.TipAdded;
import com.calvotro.sdk.v3.remotepay.TipAdjustAuthResponse;
import com.calvotro.sdk.v3.remotepay.VaultCardResponse;
import com.calvotro.sdk.v3.remotepay.VerifySignatureRequest;
import com.calvotro.sdk.v3.remotepay.VoidPaymentRefundResponse;
import com.calvotro.sdk.v3.remotepay.VoidPaymentResponse;

public interface IPaymentConnectorListener {
    void onSaleResponse(SaleResponse response);
    void onAuthResponse(AuthResponse response);
    void onPreAuthResponse(PreAuthResponse response);
    void onCapturePreAuthResponse(CapturePreAuthResponse response);
    void onCloseoutResponse(CloseoutResponse response);
    void onTipAdded(TipAdded tipAdded);
    void onTipAdjustAuthResponse(TipAdjustAuthResponse response);
    void onVoidPaymentResponse(VoidPaymentResponse response);
    void onVaultCardResponse(VaultCardResponse response);
    void onRetrievePaymentResponse(RetrievePaymentResponse response);
    void onVerifySignatureRequest(VerifySignatureRequest request);
    void onRefundPaymentResponse(RefundPaymentResponse response);
    void onManualRefundResponse(ManualRefundResponse response);
    void onRetrievePendingPaymentsResponse(RetrievePendingPaymentsResponse response);
    void onReadCardDataResponse(ReadCardDataResponse response);
    void onConfirmPaymentRequest(ConfirmPaymentRequest request);
    void onVoidPaymentRefundResponse(VoidPaymentRefundResponse response);
    void onDeviceConnected();
    void onDeviceDisconnected();
}
