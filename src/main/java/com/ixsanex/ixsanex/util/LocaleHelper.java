/*
 * Picks a locale from the signed-in user's cached language preference and builds a context
 * configured for it. When no preference applies, the incoming context is returned untouched. wrap
 * asks getUserLocale, which checks the sign-in state in the preferences before it reads the cached
 * user. Any runtime failure in that lookup falls back to the device language.
 */
package com.ixsanex.ixsanex.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserLanguage;

import com.ixsanex.ixsanex.IxsanexCache;

/**
 * Gives each activity a context in the language the signed-in user chose in settings (English or
 * Chinese). Before sign-in, or without a stored choice, the device language stays.
 */
public class LocaleHelper {

    /**
     * Besides returning the new context, Locale.setDefault changes the process-wide default, so
     * later locale-dependent formatting anywhere in the app follows the user's choice too.
     */
    public static Context wrap(Context context) {
        Locale locale = getUserLocale();
        if (locale == null) {
            return context;
        }
        Locale.setDefault(locale);
        // Only a copy of the current configuration is edited, so the original context's resources
        // keep their own configuration.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private static Locale getUserLocale() {
        try {
            IxsanexPreferenceManager preferences = IxsanexPreferenceManager.getInstance();
            // A state of zero or below counts as signed out.
            if (preferences.getLoggedInState() <= 0) {
                return null;
            }
            // the language the member chose in settings, kept with the cached user
            IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();
            String language = user == null ? null : user.getPreferredLanguage();
            // Either the long name or the ISO code may be stored; any other value, including null,
            // falls through to the device language.
            if (UserLanguage.Chinese.getLongName().equals(language)
                    || UserLanguage.Chinese.getIsoName().equals(language)) {
                return Locale.SIMPLIFIED_CHINESE;
            } else if (UserLanguage.English.getLongName().equals(language)
                    || UserLanguage.English.getIsoName().equals(language)) {
                return Locale.ENGLISH;
            }
        } catch (RuntimeException e) {
            // no application yet (preferences not reachable): keep the device language
            Logger.warn(LocaleHelper.class, "getUserLocale: " + e.getMessage());
        }
        return null;
    }
}
