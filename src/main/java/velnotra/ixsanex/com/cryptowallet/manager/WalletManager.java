/*
 * Creates, restores, loads and erases a single Ethereum wallet whose key is kept as a
 * password-encrypted web3j wallet file in the app's files directory, with the file name and
 * password held by PreferenceManager. generateCredentials turns a mnemonic into a key pair and
 * stores it in the shared credentials field. createWallet, recoverWallet, getWallet and the
 * background existence check all read or fill that field. Each successful path ends in
 * generateWallet, which builds a Wallet from Configuration and records the coin and tokens in
 * Realm. init must run first, because every other method uses the directory, helpers and
 * configuration it sets.
 */
package velnotra.ixsanex.com.cryptowallet.manager;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import io.realm.Realm;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.List;

import velnotra.ixsanex.com.cryptowallet.config.Configuration;
import velnotra.ixsanex.com.cryptowallet.exceptions.InvalidMnemonicsException;
import velnotra.ixsanex.com.cryptowallet.helper.MnemonicUtils;
import velnotra.ixsanex.com.cryptowallet.helper.PreferenceManager;
import velnotra.ixsanex.com.cryptowallet.helper.Web3jUtils;
import velnotra.ixsanex.com.cryptowallet.listener.CheckWalletDelegate;
import velnotra.ixsanex.com.cryptowallet.model.Wallet;
import velnotra.ixsanex.com.cryptowallet.model.localDB.Coin;
import velnotra.ixsanex.com.cryptowallet.model.localDB.CoinTransaction;
import velnotra.ixsanex.com.cryptowallet.model.localDB.Token;
import velnotra.ixsanex.com.cryptowallet.model.localDB.TokenTransaction;

import org.bitcoinj.core.Utils;
import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDUtils;
import org.bitcoinj.wallet.DeterministicKeyChain;
import org.bitcoinj.wallet.DeterministicSeed;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.LinuxSecureRandom;
import org.web3j.crypto.WalletUtils;

public class WalletManager {
    /**
     * Shared generator for new wallet entropy, created once when the class loads and handed out by
     * secureRandom().
     */
    private static final SecureRandom SECURE_RANDOM;
    private static final String TAG = WalletManager.class.getName();

    static {
        if (Utils.isAndroidRuntime()) {
            LinuxSecureRandom linuxSecureRandom = new LinuxSecureRandom();
        }
        SECURE_RANDOM = new SecureRandom();
    }

    private String fileDir;
    private Configuration Configuration;
    /**
     * Key pair of the current wallet, filled by generateCredentials or by decrypting the wallet
     * file; it stays null until one of those succeeds, and later calls reuse it instead of
     * reloading.
     */
    private Credentials credentials;
    private PreferenceManager preferenceManager;
    private Web3jUtils web3jUtils;

    public WalletManager() {
    }

    public static SecureRandom secureRandom() {
        return SECURE_RANDOM;
    }

    /**
     * Must be called before any other instance method; the configuration supplies the coin, the
     * tokens and the Web3j endpoint and API key that generateWallet uses.
     */
    public void init(Context context, Configuration configuration) {
        this.Configuration = configuration;
        this.fileDir = context.getFilesDir().toString();
        web3jUtils = new Web3jUtils();
        preferenceManager = new PreferenceManager(context);
    }


    /**
     * Loads the credentials off the main thread and reports the result to the delegate on the main
     * thread; a successful load also fills credentials for later getWallet calls.
     */
    public void checkWallet(CheckWalletDelegate checkWalletDelegate){
        new CheckWalletAsyncTask(checkWalletDelegate).execute();
    }

    /**
     * Synchronous check that only tests whether the file exists; unlike the async version it needs
     * no stored password and does not try to decrypt the file.
     */
    public boolean checkWallet() {
        if(preferenceManager.getWalletFileName()!=null){
            String filePath = fileDir + "/" + preferenceManager.getWalletFileName();
            File file = new File(filePath);

            if(file.exists()){
                return true;
            }
        }
        return false;
    }
    public Wallet createWallet() {

        try {


            // Sixteen random bytes of entropy are turned into the mnemonic, which is returned to
            // the caller as the paper key.
            byte[] initialEntropy = new byte[16];
            WalletManager.secureRandom().nextBytes(initialEntropy);
            final String pKey = MnemonicUtils.generateMnemonic(initialEntropy);
            // Derives the key pair from the fresh mnemonic into credentials; if credentials are
            // still null afterwards, the key from the currently stored wallet file is used
            // instead.
            generateCredentials(pKey);
            if (credentials == null) {
                String filePath = fileDir + "/" + preferenceManager.getWalletFileName();
                credentials = web3jUtils.loadCredentials(preferenceManager.getPassword(), filePath);
            }

            // Each new wallet file gets a fresh random password from the helper, which is stored
            // in preferences next to the file name.
            String password = velnotra.ixsanex.com.cryptowallet.helper.Utils.generateRandomPassword(12);

            // web3j writes the encrypted key file into fileDir and returns its generated name;
            // false selects the light scrypt parameters instead of the full ones.
            String walletFileName = WalletUtils.generateWalletFile(password, credentials.getEcKeyPair(), new File(fileDir), false);


            // Hex without a 0x prefix and without leading zeros, e.g. a key value of 255 would
            // give "ff".
            String privateKey = credentials.getEcKeyPair().getPrivateKey().toString(16);
            String address = credentials.getAddress();

            // Preferences change only after the file is written, so a failure above leaves the
            // previous file name and password in place.
            preferenceManager.setPassword(password);
            preferenceManager.setWalletFileName(walletFileName);



            return generateWallet(address, pKey, privateKey);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any failure returns null; the exception is only printed.
        return null;
    }


    /**
     * Loads credentials from the stored file on first use; the paper key is not in the file, so it
     * is read from preferences by address.
     */
    public Wallet getWallet() {

        try {

            if (credentials == null) {
                String filePath = fileDir + "/" + preferenceManager.getWalletFileName();
                credentials = web3jUtils.loadCredentials(preferenceManager.getPassword(), filePath);
            }
            String address = credentials.getAddress();
            String privateKey= credentials.getEcKeyPair().getPrivateKey().toString(16);
            String paperKey=  preferenceManager.getPaperKey(address);
            return generateWallet(address, paperKey, privateKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;

    }


    public Wallet recoverWallet(String pKey) throws InvalidMnemonicsException {

        // An invalid mnemonic is rejected with a checked exception before any file is touched;
        // other failures below return null instead.
        if (!MnemonicUtils.validateMnemonic(pKey)) {
            throw new InvalidMnemonicsException();
        }
        try {

            String password = velnotra.ixsanex.com.cryptowallet.helper.Utils.generateRandomPassword(12);

            generateCredentials(pKey);

            // Only one wallet file is kept: the current one is deleted before the recovered key is
            // written under a new name, so if writing then fails, null is returned and the old
            // file is already gone.
            if(preferenceManager.getWalletFileName()!=null){
                File file = new File(fileDir + "/" + preferenceManager.getWalletFileName());
                if (file.exists()) {
                    file.delete();
                }
            }

            String walletFileName = WalletUtils.generateWalletFile(password, credentials.getEcKeyPair(), new File(fileDir), false);


            String privateKey = credentials.getEcKeyPair().getPrivateKey().toString(16);
            String address = credentials.getAddress();

            preferenceManager.setPassword(password);
            preferenceManager.setWalletFileName(walletFileName);



            return generateWallet(address, pKey, privateKey);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Wipes the wallet file, all preferences and every cached coin, token and transaction row. The
     * four Realm deletions run in one transaction, so they take effect together. Failures are
     * printed and otherwise ignored.
     */
    public void removeWallet() {
        try {
            File file = new File(fileDir + "/" + preferenceManager.getWalletFileName());
            if (file.exists()) {
                file.delete();
            }
            preferenceManager.clearPrefrenceManager();

            Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {

                    realm.delete(TokenTransaction.class);
                    realm.delete(CoinTransaction.class);

                    realm.delete(Coin.class);
                    realm.delete(Token.class);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the Wallet from Configuration and the given keys and points the coin and every token
     * at the configured endpoint, API key and address. Each one is recorded in Realm only if it is
     * not cached yet.
     */
    private Wallet generateWallet(String address, String paperKey, String privateKey) {


        Wallet wallet = new Wallet(preferenceManager);
        wallet.setTokenList(this.Configuration.getTokenList());
        wallet.setCoin(this.Configuration.getCoin());
        wallet.setWalletAddress(address);
        wallet.setPaperKey(paperKey);
        wallet.setPrivateKey(privateKey);

        wallet.getCoin().setApi(this.Configuration.getWeb3jConfiguration().getApiKey());
        wallet.getCoin().setEndPoint(this.Configuration.getWeb3jConfiguration().getEndPoint());
        wallet.getCoin().setWalletAddress(address);

        saveCoinRealm(wallet.getCoin());


        for (velnotra.ixsanex.com.cryptowallet.model.Token token : wallet.getTokenList()) {
            // Each token gets its own Web3j client plus the shared credentials, so it can query
            // and sign for this wallet.
            token.setWeb3j(web3jUtils.initWeb3j(this.Configuration.getWeb3jConfiguration().getEndPoint()));
            token.setCredentials(credentials);

            token.setApi(this.Configuration.getWeb3jConfiguration().getApiKey());
            token.setEndPoint(this.Configuration.getWeb3jConfiguration().getEndPoint());
            token.setWalletAddress(address);
            saveTokenRealm(token);

        }

        return wallet;
    }

    /**
     * Inserts a Realm row for the token, keyed by contract address, only when none exists;
     * existing rows are left unchanged.
     */
    private void saveTokenRealm(final velnotra.ixsanex.com.cryptowallet.model.Token token) {

        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                velnotra.ixsanex.com.cryptowallet.model.localDB.Token tokenDB = realm.where(velnotra.ixsanex.com.cryptowallet.model.localDB.Token.class).equalTo("address", token.getAddress()).findFirst();
                if (tokenDB == null) {
                    // The new id is the current maximum plus one, or 1 for an empty table; with
                    // ids 1, 2 and 5 stored, the next is 6.
                    Number currentIdNum = realm.where(velnotra.ixsanex.com.cryptowallet.model.localDB.Token.class).max("id");
                    int nextId;
                    if (currentIdNum == null) {
                        nextId = 1;
                    } else {
                        nextId = currentIdNum.intValue() + 1;
                    }
                    tokenDB = new velnotra.ixsanex.com.cryptowallet.model.localDB.Token(nextId, token.getAddress(), token.getSymbol(), token.getDecimalsOfPrecision(), token.getName(), token.getIcon(), token.getPrice(), token.getPriceCurrency());
                    realm.copyToRealmOrUpdate(tokenDB);
                }
            }
        });


    }



    /**
     * Uses the same insert-if-missing logic as saveTokenRealm, but keyed by coin name, and closes
     * its Realm instance afterwards.
     */
    private void saveCoinRealm(final velnotra.ixsanex.com.cryptowallet.model.Coin coin) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                velnotra.ixsanex.com.cryptowallet.model.localDB.Coin coinDB = realm.where(velnotra.ixsanex.com.cryptowallet.model.localDB.Coin.class).equalTo("name", coin.getName()).findFirst();
                if (coinDB == null) {
                    Number currentIdNum = realm.where(velnotra.ixsanex.com.cryptowallet.model.localDB.Coin.class).max("id");
                    int nextId;
                    if (currentIdNum == null) {
                        nextId = 1;
                    } else {
                        nextId = currentIdNum.intValue() + 1;
                    }
                    coinDB = new velnotra.ixsanex.com.cryptowallet.model.localDB.Coin(nextId, coin.getName(), coin.getSymbol(), coin.getDecimalsOfPrecision(), coin.getPrice(), coin.getPriceCurrency());
                    realm.copyToRealmOrUpdate(coinDB);
                }
            }
        });

        realm.close();
    }

    private void generateCredentials(String pKey) {
        try {
            final String seed = pKey;
            // The mnemonic string is the seed source and the long value is passed as the seed's
            // creation time in seconds.
            final DeterministicSeed deterministicSeed = new DeterministicSeed(seed, null, "", 1409478661L);
            final DeterministicKeyChain chain = DeterministicKeyChain.builder().seed(deterministicSeed).build();
            // The key comes from this derivation path, where H marks hardened levels; only index 0
            // at the last level is used, so one mnemonic yields one address.
            final List<ChildNumber> keyPath = HDUtils.parsePath("M/44H/60H/0H/0/0");
            final DeterministicKey key = chain.getKeyByPath(keyPath, true);
            final BigInteger privateKeyInDec = key.getPrivKey();
            String privateKeyInHex = privateKeyInDec.toString(16);
            // On any exception credentials keep their previous value, which callers then check for
            // null.
            credentials = Credentials.create(privateKeyInHex);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class CheckWalletAsyncTask extends AsyncTask<Void,Void,Boolean> {

        private CheckWalletDelegate checkWalletDelegate;

        public CheckWalletAsyncTask(CheckWalletDelegate checkWalletDelegate){
            this.checkWalletDelegate=checkWalletDelegate;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean isWalletExist) {
            checkWalletDelegate.isWalletExist(isWalletExist);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Needs both stored values; a successful decrypt fills the outer credentials field,
            // which getWallet then reuses.
            if (preferenceManager.getPassword() != null && preferenceManager.getWalletFileName() != null) {
                String filePath = fileDir + "/" + preferenceManager.getWalletFileName();
                credentials = web3jUtils.loadCredentials(preferenceManager.getPassword(), filePath);

                if(credentials!=null){
                    return true;
                }
            }
            return false;
        }
    }
}
