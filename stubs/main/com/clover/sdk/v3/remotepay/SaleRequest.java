// Stand-in for the payment terminal SDK, which cannot be had here: a sale of an amount in cents, with an optional tip.
package com.clover.sdk.v3.remotepay;

public class SaleRequest extends BaseRequest {
    private Long amount;
    private Long tipAmount;

    public SaleRequest() {
        super(false);
    }

    public Long getAmount() {
        return amount;
    }

    public SaleRequest setAmount(Long amount) {
        this.amount = amount;
        return this;
    }

    public Long getTipAmount() {
        return tipAmount;
    }

    public SaleRequest setTipAmount(Long tipAmount) {
        this.tipAmount = tipAmount;
        return this;
    }
}
