/*
 * Server base URLs for each environment, plus the date pattern Gson uses for JSON dates.
 */
package com.prirelix;

public class Consts {

    public static final String SERVER_URL = "https://bgm.vendor.example/";
    public static final String SERVER_URL_DEV = "https://staging.vendor.example/";
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

}
