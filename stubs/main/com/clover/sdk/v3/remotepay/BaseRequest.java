// Stand-in for the payment terminal SDK, which cannot be had here: base class of the requests sent to the terminal.
package com.clover.sdk.v3.remotepay;

public class BaseRequest {
    protected BaseRequest(boolean arg) {
    }
}
