/*
 * Error codes the server can return, each with a code text and a user-facing long message.
 * handleError looks codes up by constant name and uses the long message as the exception text;
 * some pairs of constants share one message.
 */
package com.prirelix;

public enum  ErrorConsts {
    MISSING_CREDENTIALS("MISSING_CREDENTIALS", "There are missing params in the request."),
    INVALID_CREDENTIALS("INVALID_CREDENTIALS", "There are missing params in the request."),
    UNAUTHORIZED("UNAUTHORIZED", "You are not authorized to use the SDK. Please contact the Administrator."),
    APP_ID_NOT_FOUND("APP_ID_NOT_FOUND", "You are not authorized to use the SDK. Please contact the Administrator."),
    /**
     * The code text here has a space, unlike the constant name that valueOf matches.
     */
    TOKEN_EXPIRED("TOKEN EXPIRED", "SessionToken is expired. Please re-authorized."),
    NOT_ALLOWED("NOT_ALLOWED", "You are not allowed to use the API. Please contact the Administrator."),
    NO_HARDWARE_MODEL("NO_HARDWARE_MODEL", "The hardware is invalid for prediction. Please contact the Administrator."),
    NO_PREDICTION_MODEL("NO_PREDICTION_MODEL", "The hardware is invalid for prediction. Please contact the Administrator.");

    private final String errorMsg;
    private final String longMsg;

    ErrorConsts(String errorMsg, String longMsg) {
        this.errorMsg = errorMsg;
        this.longMsg = longMsg;
    }

    public String getErrorMsg(){
        return errorMsg;
    }
    public String getLongMsg(){
        return longMsg;
    }


}
