/*
 * Builds a getUpdates request from the installed app's version, the stored announcement timestamp
 * and the phone's OS version, then sends it as JSON through the inherited sendRequest. Results are
 * routed by re-parsing the request JSON that comes back into the callbacks. onGetUpdatesSuccess
 * and onServerRequestFailed are empty hooks for subclasses to override.
 */
package ixsanex.app.base.server;

import ixsanex.app.base.model.AppVersion;
import ixsanex.app.base.model.PhoneDevice;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.MainApplication;
import com.google.gson.JsonObject;

import okhttp3.RequestBody;

public class SettingsManager extends ServerManager {

    protected SettingsManager(String url) {
        super(url);
    }

    public void doGetUpdates() {
        Logger.info(SettingsManager.class, "doGetUpdates Method running");

        GeneralRequest generalRequest = new GeneralRequest();

        // ACTION
        generalRequest.setAction(GeneralRequest.Action.getUpdates);

        // APP VERSION
        String appVersion = "";
        String appVersionCode = "";
        // If the package lookup fails, both version strings stay empty and the request is still
        // sent.
        try {
            PackageManager pm = MainApplication.getInstance().getPackageManager();
            PackageInfo info = pm.getPackageInfo(MainApplication.getInstance().getPackageName(), 0);
            appVersion = info.versionName;
            // versionCode is sent as its decimal string; for example, 42 becomes "42".
            appVersionCode = Integer.toString(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AppVersion appVersionForRequest = new AppVersion();
        appVersionForRequest.setVersionName(appVersion);
        appVersionForRequest.setVersionCode(appVersionCode);
        appVersionForRequest.setoSPlatform("Android");

        JsonObject jsonAppVersion = new JsonObject();
        // The version object is nested under a "current" key inside the appVersion field of the
        // request.
        jsonAppVersion.add("current", GsonHelper.getInstance().getJsonObject(appVersionForRequest, AppVersion.class));

        generalRequest.setAppVersion(jsonAppVersion);

        // ANNOUNCEMENT
        JsonObject jsonAnnouncement = new JsonObject();
        jsonAnnouncement.addProperty("latestUpdate", IxsanexPreferenceManager.getInstance().getAnnouncementLatestUpdate());

        generalRequest.setAnnouncement(jsonAnnouncement);

        // DEVICE
        PhoneDevice phoneDevice = new PhoneDevice();
        phoneDevice.setOsplatform("Android");
        phoneDevice.setOsversion(Build.VERSION.RELEASE);

        generalRequest.setDevice(phoneDevice);

        doServerRequest(generalRequest);
    }

    private void doServerRequest(GeneralRequest generalRequest) {
        // The same JSON string serves as both the request body and the identifier passed back to
        // the callbacks, which is how onRequestSuccess recovers the action.
        final String gson = GsonHelper.getInstance().toJson(generalRequest);
        sendRequest(gson, RequestBody.create(Config.MEDIA_TYPE_JSON, gson));
    }

    @Override
    protected void onRequestSuccess(String gson, GeneralResponse response) {
        GeneralRequest request = GsonHelper.getInstance().parseJSONString(gson, GeneralRequest.class);

        // Only the getUpdates action is dispatched; a success for any other action is ignored.
        if (request.getAction() == GeneralRequest.Action.getUpdates) {
            onGetUpdatesSuccess(response);
        }
    }

    @Override
    protected void onRequestFailure(String gson, ErrorInfo errorInfo) {
        GeneralRequest request = GsonHelper.getInstance().parseJSONString(gson, GeneralRequest.class);
        // Every failure, whatever the action, goes to onServerRequestFailed with the localized ok
        // string as the button title.
        onServerRequestFailed(errorInfo, MainApplication.getInstance().getResources().getString(R.string.ok));
    }

    /**
     * Empty by default. It is called on an OkHttp background thread, so overrides that touch views
     * must switch to the main thread first.
     */
    public void onGetUpdatesSuccess(GeneralResponse generalResponse) {}

    public void onServerRequestFailed(ErrorInfo errorInfo, String failButtonTitle) {}

}
