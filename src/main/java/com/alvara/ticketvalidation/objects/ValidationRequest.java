/*
 * Immutable request that pairs an identification with its ValidationType and an optional PIN code.
 */
package com.alvara.ticketvalidation.objects;

import com.alvara.ticketvalidation.enums.ValidationType;

public class ValidationRequest {
    final String identification;
    final ValidationType identificationType;
    /**
     * A boxed Integer lets a request carry no PIN as null. No getter exposes it, so only code in
     * this package can read it directly.
     */
    final Integer pinCode;

    public ValidationRequest(String identification, ValidationType identificationType, Integer pinCode) {
        this.identification = identification;
        this.identificationType = identificationType;
        this.pinCode = pinCode;
    }

    public String getIdentification() {
        return identification;
    }

    public ValidationType getIdentificationType() {
        return identificationType;
    }

}
