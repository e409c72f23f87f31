package com.ixsanex.ixsanex.model;

/**
 * Result callback for requests: exactly one of the two methods is expected per request.
 */
public interface BaseCallback {
    public void onRequestSuccess(GeneralResponse successObj);

    public void onRequestFailure(ErrorInfo failureObj);
}
