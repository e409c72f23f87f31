/*
 * Singleton entry point that prepares encrypted Realm storage and then hands wallet work to a
 * WalletManager. init must run first: on its first run it creates a random 64-byte Realm key and
 * stores it Base64-encoded in private SharedPreferences, sets the default Realm configuration with
 * that key, and only then builds walletManager, which every other method dereferences. getWallet
 * checks asynchronously whether a wallet exists, then runs a create or load AsyncTask, and
 * restoreWallet runs a recovery task. Each task reports back on the main thread through the single
 * shared walletDelegate field.
 */
package velnotra.ixsanex.com.cryptowallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.security.SecureRandom;

import velnotra.ixsanex.com.cryptowallet.config.Configuration;
import velnotra.ixsanex.com.cryptowallet.exceptions.InvalidMnemonicsException;
import velnotra.ixsanex.com.cryptowallet.listener.CheckWalletDelegate;
import velnotra.ixsanex.com.cryptowallet.listener.WalletDelegate;
import velnotra.ixsanex.com.cryptowallet.manager.WalletManager;
import velnotra.ixsanex.com.cryptowallet.model.Wallet;

public class CryptoWalletManager {
    private static final CryptoWalletManager INSTANCE = new CryptoWalletManager();
    /**
     * Set by getWallet and restoreWallet and read in each task's onPostExecute, so a second
     * request made before the first task finishes sends both results to the newer delegate.
     */
    private WalletDelegate walletDelegate;
    private WalletManager walletManager;

    public static CryptoWalletManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Configuration configuration) {
        // The key is generated only when none is stored, so later launches reuse it and can still
        // open the already encrypted database.
        if (loadEncryptedRealmKey(context)==null) {
            // Realm encryption keys must be exactly 64 bytes.
            byte[] mKey = new byte[64];
            new SecureRandom().nextBytes(mKey);
            saveEncryptedRealmKey(context, mKey);
        }

        Realm.init(context);
        // deleteRealmIfMigrationNeeded means a schema change wipes the stored data instead of
        // migrating it; the key is read back from preferences, so the key just saved on a first
        // run is used.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .name("Realm.DB")
                .encryptionKey(loadEncryptedRealmKey(context))
                .schemaVersion(0)
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);

        walletManager = new WalletManager();
        walletManager.init(context,configuration);
    }

    private byte[] loadEncryptedRealmKey(Context context) {
        String realmEncryptionKey = getPreference(context).getString("REALM_ENCRYP_KEY", null);

        // Returns null when no key was saved; Base64.DEFAULT decoding also accepts the NO_WRAP
        // text written by saveEncryptedRealmKey.
        return realmEncryptionKey == null ? null : Base64.decode(realmEncryptionKey, Base64.DEFAULT);
    }

    private void saveEncryptedRealmKey(Context context, byte[] realmEncryptionKey) {
        // NO_WRAP keeps the encoded key on one line with no inserted newlines.
        String encryptedKey = Base64.encodeToString(realmEncryptionKey, Base64.NO_WRAP);
        getPreference(context).edit().putString("REALM_ENCRYP_KEY", encryptedKey).apply();
    }

    private SharedPreferences getPreference(Context context) {
        // A different preferences file from the one PreferenceManager uses, so clearing that
        // manager leaves this key in place.
        return context.getSharedPreferences("KIKI_SHARED_PREFER", Context.MODE_PRIVATE);
    }

    private void checkWalletAsync(CheckWalletDelegate checkWalletDelegate) {
        walletManager.checkWallet(checkWalletDelegate);
    }

    public boolean checkWallet() {
       return walletManager.checkWallet();
    }

    public void getWallet(WalletDelegate walletDelegate) {
        this.walletDelegate = walletDelegate;
        // When no wallet exists a new one is created, otherwise the stored one is loaded; the
        // create path passes true as onLoad's second argument, the load path false.
        walletManager.checkWallet(new CheckWalletDelegate() {
            @Override
            public void isWalletExist(boolean isWalletExist) {
                if (!isWalletExist) {
                    new CreatWalletAsyncTask().execute();
                } else {
                    new GetWalletAsyncTask().execute();
                }
            }
        });

    }

    public void restoreWallet(WalletDelegate walletDelegate, String mnemonics) {
        this.walletDelegate = walletDelegate;
        // The mnemonic phrase travels as the first vararg and is read as mnemonics[0] in the
        // background.
        new RestoreWalletAsyncTask().execute(mnemonics);
    }

    public void removeWallet() {
        walletManager.removeWallet();
    }

    private class RestoreWalletAsyncTask extends AsyncTask<String, Void, Wallet> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Wallet doInBackground(String... mnemonics) {
            Wallet wallet = null;
            try {
                wallet = walletManager.recoverWallet(mnemonics[0]);
            } catch (InvalidMnemonicsException e) {
                e.printStackTrace();
            }
            return wallet;
        }

        @Override
        protected void onPostExecute(Wallet wallet) {
            super.onPostExecute(wallet);
            // Both branches pass true as the second argument; they differ only in whether the
            // wallet or null is handed over.
            if (wallet != null) {
                walletDelegate.onLoad(wallet, true, null);
            } else {
                walletDelegate.onLoad(null, true, null);
            }

        }
    }

    private class GetWalletAsyncTask extends AsyncTask<Void, Void, Wallet> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Wallet doInBackground(Void... voids) {
            // Runs off the main thread; the result, possibly null, reaches the delegate unchanged.
            return walletManager.getWallet();
        }

        @Override
        protected void onPostExecute(Wallet wallet) {
            super.onPostExecute(wallet);
            walletDelegate.onLoad(wallet, false, null);
        }
    }

    private class CreatWalletAsyncTask extends AsyncTask<Void, Void, Wallet> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Wallet doInBackground(Void... voids) {
            // The new wallet is built off the main thread and then passed to onLoad with true.
            return walletManager.createWallet();
        }

        @Override
        protected void onPostExecute(Wallet wallet) {
            super.onPostExecute(wallet);
            walletDelegate.onLoad(wallet, true, null);
        }
    }


}
