/*
 * Named request outcomes, each bound to a fixed numeric code. The codes are sparse (2, 4, 5 and
 * others are absent) and don't match declaration order, so a code must be turned into a constant
 * through fromValue, not by ordinal or array index.
 */
package com.alvara.ticketvalidation.enums;

public enum RequestResultType {
    Valid(0),
    UnknownCard(1),
    InvalidIdentification(3),
    BeforeValidity(6),
    Expired(7),
    NoSiteAccess(10),
    OutsideAllowedTimes(11),
    SystemError(23),
    CashierLoginError(24),
    FeeConfigurationError(26),
    TerminalNotInUse(28),
    InvalidIdentificationMethod(30),
    TvsNoChoiceAvailable(34),
    TvsInvalidChoice(35),
    TvsAlreadyUpgraded(36),
    TvsReductionLimitExceeded(37),
    ReductionCardNotValid(45),
    ReductionCardLimitExceeded(46),
    TvsWrongSite(47),
    UnknownPin(48),
    NoTerminalAccess(49),
    IdentificationInBlackList(51)
    ;

    /**
     * Numeric code, independent of declaration order; getValue exposes it for comparison with
     * received codes.
     */
    private final int value;

    RequestResultType(int value) { this.value = value; }

    public int getValue(){
        return value;
    }

    /**
     * Linear search over all constants by numeric code. A code not listed is an error, never Valid.
     */
    public static RequestResultType fromValue(int value) {
        for (RequestResultType requestResultType : RequestResultType.values()) {
            if(requestResultType.getValue() == value){ return requestResultType; }
        }
        return RequestResultType.SystemError;
    }
}
