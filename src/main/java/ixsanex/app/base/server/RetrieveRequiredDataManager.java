/*
 * Builds one getRequiredData request from the list, serializes it with Gson and posts it through
 * ServerManager. The inherited callbacks route every reply to retrieveRequiredDataSuccess and
 * every failure to retrieveRequiredDataFailed. Both of those only log here. They are public and
 * non-final, so a subclass replaces them to act on the data.
 */
package ixsanex.app.base.server;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.RequiredData;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.MainApplication;

import java.util.List;

import okhttp3.RequestBody;

/**
 * Fetches history the phone does not hold yet (getRequiredData): each RequiredData names a data
 * type and a date range. The reply carries the records in the usual GeneralResponse lists plus
 * nextRecords, the date of the next older record per type. Storing the records is left to the
 * caller's retrieveRequiredDataSuccess, which runs on the OkHttp thread.
 */
public class RetrieveRequiredDataManager extends ServerManager {

    public RetrieveRequiredDataManager(String url) {
        super(url);
    }

    /**
     * Sends one request for all the given ranges with the cached session token.
     */
    public void retrieveRequiredDatas(List<RequiredData> requiredDatas) {
        // A null list is logged as 0 and is still sent.
        Logger.info(RetrieveRequiredDataManager.class, "retrieveRequiredDatas Method running: "
                + (requiredDatas == null ? 0 : requiredDatas.size()));

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.getRequiredData);
        // The token is read from IxsanexCache at call time, so each call uses whatever token is
        // cached then.
        request.setSessionToken(IxsanexCache.getInstance().getSessionToken());
        request.setRequiredDatas(requiredDatas);

        String requestString = GsonHelper.getInstance().toJson(request);
        RequestBody requestBody = RequestBody.create(Config.MEDIA_TYPE_JSON, requestString);
        sendRequest(requestString, requestBody);
    }

    @Override
    protected void onRequestSuccess(String gson, GeneralResponse response) {
        // No status check happens here, so a reply with an error code is passed on unchanged.
        retrieveRequiredDataSuccess(response);
    }

    @Override
    protected void onRequestFailure(String gson, ErrorInfo errorInfo) {
        // The OK label is looked up from resources when the failure happens, so it follows the
        // app's current language.
        retrieveRequiredDataFailed(errorInfo, MainApplication.getInstance().getResources().getString(R.string.ok));
    }

    /**
     * Every reply, whatever its status code, comes here; callers check the status (0 success,
     * 4 no more data, 12 session expired) and store the lists they asked for.
     */
    public void retrieveRequiredDataSuccess(GeneralResponse response) {
        // A missing response or status is logged as none instead of throwing.
        String code = (response == null || response.getStatus() == null) ? "none" : String.valueOf(response.getStatus().getCode());
        Logger.info(RetrieveRequiredDataManager.class, "retrieveRequiredDataSuccess status: " + code);
    }

    /**
     * Called when no reply arrived; message is the localized OK label for the error dialog.
     */
    public void retrieveRequiredDataFailed(ErrorInfo errorInfo, String message) {
        Logger.info(RetrieveRequiredDataManager.class, "retrieveRequiredDataFailed: " + (errorInfo == null ? null : errorInfo.getMessage()));
    }
}
