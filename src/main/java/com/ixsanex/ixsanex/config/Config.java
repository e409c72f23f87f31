/*
 * Holds process-wide values: one mutable unit setting that many screens read and write, fixed
 * constants for request bodies and feature switching, and two enums whose ordinals are stored and
 * compared elsewhere.
 */
package com.ixsanex.ixsanex.config;

import okhttp3.MediaType;

/**
 * App-wide settings shared by the screens and the server managers.
 */
public class Config {

    /**
     * "METRIC" or "IMPERIAL". MainApplication sets it from the device locale at start, and the
     * unit switches on the height and weight screens change it for the whole app.
     */
    public static String APP_UNIT_MEASUREMENT = "METRIC";

    /**
     * Content type of every JSON body the server managers post.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Whether the Glo tracker is offered (device selection, tutorials, diabetic history).
     */
    public static final boolean SUPPORT_GLO = true;

    /**
     * The device a user picks at sign-up. The ordinal is what is stored (IxsanexUser's
     * selectedDevice and trackerHistories) and passed between screens (STRIDE_TYPE), so the order
     * must not change: SCALE is 0 and GLO is the fourth constant (3).
     */
    public enum SELECTED_DEVICE_TYPE {
        /**
         * A new device has to be appended after SWIFT_PLUS. Inserting it earlier would shift the
         * stored ordinal of every later constant.
         */
        SCALE,
        SPUR,
        SPUR_PLUS,
        GLO,
        SPARK,
        SPARK_PLUS,
        SWIFT,
        SWIFT_PLUS
    }

    /**
     * Sign-up progress. The server sends the ordinal, and screens compare ordinals with >=, so
     * the constants are in the order a user goes through them.
     */
    public enum SIGNUP_STATUS {
        /**
         * Ordinals run from 0 to 3, so a screen checking ">= SIGNUP_PROFILE" admits users at step
         * 2 or 3.
         */
        SIGNUP_NONE,
        SIGNUP_VERIFIED,
        SIGNUP_PROFILE,
        SIGNUP_TRACKER
    }
}
