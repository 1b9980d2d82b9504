package com.alvara.ticketvalidation.interfaces;

/**
 * Called once a sale request finishes, flagging whether it was cancelled.
 */
public interface IPaymentListener {
    void saleRequestCompleted(boolean cancelled);
}
