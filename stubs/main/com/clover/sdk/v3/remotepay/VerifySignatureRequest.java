// Stand-in for the payment terminal SDK, which cannot be had here: a message type that the connector listener names.
package com.clover.sdk.v3.remotepay;

public class VerifySignatureRequest {
}
