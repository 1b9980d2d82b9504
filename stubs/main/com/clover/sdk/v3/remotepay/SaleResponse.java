// Stand-in for the payment terminal SDK, which cannot be had here: the terminal's answer to a sale.
package com.clover.sdk.v3.remotepay;

public class SaleResponse {
    private final boolean success;
    private final Payment payment;
    private final String reason;
    private final String message;

    public SaleResponse(boolean success, Payment payment, String reason, String message) {
        this.success = success;
        this.payment = payment;
        this.reason = reason;
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Payment getPayment() {
        return payment;
    }

    public String getReason() {
        return reason;
    }

    public String getMessage() {
        return message;
    }
}
