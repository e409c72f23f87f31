/*
 * Receives the outcome of a request: success gets a GeneralResponse, failure gets an ErrorInfo.
 */
package com.ixsanex.ixsanex.model;

import ixsanex.app.base.server.GeneralResponse;

public interface BaseCallback {
    public void onRequestSuccess(GeneralResponse successObj);

    public void onRequestFailure(ErrorInfo failureObj);
}
