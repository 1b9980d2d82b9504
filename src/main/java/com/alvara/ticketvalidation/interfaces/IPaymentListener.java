package com.alvara.ticketvalidation.interfaces;

/**
 * Called once a sale request finishes, flagging whether it succeeded.
 */
public interface IPaymentListener {
    void saleRequestCompleted(boolean success);
}
