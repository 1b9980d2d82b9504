// Stand-in for the payment terminal SDK, which cannot be had here: receives the terminal's answers.
package com.clover.sdk.v3.connector;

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
import com.clover.sdk.v3.remotepay.SaleResponse;
import com.clover.sdk.v3.remotepay.TipAdded;
import com.clover.sdk.v3.remotepay.TipAdjustAuthResponse;
import com.clover.sdk.v3.remotepay.VaultCardResponse;
import com.clover.sdk.v3.remotepay.VerifySignatureRequest;
import com.clover.sdk.v3.remotepay.VoidPaymentRefundResponse;
import com.clover.sdk.v3.remotepay.VoidPaymentResponse;

/**
 * Declares only part of the SDK listener: unlike the real interface, it does not extend a device
 * listener and has no receipt-printing or device-ready callbacks, so an implementation that
 * compiles here can fail to compile against the SDK.
 */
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
