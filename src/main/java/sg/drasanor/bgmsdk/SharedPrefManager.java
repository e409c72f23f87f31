/*
 * Keeps a process-wide singleton over a private SharedPreferences file that stores one session
 * token string. The first Context passed to getInstance is the one used, and later calls return
 * the same object.
 */
package sg.drasanor.bgmsdk;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    private static final String BGM_SHARED_PREFS = "BGMPreferences";
    private static final String SESSIONTOKEN = "SESSIONTOKEN";


    private final SharedPreferences.Editor prefsEditor;
    private static SharedPreferences appSharedPrefs;
    private static SharedPrefManager instance;

    private SharedPrefManager(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(BGM_SHARED_PREFS, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    public static SharedPrefManager getInstance(Context context) {

        if (instance == null) {
            instance = new SharedPrefManager(context);
        }
        return instance;
    }
    /**
     * commit writes synchronously, so the token is on disk when this returns.
     */
    public void setSessionToken(String value)
    {
        prefsEditor.putString(SESSIONTOKEN,value);
        prefsEditor.commit();
    }
    /**
     * Returns null when no token has been stored.
     */
    public String getSessionToken() {
        return appSharedPrefs.getString(SESSIONTOKEN, null);
    }

}
