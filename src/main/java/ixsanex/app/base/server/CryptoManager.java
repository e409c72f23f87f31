/*
 * Sends wallet and transaction actions to the server as JSON and hands the outcomes to overridable
 * hooks. Each public method fills a GeneralRequest with an action, using the device token as the
 * session token. doServerRequest serialises that request and passes both the JSON text and the
 * body to sendRequest. onRequestSuccess parses the request text back into a GeneralRequest to read
 * its action, and each of the three actions leads to onGetUpdatesSuccess.
 */
package ixsanex.app.base.server;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.MainApplication;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.RequestBody;

public class CryptoManager extends ServerManager {


    public CryptoManager(String url) {
        super(url);
        Logger.info(CryptoManager.class, "CryptoManager running");

    }


    /**
     * The four wallet fields are packed into one JSON object set on the request, and the backup
     * date is sent as the caller's string.
     */
    public void doCreateWalletUpdates(String deviceToken, boolean removed, String walletAddress, String lastBackup, boolean requestBioAuthentication) {
        Logger.info(CryptoManager.class, "doCreateWalletUpdates Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.createWallet);
        request.setSessionToken(deviceToken);
        JsonObject paperKey = new JsonObject();
        paperKey.addProperty("paperKeyRemoved" , removed);
        paperKey.addProperty("walletAddress" , walletAddress);
        paperKey.addProperty("lastBackupDate" , lastBackup);
        paperKey.addProperty("userAuthentication" , requestBioAuthentication);
        request.setKikiKoinWalletAddress(paperKey);
        doServerRequest(request);
    }

    public void doGetWalletUpdates(String deviceToken, int userId) {
        Logger.info(CryptoManager.class, "doGetWalletUpdates Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.getWallet);
        request.setSessionToken(deviceToken);
        request.setUserID(userId);
        doServerRequest(request);
    }

    public void doGetKKKTransaction(String deviceToken , List<String> transactionId , String locale) {
        Logger.info(CryptoManager.class, "doGetKiKiTransaction Method running");
        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.getTransaction);
        request.setSessionToken(deviceToken);
        request.setTransactions(transactionId);
        request.setLocale(locale);
        doServerRequest(request);
    }


    /**
     * The serialised JSON is also passed as the request text, which onRequestSuccess later parses
     * back into a GeneralRequest to find the action.
     */
    private void doServerRequest(GeneralRequest request) {
        String jsonRequest = GsonHelper.getInstance().toJson(request);
        Logger.info(CryptoManager.class, "param check:"+request.getAction());
        RequestBody requestBody = RequestBody.create(Config.MEDIA_TYPE_JSON, jsonRequest);
        sendRequest(jsonRequest, requestBody);
    }

    @Override
    protected void onRequestSuccess(String request, GeneralResponse response) {

        GeneralRequest requestObj = GsonHelper.getInstance().parseJSONString(request, GeneralRequest.class);

        // A reply whose action is not one of these three reaches no hook.
        if (requestObj.getAction() == GeneralRequest.Action.createWallet) {
            onGetUpdatesSuccess(response);
        } else if (requestObj.getAction() == GeneralRequest.Action.getWallet) {
            onGetUpdatesSuccess(response);
        } else if	(requestObj.getAction() == GeneralRequest.Action.getTransaction) {
            onGetUpdatesSuccess(response);
        }
    }

    @Override
    protected void onRequestFailure(String request, ErrorInfo errorInfo) {
        GeneralRequest requestObj = GsonHelper.getInstance().parseJSONString(request, GeneralRequest.class);
        // Every failure, whatever its action, goes to onServerRequestFailed with the localized OK
        // label as the message.
        onServerRequestFailed(errorInfo, MainApplication.getInstance().getResources().getString(R.string.ok));

    }

    /**
     * Both hooks are empty here; a subclass that overrides them receives the results.
     */
    public void onGetUpdatesSuccess(GeneralResponse data) {
    }

    public void onServerRequestFailed(ErrorInfo errorInfo, String msg) {
    }

}
