/*
 * Maps a locale's country code to one of two shared UnitLocale instances. The class holds no state
 * and its constructor is private, so callers compare the instances by identity.
 */
package com.ixsanex.ixsanex.util;

import java.util.Locale;

/**
 * The measurement system of a locale: the United States, Liberia and Myanmar use imperial units,
 * everyone else metric. MainApplication sets the app's unit from the device locale with it.
 */
public class UnitLocale {

    public static final UnitLocale Imperial = new UnitLocale();
    public static final UnitLocale Metric = new UnitLocale();

    private UnitLocale() {
    }

    public static UnitLocale getDefault() {
        // Reads the JVM default locale, which LocaleHelper.wrap replaces for a signed-in user with
        // a language choice, so the answer depends on whether wrap has already run.
        return getFrom(Locale.getDefault());
    }

    public static UnitLocale getFrom(Locale locale) {
        String countryCode = locale.getCountry();
        if ("US".equals(countryCode) || "LR".equals(countryCode) || "MM".equals(countryCode)) {
            return Imperial;
        }
        return Metric;
    }
}
