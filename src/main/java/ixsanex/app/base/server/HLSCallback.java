/*
 * Callback interface: onSuccess receives response text, onFailed receives ErrorInfo.
 */
package ixsanex.app.base.server;

import com.ixsanex.ixsanex.model.ErrorInfo;

public interface HLSCallback {

    public void onSuccess(String response);

    public void onFailed(ErrorInfo error);
}
