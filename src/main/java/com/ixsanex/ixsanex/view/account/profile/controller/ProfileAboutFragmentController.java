/*
 * Builds the support page Uri, adding a country parameter picked from the device's default time
 * zone ID. The tutorial navigation methods have empty bodies here, and toTutorialPage only
 * forwards to goToTutorialPage.
 */
package com.ixsanex.ixsanex.view.account.profile.controller;

import android.net.Uri;

import com.ixsanex.ixsanex.util.GeneralUtil;

import java.util.TimeZone;

public class ProfileAboutFragmentController {
    private String LOG_TAG = getClass().getSimpleName();


    public Uri generateSupportURL() {
        String country = TimeZone.getDefault().getID();
        GeneralUtil.log(ProfileAboutFragmentController.class, LOG_TAG, "country: " + country);

        String url = "https://live.fitapp.example/link?p=support";

        // Matching is a substring test on the zone ID, so "Asia/Singapore" adds "&c=sg". A zone
        // matching none of the three leaves the link with only the p parameter.
        if (country.contains("Singapore")) {
            url += "&c=sg";
        } else if (country.contains("Kuala_Lumpur")) {
            url += "&c=my";
        } else if (country.contains("Jakarta")) {
            url += "&c=id";
        }

        return Uri.parse(url);
    }

    public void goToTutorialPage() {
    }


    public void goToTutorialScalePage() {
    }


    public void goToTutorialTrackerPage() {
    }

    public void toTutorialPage() {
        goToTutorialPage();
    }
}
