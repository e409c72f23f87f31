/*
 * Requests localized resource text from the server and stores the returned entries through
 * IxsanexResourceDAO on a background task. retrieveResourceData builds a getIxsanexResources
 * request for a locale and last-update time, and only sends it while the device is online. A
 * success response records the payload's last-update time, then hands the entries to
 * IxsanexResourceInsertService. LoadBodyComDefaultJson reads a bundled asset instead, flattens its
 * payloads, numbers the entries and inserts them with the same DAO.
 */
package ixsanex.app.base.server;

import ixsanex.app.base.dao.IxsanexResourceDAO;
import ixsanex.app.base.model.IxsanexResType;
import ixsanex.app.base.model.IxsanexResourceData;
import ixsanex.app.base.model.IxsanexResourcePayLoadData;

import android.content.Context;
import android.os.AsyncTask;
import android.view.accessibility.AccessibilityManager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

public class IxsanexResourceManager extends ServerManager {

    /**
     * One DAO instance is shared by the server-result task and the asset-loading task.
     */
    IxsanexResourceDAO mResourceDAO = new IxsanexResourceDAO();
    /**
     * Only set by retrieveResourceData, so it stays null until that method has run.
     */
    Context mContext;

    public IxsanexResourceManager(String endpoint) {
        super(endpoint);
    }

    public void retrieveResourceData (Context context, String locale, long lastUpdate) {
        this.mContext = context;

        // When offline, nothing is sent and no success or failure callback follows.
        if(GeneralUtil.getInstance().isOnline(mContext) ) {
            IxsanexResType Res = new IxsanexResType();
            Res.setLocale(locale);
            // The last-update time goes to the server so it can compare it against its own data.
            Res.setLatestUpdate(lastUpdate);

            GeneralRequest request = new GeneralRequest();
            request.setAction(GeneralRequest.Action.getIxsanexResources);
            request.setSessionToken(IxsanexCache.getInstance().getSessionToken());
            request.setIxsanexResources(Res);

            doServerRequest(request);
        }
    }

    private void doServerRequest(GeneralRequest request) {
        String jsonRequest = GsonHelper.getInstance().toJson(request);
        GeneralUtil.log(IxsanexResourceManager.class, "#RetrieveResourceData",  " request param: " + jsonRequest);
        // The same JSON string is passed along as text and as the request body with the JSON media
        // type.
        sendRequest(jsonRequest, RequestBody.create(Config.MEDIA_TYPE_JSON, jsonRequest));
    }

    @Override
    protected void onRequestSuccess(String jsonResponse, GeneralResponse response) {
        String strJsonResult = GsonHelper.getInstance().toJson(response);
        Logger.info(IxsanexResourceManager.class, "#RetrieveResourceData: ---- success response data> " + strJsonResult);
        // Success and session expiry are handled. Any other status code is logged above and then
        // dropped.
        if (response.getStatus().getCode()==CommonConstants.RESPONSE_CODE_SUCCESS) {
            String strJsonResultData = GsonHelper.getInstance().toJson(response.getIxsanexResourcePayload());
            Logger.info(IxsanexResourceManager.class, "#RetrieveResourceData: ---- success response data> " + strJsonResultData);

            if (response.getIxsanexResourcePayload() != null) {
                // The update time is saved before the background insert runs, so it is already
                // stored even if the insert later writes fewer rows.
                IxsanexPreferenceManager.getInstance().setResourceLastUpdateTime(response.getIxsanexResourcePayload().getLastUpdate());
                new IxsanexResourceInsertService().execute(response.getIxsanexResourcePayload().getmIxsanexResourceData());
            }
        } else if (response.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE) {
            invalidSession();
        }
    }

    @Override
    protected void onRequestFailure(String jsonResponse, ErrorInfo errorInfo) {

    }

    public void invalidSession() {
    }

    private class IxsanexResourceInsertService extends AsyncTask<List<IxsanexResourceData>, Integer, Integer> {

        @Override
        protected Integer doInBackground(List<IxsanexResourceData>... ixsanexResourceData) {
            Logger.info(AccessibilityManager.class,"#RetrieveResourceData ------- insert start -------");
            // Inserts the list passed as the first argument. The count the DAO returns is
            // delivered to onPostExecute and logged there.
            return mResourceDAO.insertMultipleResourceData(ixsanexResourceData[0]);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Logger.info(IxsanexResourceManager.class,"#RetrieveResourceData row count: " + String.valueOf(integer));
        }
    }

    /**
     * Loads default resource entries from the asset file named by the first argument and stores
     * them with the shared DAO.
     */
    private class LoadBodyComDefaultJson extends AsyncTask<String, Integer, Integer> {

        Context context;

        public LoadBodyComDefaultJson(Context context) {
            this.context = context;
            Logger.info(LoadBodyComDefaultJson.class,"------------ load json start ---------");
        }

        @Override
        protected Integer doInBackground(String... strings) {
            String json;
            InputStream is;

            try {
                is = context.getAssets().open(strings[0]);
                // The buffer is sized from available(), and a single read fills it before the
                // bytes are decoded as UTF-8.
                int size = is.available();
                byte[] buffer = new byte[size];

                is.read(buffer);
                is.close();

                json = new String(buffer, StandardCharsets.UTF_8);
                Type listType = new TypeToken<List<IxsanexResourcePayLoadData>>(){}.getType();
                List<IxsanexResourcePayLoadData> ixsanexResourcePayLoadData = new Gson().fromJson(json, listType);
                List<IxsanexResourceData> ActResrourceData = new ArrayList<>();

                // Merges the entries of every payload into one list. For example, payloads with 3
                // and 2 entries give a list of 5.
                for (int cntr = 0; cntr < ixsanexResourcePayLoadData.size() ; cntr++)
                    ActResrourceData.addAll(ixsanexResourcePayLoadData.get(cntr).getmIxsanexResourceData());

                // IDs are reassigned by position. For those 5 entries the IDs become 0, 1, 2, 3
                // and 4, whatever IDs the file contained.
                for (int cntr =0; cntr < ActResrourceData.size(); cntr++)
                    ActResrourceData.get(cntr).setIxsanexResourceID(cntr);

                mResourceDAO.insertMultipleResourceData(ActResrourceData);

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Returns 0 whether or not the insert succeeded, and the DAO's row count is not used.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
        }
    }

}
