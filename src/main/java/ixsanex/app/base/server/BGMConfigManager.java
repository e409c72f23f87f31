/*
 * Resolves the blood-glucose SDK credentials in two stages. The constructor first reads both
 * values from the local resource table for the current locale. Only if either value is missing and
 * a session token exists does it post a getIxsanexResources request. On a good reply,
 * onRequestSuccess stores every returned resource and reruns loadConfiguration, so appID and
 * appSignature can change after construction, from the reply path. The two fields are plain
 * instance state shared by both paths, and a failed or unusable reply leaves them as they were.
 */
package ixsanex.app.base.server;

import ixsanex.app.base.dao.IxsanexResourceDAO;
import ixsanex.app.base.model.IxsanexResType;
import ixsanex.app.base.model.IxsanexResourceData;
import ixsanex.app.base.model.enummodel.ResourceType;
import ixsanex.app.base.model.user.UserLanguage;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;

import java.util.List;

import okhttp3.RequestBody;

/**
 * Gives the app ID and app signature the blood-glucose SDK authenticates with. The backend hands
 * them out as resources "bgm.sdk.appID" and "bgm.sdk.appSignature" (ResourceType.BGM_CONFIG), each
 * value a JSON string, which the login resource sync stores in the IxsanexResource table. When
 * they are not stored yet, the manager asks the backend for the resources itself (getIxsanexResources)
 * and stores the reply, so the next read finds them.
 */
public class BGMConfigManager extends ServerManager {

    /**
     * The same DAO serves the startup read and the reply handler's insert, so both work on one
     * table.
     */
    private final IxsanexResourceDAO ixsanexResourceDAO = new IxsanexResourceDAO();
    private String appID;
    private String appSignature;

    public BGMConfigManager(String url) {
        super(url);
        loadConfiguration();

        // Both values must be present to skip the request, so one missing value refetches the
        // whole locale. Without a session token no request is possible, and the values stay null
        // in this instance.
        if ((appID == null || appSignature == null) && IxsanexCache.getInstance().getSessionToken() != null) {
            requestConfiguration();
        }
    }

    /**
     * Null while the backend has not provided it yet.
     */
    public String getAppID() {
        return appID;
    }

    /**
     * Null while the backend has not provided it yet.
     */
    public String getAppSignature() {
        return appSignature;
    }

    private String getLanguage() {
        // Resources are stored per locale; anything but Chinese reads the English copy.
        return GeneralUtil.isChineseLocale() ? UserLanguage.Chinese.getIsoName() : UserLanguage.English.getIsoName();
    }

    private void loadConfiguration() {
        String language = getLanguage();
        // Both lookups use the same locale that requestConfiguration asks for, so the reload after
        // a reply finds the rows just inserted.
        appID = readValue(ixsanexResourceDAO.getDescription(ResourceType.BGM_CONFIG.getKey("appID"), language));
        appSignature = readValue(ixsanexResourceDAO.getDescription(ResourceType.BGM_CONFIG.getKey("appSignature"), language));
        // Logs only whether each value is present, as true or false, never the values themselves.
        Logger.info(BGMConfigManager.class, "BGM config loaded: " + (appID != null) + ", " + (appSignature != null));
    }

    /**
     * The DAO keeps each value as its JSON text, so a string comes back quoted.
     */
    private String readValue(String storedJson) {
        // A missing row and an empty description both count as not provided and return null before
        // Gson is reached.
        if (storedJson == null || storedJson.equals("")) {
            return null;
        }
        try {
            // For example, the stored text "abc" with its quotes parses to abc. Any parse error is
            // logged and also yields null instead of propagating.
            return GsonHelper.getInstance().parseJSONString(storedJson, String.class);
        } catch (Exception e) {
            Logger.error(BGMConfigManager.class, "BGM config value unreadable: " + e.getMessage());
            return null;
        }
    }

    /**
     * Asks for every resource of this locale (latestUpdate 0), as a first login does.
     */
    private void requestConfiguration() {
        IxsanexResType resType = new IxsanexResType();
        // The locale must match getLanguage so the rows stored from the reply are the ones
        // loadConfiguration reads back.
        resType.setLocale(getLanguage());
        resType.setLatestUpdate(0L);

        GeneralRequest request = new GeneralRequest();
        request.setAction(GeneralRequest.Action.getIxsanexResources);
        request.setSessionToken(IxsanexCache.getInstance().getSessionToken());
        request.setIxsanexResources(resType);

        String requestString = GsonHelper.getInstance().toJson(request);
        // The outcome arrives through onRequestSuccess or onRequestFailure below.
        sendRequest(requestString, RequestBody.create(Config.MEDIA_TYPE_JSON, requestString));
    }

    @Override
    protected void onRequestSuccess(String gson, GeneralResponse response) {
        // Only a success code with a resource payload is stored. A null response, another status,
        // or a success without payload is just logged.
        if (response != null && response.getStatus() != null && response.getStatus().getCode() == CommonConstants.RESPONSE_CODE_SUCCESS
                && response.getIxsanexResourcePayload() != null) {
            List<IxsanexResourceData> resources = response.getIxsanexResourcePayload().getmIxsanexResourceData();
            // An empty list writes nothing and leaves the fields unchanged. Otherwise every
            // returned resource, BGM or not, is inserted before the values are reread.
            if (resources != null && resources.size() > 0) {
                ixsanexResourceDAO.insertMultipleResourceData(resources);
                // Rereads from the table instead of the list, so the values pass through the same
                // JSON decoding as at startup.
                loadConfiguration();
            }
        } else {
            Logger.info(BGMConfigManager.class, "BGM config not available from server");
        }
    }

    @Override
    protected void onRequestFailure(String gson, ErrorInfo errorInfo) {
        // Nothing is stored; the next BGMConfigManager asks again.
        Logger.info(BGMConfigManager.class, "BGM config request failed: " + (errorInfo == null ? null : errorInfo.getMessage()));
    }
}
