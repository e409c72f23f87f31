/*
 * Base server addresses for the production and development environments, and the date pattern Gson
 * uses.
 */
package sg.drasanor.bgmsdk;

public class Consts {
    public static final String SERVER_URL_DEV = "https://staging.api.example/";
    public static final String SERVER_URL = "https://bgm.api.example/";
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
}
