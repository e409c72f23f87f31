/*
 * Receives a server call's outcome: parsed data, an account suspension, or an error.
 */
package ixsanex.app.base.server;

import com.ixsanex.ixsanex.model.ErrorInfo;

import java.util.HashMap;

public interface DataCallback {
    void onSuccess(HashMap<String, ?> object);
    void onSuspended();
    void onFailed(ErrorInfo error);
}
