/*
 * Decides whether an incoming push payload carries a recognised action, and normalises URLs for
 * opening. Both isValidNotification overloads read the "action" value and map it onto ActionType
 * by exact constant name. They accept it only if it is one of the same eleven constants, so the
 * two lists must be edited together. constructURL does not depend on either check.
 */
package com.ixsanex.ixsanex.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixsanex.ixsanex.util.Logger;

import java.util.Map;

public class NotificationHelper {


    /**
     * Returns true only when the map has a non-null "action" that names one of the listed
     * constants. A value that is not a String, or that matches no constant, throws inside the try;
     * the exception is swallowed and the result stays false.
     */
    public boolean isValidNotification(Map<String,Object> data) {
        boolean isValid = false;
        if (data.size() > 0 &&
                data.containsKey("action") &&
                data.get("action") != null) {
            try {
                // valueOf is case-sensitive and needs the exact constant spelling, so "openurl"
                // does not match openURL.
                ActionType action = ActionType.valueOf((String)data.get("action"));
                if (action == ActionType.requestUnpairDevice
                        || action == ActionType.openURL
                        || action == ActionType.redirect
                        || action == ActionType.cryptoWallet
                        || action == ActionType.challenge
                        || action == ActionType.suspendUser
                        || action == ActionType.unSuspendUser
                        || action == ActionType.editChallenge
                        || action == ActionType.onboardingUserHls
                        || action == ActionType.weeklyScoreHls
                        || action == ActionType.monthlyScoreHls) {
                    isValid = true;

                }
            } catch (Exception e) {
            }
        }
        return isValid;
    }
    /**
     * Runs the same check as the map overload, reading the action from the intent's extras. A null
     * intent, missing extras or a missing action all give false, and a log line is written for
     * every non-null intent.
     */
    public boolean isValidNotification(Intent intent) {
        boolean isValid = false;
        if (intent!= null) {
            Logger.info(NotificationHelper.class, "Check push notification get bundle");
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("action") &&
                        bundle.getString("action") != null) {
                    try {
                        ActionType action = ActionType.valueOf(bundle.getString("action"));
                        if (action == ActionType.requestUnpairDevice
                                || action == ActionType.openURL
                                || action == ActionType.redirect
                                || action == ActionType.cryptoWallet
                                || action == ActionType.challenge
                                || action == ActionType.suspendUser
                                || action == ActionType.unSuspendUser
                                || action == ActionType.editChallenge
                                || action == ActionType.onboardingUserHls
                                || action == ActionType.weeklyScoreHls
                                || action == ActionType.monthlyScoreHls) {
                            isValid = true;

                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return isValid;
    }

    public String constructURL(String url){
        if (url != null && !TextUtils.isEmpty(url)) {
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = "http://" + url;
            }
        } else {
            return null;
        }
        return url;
    }
}
