/*
 * Connects Facebook login to the app's own server login. Creating the controller sets the
 * authentication base URL and a token tracker, and a cached, unexpired token starts tracking and
 * fetches the profile at once. postFacebookLogin does the same for a fresh login result.
 * setFbProfile runs an async Graph "me" request, requires an email, caches an IxsanexUser marked
 * "FB" and calls doLogin. The UI hooks it calls, showLoadingIndicator and showErrorDialog, are
 * supplied by the activity's anonymous subclass.
 */
package com.ixsanex.ixsanex.view.home;

import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.server.DownloadFbProfilePic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.login.BaseAuthenController;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeGuestController extends BaseAuthenController {

    /**
     * Holds the token used for the latest profile request, updated by the tracker and by
     * postFacebookLogin.
     */
    private AccessToken accessToken;
    private AccessTokenTracker accessTokenTracker;

    public HomeGuestController(Context context) {
        super(context);
        // init runs in the constructor, so creating a controller can already start a profile
        // request and a server login.
        init(context);
    }

    private void init(Context context) {

        initAuthenManager(context, "https://live.example/api");

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                if ( newAccessToken != null ) {
                    accessToken = newAccessToken;
                    AccessToken.setCurrentAccessToken(newAccessToken);
                } else {
                    //Logout from facebook
                    IxsanexCache.getInstance().setFbUser(false);
                }
            }
        };

        accessToken = AccessToken.getCurrentAccessToken();
        if ( accessToken != null ) {
            // Only an unexpired cached token triggers tracking and an automatic profile fetch. An
            // expired or absent one leaves the tracker idle until postFacebookLogin.
            if ( !accessToken.isExpired() ) {
                accessTokenTracker.startTracking();
                setFbProfile(context, accessToken, true);
            }
        }
    }

    public void postFacebookLogin(Context context, LoginResult loginResult) {
        accessTokenTracker.startTracking();
        accessToken = loginResult.getAccessToken();
        setFbProfile(context, accessToken, true);
    }

    public void showHashKey( Context context ) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.ixsanex.ixsanex", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Logs one Base64 SHA digest for each signing signature of the package.
                String keyhash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Logger.debug(HomeGuestController.class, "KeyHash:" + keyhash);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    public void setFbProfile(final Context context, AccessToken fbAccessToken, final boolean hasSignUp) {

        // When offline, it returns without any callback, dialog or loading indicator.
        if ( !GeneralUtil.getInstance().isOnline(context) ){
            return;
        }

        GraphRequest request = GraphRequest.newMeRequest(
                fbAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        // A Graph error is only logged; no dialog is shown and no login is
                        // attempted.
                        if ( response.getError() == null ) {
                            String jsonResult = object.toString();
                            Logger.info(HomeGuestController.class, "Get FB Info: " + jsonResult);
                            try {
                                // Fields missing from the response stay as empty strings, so a
                                // profile without a gender or name still logs in.
                                String name = "";
                                String id = "";
                                String email = "";
                                String gender = "";
                                String profilepic = "";

                                if (object.has("id")) id = object.getString("id");
                                if (object.has("gender")) gender = object.getString("gender");
                                if (object.has("name")) name = object.getString("name");

                                if ( object.has("picture") ) {
                                    JSONObject picObject = object.getJSONObject("picture");
                                    // The picture URL is read from picture.data.url; a picture
                                    // object without that path throws JSONException, which ends
                                    // the callback without logging in.
                                    profilepic = picObject.getJSONObject("data").getString("url");
                                    Logger.info(HomeGuestController.class, "profile pic from fb: " + profilepic);
                                }

                                // The email is required, because the user is built from it and
                                // sent to doLogin together with the Facebook ID.
                                if (object.has("email")) {

                                    email = object.getString("email");

                                    IxsanexUser ixsanexUser = new IxsanexUser(email, id, "FB", gender, name);

                                    IxsanexCache.getInstance().setFbUser(true);
                                    IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);

                                    // Both calls in this class pass true, so the profile picture
                                    // download never starts from them.
                                    if ( !hasSignUp ) {
                                        new DownloadFbProfilePic().execute(profilepic);
                                    }

                                    // The loading indicator is shown before doLogin, and it is
                                    // hidden in the activity's onLoggedinSuccess.
                                    showLoadingIndicator(context.getString(R.string.logging_in));

                                    // connect to server
                                    doLogin(true, email, id);

                                } else {

                                    // Without an email, the cached Facebook flag is cleared and
                                    // the SDK session is logged out before the denial dialog
                                    // appears.
                                    IxsanexCache.getInstance().setFbUser(false);

                                    LoginManager.getInstance().logOut();

                                    ErrorInfo errorInfo = new ErrorInfo(context.getString(R.string.dialog_facebook_login_denied_title), context.getString(R.string.dialog_facebook_login_denied_content));
                                    showErrorDialog(errorInfo, context.getString(R.string.ok));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            String error = response.getError().getErrorMessage();
                            Logger.info(HomeGuestController.class, "FB Error: " + error);
                        }
                    }

                });

        Bundle parameters = new Bundle();
        // Requests an 800 by 800 picture in the same call as the profile fields.
        parameters.putString("fields", "id,name,email,gender,birthday,picture.width(800).height(800)");
        request.setParameters(parameters);
        // The request runs asynchronously, so setFbProfile returns before onCompleted fills the
        // cache or starts the login.
        request.executeAsync();
    }
}
