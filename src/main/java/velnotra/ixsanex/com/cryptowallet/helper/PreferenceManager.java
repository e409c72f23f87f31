/*
 * Wraps one private SharedPreferences file holding wallet data. Password, public key, wallet
 * address and wallet file name are single entries; paper keys and private keys are stored per
 * address by prefixing the key name with that address. Getters return null when nothing is stored.
 * Setters write with commit, which is synchronous, while removePaperKey and clearPrefrenceManager
 * use apply, which writes in the background.
 */
package velnotra.ixsanex.com.cryptowallet.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    private static final String APP_SHARED_PREFS = "KiKiKoinPreferences";
    private static final String PASSWORD = "Password";
    private static final String PAPER_KEY = "PaperKey";
    private static final String PUBLIC_KEY = "PublicKey";
    private static final String WALLET_ADDRESS = "WalletAddress";
    private static final String WALLET_FILE_NAME = "WalletFileName";
    private static final String PRIVATE_KEY = "PrivateKey";
    private final SharedPreferences appSharedPrefs;
    /**
     * Created once in the constructor and shared by every write, so each commit or apply also
     * saves any edit still pending on it.
     */
    private final SharedPreferences.Editor prefsEditor;


    public PreferenceManager(Context context) {
        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
    }

    public String getPassword() {
        return appSharedPrefs.getString(PASSWORD, null);
    }


    public void setPassword(String password) {
        prefsEditor.putString(PASSWORD, password);
        prefsEditor.commit();

    }

    public String getPaperKey(String publicAddress) {
        // Key is the address, an underscore, then "PaperKey", so address "A1" reads entry
        // "A1_PaperKey".
        return appSharedPrefs.getString(publicAddress + "_"+ PAPER_KEY, null);
    }

    public void setPaperKey(String publicAddress, String paperKey) {
        prefsEditor.putString(publicAddress + "_"+ PAPER_KEY, paperKey);
        prefsEditor.commit();
    }

    public void removePaperKey(String publicAddress) {
        prefsEditor.remove(publicAddress+"_"+PAPER_KEY);
        prefsEditor.apply();
    }

    /**
     * Looked up as "<publicKey>_PrivateKey", so each public key keeps its own private key.
     */
    public String getPrivateKey(String publicKey) {
        return appSharedPrefs.getString(publicKey + "_" + PRIVATE_KEY, null);
    }

    public void setPrivateKey(String publicKey, String privateKey) {
        prefsEditor.putString(publicKey + "_" + PRIVATE_KEY, privateKey);
        prefsEditor.commit();
    }

    public String getPublicKey() {
        return appSharedPrefs.getString(PUBLIC_KEY, null);
    }

    public void setPublicKey(String publicKey) {
        prefsEditor.putString(PUBLIC_KEY, publicKey);
        prefsEditor.commit();
    }

    public String getWalletAddress() {
        return appSharedPrefs.getString(WALLET_ADDRESS, null);
    }

    public void setWalletAddress(String address) {
        prefsEditor.putString(WALLET_ADDRESS, address);
        prefsEditor.commit();
    }

    public String getWalletFileName() {
        return appSharedPrefs.getString(WALLET_FILE_NAME, null);
    }

    public void setWalletFileName(String fileName) {
        prefsEditor.putString(WALLET_FILE_NAME, fileName);
        prefsEditor.commit();
    }

    /**
     * Removes every entry in this file, including all per-address paper and private keys.
     */
    public void clearPrefrenceManager() {
        prefsEditor.clear();
        prefsEditor.apply();
    }
}
