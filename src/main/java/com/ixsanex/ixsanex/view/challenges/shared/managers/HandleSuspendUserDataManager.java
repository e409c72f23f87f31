/*
 * Keeps the cached user and the stored account type in line with the participant record that the
 * challenge server returns. An anonymous challenge server manager receives the responses. A
 * suspended status code turns a cached corporate user back into a normal user. A success response
 * with an active participant record turns a normal user into a corporate user, copying name, birth
 * date and gender from the record. Every conversion writes the cache and the preference manager
 * together, so that the account type read later matches the cached object, and then calls a view
 * hook. getUserParticipant issues the request through the inner manager.
 */
package com.ixsanex.ixsanex.view.challenges.shared.managers;

import ixsanex.app.base.model.User;
import ixsanex.app.base.model.challenge.CorporateUser;
import ixsanex.app.base.model.enummodel.AccountType;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.server.ChallengeServerManager;
import ixsanex.app.base.server.DataCallback;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.ServerManager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.ChallengeJsonHelper;
import com.ixsanex.ixsanex.util.Logger;

import java.util.HashMap;

public class HandleSuspendUserDataManager extends ServerManager {

    /**
     * Anonymous subclass that overrides the response callbacks: the base handling runs first, then
     * the JSON body is logged and read for its status code.
     */
    private ChallengeServerManager challengeServerManager = new ChallengeServerManager("challenge.tracker.example") {
        @Override
        protected void onRequestSuccess(String tag, GeneralResponse response) {
            super.onRequestSuccess(tag, response);
            String json = response.getJsonResponse();

            Logger.info(ChallengeServerManager.class, "response: " + json);

            int statusCode = ChallengeJsonHelper.extractStatusCode(json);

            // Any non-success code ends here, but only the suspended code changes state; other
            // codes leave the cache and account type as they were.
            if (statusCode != CommonConstants.RESPONSE_CODE_SUCCESS) {
                if (statusCode == CommonConstants.RESPONSE_CODE_SUSPENDED) {
                    convertCorpUserToIxsanexUser();
                }
                ErrorInfo errorInfo = new ErrorInfo(Integer.toString(statusCode), "Error");
            } else {
                if(response.getJsonResponse() != null) {
                    IxsanexUser ixsanexUserParticipant = ChallengeJsonHelper.extractUserParticipant(json);
                    /* Normal account whose participant record is active
                    * becomes a corporate account
                    * */
                    IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
                    // All four checks must pass: a participant record was parsed, the stored type
                    // is Normal, the record is Active, and the cached user is an IxsanexUser
                    // (instanceof is false when the cache holds null).
                    if(ixsanexUserParticipant != null
                            && IxsanexPreferenceManager.getInstance().getAccountType() == AccountType.Normal
                            && ixsanexUserParticipant.getStatus() == User.UserStatus.Active && ixsanexUser instanceof IxsanexUser) {
                        CorporateUser corportaeUser = IxsanexCache.getInstance().convertIxsanexUserToCorpUser(IxsanexCache.getInstance().getIxsanexUser());

                        // A null conversion result leaves both the cache and the stored type
                        // untouched and skips the reload.
                        if(corportaeUser != null) {
                            corportaeUser.setUserName(ixsanexUserParticipant.getUserName());
                            corportaeUser.setBirthDate(ixsanexUserParticipant.getBirthDate());
                            corportaeUser.setGender(ixsanexUserParticipant.getGender());

                            // The cache and the stored type are written before the reload, so the
                            // profile view reads the corporate user and the Corporate type
                            // together.
                            IxsanexCache.getInstance().setIxsanexUser(corportaeUser);
                            IxsanexPreferenceManager.getInstance().setAccountType(AccountType.Corporate);

                            reloadProfileView();
                        }
                    }

                }
            }

        }

        @Override
        protected void onRequestFailure(String tag, ErrorInfo errorInfo) {
            super.onRequestFailure(tag, errorInfo);
        }



    };


    public HandleSuspendUserDataManager(String serverUrl) {
        super(serverUrl);
    }

    public void getUserParticipant() {
        challengeServerManager.getUserParticipant(new DataCallback() {
            @Override
            public void onSuccess(HashMap<String, ?> data) {

            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {

            }

            @Override
            public void onSuspended() {

            }
        });
    }

    /**
     * The conversion reads getCorporateUser(), but it is stored only when the currently cached
     * user is a CorporateUser and the result is non-null. Otherwise nothing changes and no prompt
     * is shown.
     */
    public void convertCorpUserToIxsanexUser() {
        IxsanexUser ixsanexUser = IxsanexCache.getInstance().convertCorpUserToIxsanexUser(IxsanexCache.getInstance().getCorporateUser());
        if(IxsanexCache.getInstance().getIxsanexUser() instanceof CorporateUser && ixsanexUser != null) {
            IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
            IxsanexPreferenceManager.getInstance().setAccountType(AccountType.Normal);
            showMessagePrompt();
        }
    }

    /**
     * The instanceof test also rules out a null conversion result. When it passes, the cache, the
     * Corporate account type and the prompt are updated in the same order as the reverse
     * conversion.
     */
    public void convertIxsanexUserToCorpUser() {
        CorporateUser corportaeUser = IxsanexCache.getInstance().convertIxsanexUserToCorpUser(IxsanexCache.getInstance().getIxsanexUser());
        IxsanexCache.getInstance().getIxsanexUser();
        if(corportaeUser instanceof IxsanexUser  && corportaeUser != null) {
            IxsanexCache.getInstance().setIxsanexUser(corportaeUser);
            IxsanexPreferenceManager.getInstance().setAccountType(AccountType.Corporate);
            showMessagePrompt();
        }
    }

    public void showMessagePrompt() {

    }

    public void reloadProfileView() {

    }

    /**
     * Responses are acted on by the inner manager's overrides, not by these outer callbacks.
     */
    @Override
    public void onRequestSuccess(String tag, GeneralResponse response) {

    }

    @Override
    public void onRequestFailure(String tag, ErrorInfo errorInfo) {

    }
}
