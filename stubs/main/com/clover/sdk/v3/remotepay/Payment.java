// Stand-in for the payment terminal SDK, which cannot be had here: the payment that a successful sale took.
package com.clover.sdk.v3.remotepay;

public class Payment {
    private final Long amount;
    private final Long tipAmount;

    public Payment(Long amount, Long tipAmount) {
        this.amount = amount;
        this.tipAmount = tipAmount;
    }

    public Long getAmount() {
        return amount;
    }

    public Long getTipAmount() {
        return tipAmount;
    }
}
