/*
 * Connects the app to the crypto wallet SDK. initWalletSDK reads the wallet configuration from the
 * local resource store and initializes the SDK with it. If no configuration is stored, it first
 * starts a server fetch, whose success handler saves the resources and calls initWalletSDK again.
 * getWallet loads the wallet on a background thread, caches it and its address, and reports wallet
 * state to the server when the device is online. getCoinBalance either reads the first token's
 * balance from the cached wallet or first loads the wallet, and it hands results to
 * refreshBalance.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet;

import ixsanex.app.base.dao.IxsanexResourceDAO;
import ixsanex.app.base.model.enummodel.ResourceType;
import ixsanex.app.base.model.user.UserLanguage;
import ixsanex.app.base.server.IxsanexResourceManager;
import ixsanex.app.base.server.CryptoManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import velnotra.ixsanex.com.cryptowallet.CryptoWalletManager;
import velnotra.ixsanex.com.cryptowallet.config.Configuration;
import velnotra.ixsanex.com.cryptowallet.listener.ResultDelegate;
import velnotra.ixsanex.com.cryptowallet.listener.WalletDelegate;
import velnotra.ixsanex.com.cryptowallet.model.Token;
import velnotra.ixsanex.com.cryptowallet.model.Wallet;

public class CryptoWalletController {
    private Context context;
    private IxsanexResourceDAO ixsanexResourceDAO;
    private CryptoManager manager;
    private Configuration configuration;

    /**
     * Only creates the DAO and the server manager; the SDK stays uninitialized until initWalletSDK
     * is called.
     */
    public CryptoWalletController(Context context) {
        this.context = context;
        ixsanexResourceDAO = new IxsanexResourceDAO();
        initCryptoManager();
    }

    private void loadConfiguration() {
        try {
            // The resource description is looked up in Chinese or English to match the device
            // locale.
            UserLanguage userLanguage = GeneralUtil.isChineseLocale() ? UserLanguage.Chinese : UserLanguage.English;
            String configKey = ResourceType.CRYPTO_WALLET.getKey("web3");
            String resource = ixsanexResourceDAO.getDescription(configKey, userLanguage.getIsoName());
            // A null or empty description starts a server fetch instead, and configuration keeps
            // its previous value.
            if (resource != null && !resource.equals("")) {
                // The resource is a JSON list of which only the first element is used. An empty
                // list, a bad parse or a failed cast lands in the catch, which logs the error and
                // leaves configuration unchanged.
                List web3List = GsonHelper.getInstance().parseJSONStringList(resource, Object.class);
                configuration = processConfiguration((Map<String, Object>) web3List.get(0));
            } else {
                initIxsanexResourceManager();
            }
        }catch (Exception e){
            Logger.info(CryptoWalletController.class, "load config Exception");
        }
    }

    /**
     * Returns null when the map is null or has no cryptoWallet entry. Otherwise the nested map is
     * serialized back to JSON and parsed into a typed Configuration.
     */
    private Configuration processConfiguration(Map<String, Object> web3Map) {
        if (web3Map != null && web3Map.containsKey("cryptoWallet")) {
            Map cryptoWallet = (Map) web3Map.get("cryptoWallet");
            return GsonHelper.getInstance().parseJSONString(GsonHelper.getInstance().toJson(cryptoWallet), Configuration.class);
        }
        return null;
    }

    /**
     * Loading must come before init. On a first run without stored resources, init receives a null
     * configuration and runs again once the fetch succeeds.
     */
    public void initWalletSDK() {
        loadConfiguration();
        CryptoWalletManager.getInstance().init(context, configuration);
    }

    private void initCryptoManager() {
        manager = new CryptoManager("https://server.example/api"){
            @Override
            public void onGetUpdatesSuccess(GeneralResponse response) {
                if (response != null && response.getStatus() != null) {
                    response.getStatus().getCode();
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo ei, String requestName) {
                super.onServerRequestFailed(ei, requestName);
            }
        };
    }

    private void initIxsanexResourceManager() {
        // On success, a null payload ends handling. Otherwise the rows are stored and
        // initWalletSDK reruns, so the configuration is reread from the new data.
        IxsanexResourceManager ixsanexResourceManager = new IxsanexResourceManager("https://server.example/api") {
            @Override
            protected void onRequestSuccess(String callerName, GeneralResponse response) {
                super.onRequestSuccess(callerName, response);
                if (response.getIxsanexResourcePayload() == null) {
                    return;
                }
                // insert or update ixsanex db
                IxsanexResourceDAO ixsanexResourceDAO = new IxsanexResourceDAO();
                ixsanexResourceDAO.insertMultipleResourceData(response.getIxsanexResourcePayload().getmIxsanexResourceData());
                initWalletSDK();
            }
        };
        // The request carries the user's preferred language and the stored last-update time.
        String languageCode = IxsanexCache.getInstance().getIxsanexUser().getPreferredLanguage();
        long lastUpdate = IxsanexPreferenceManager.getInstance().getResourceLastUpdateTime();
        ixsanexResourceManager.retrieveResourceData(context, languageCode, lastUpdate);
    }

    public void getWallet() {
        // The SDK call runs on a new thread, and the delegate below handles the result it reports.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CryptoWalletManager.getInstance().getWallet(new WalletDelegate() {
                    @Override
                    public void onLoad(Wallet wallet, boolean isLocal, Exception e) {
                        // A null wallet leaves the cache and preferences untouched, and the
                        // exception argument is not examined.
                        if (wallet != null) {
                            // Once a wallet is cached, getCoinBalance takes the token-balance path
                            // instead of loading the wallet.
                            IxsanexCache.getInstance().setmWallet(wallet);
                            String walletAddress = wallet.getWalletAddress();
                            IxsanexPreferenceManager.getInstance().setWalletAddress(walletAddress);
                            refreshWallet();
                            // The server update needs a context and a network connection, and it
                            // reads back the wallet address stored just above.
                            if (context != null && GeneralUtil.getInstance().isOnline(context)) {
                                manager.doCreateWalletUpdates(IxsanexPreferenceManager.getInstance().getUserSessionToken(),
                                        IxsanexPreferenceManager.getInstance().isPaperKeyRemoved(),
                                        IxsanexPreferenceManager.getInstance().getWalletAddress(),
                                        IxsanexPreferenceManager.getInstance().getLastBackupDate(), IxsanexPreferenceManager.getInstance().isLockAuthentication());
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public void restoreWallet(WalletDelegate walletDelegate, String privateKey) {
        CryptoWalletManager.getInstance().restoreWallet(walletDelegate, privateKey);
    }

    public void removeWallet() {
        CryptoWalletManager.getInstance().removeWallet();
    }

    public boolean checkWallet() {
        return CryptoWalletManager.getInstance().checkWallet();
    }

    public void getCoinBalance() {
        if (IxsanexCache.getInstance().getmWallet() == null) {
            // With no cached wallet, an existing wallet file is only loaded asynchronously, and no
            // balance is fetched in this call. Without a file, refreshBalance gets null.
            boolean hasWallet = checkWallet();
            if (hasWallet) {
                Logger.info(CryptoWalletController.class,"wallet file exists");
                getWallet();
            } else {
                Logger.info(CryptoWalletController.class,"wallet file not exists");
                refreshBalance(null);
            }
        } else {
            Wallet wallet = IxsanexCache.getInstance().getmWallet();
            // Only the first token is read, so the wallet must hold at least one; get(0) on an
            // empty list throws.
            Token token = wallet.getTokenList().get(0);
            // Local and remote results are both forwarded, so refreshBalance can be called once
            // for each source.
            token.getBalance(new ResultDelegate<BigDecimal>() {
                @Override
                public void onLoadLocal(BigDecimal balance, Exception e) {
                    refreshBalance(balance);
                }

                @Override
                public void onLoadRemote(BigDecimal balance, Exception e) {
                    refreshBalance(balance);
                }
            });
        }
    }

    /**
     * Receives the token balance, or null when no wallet file exists.
     */
    public void refreshBalance(BigDecimal balance) {

    }

    /**
     * Called after getWallet has cached a wallet and stored its address.
     */
    public void refreshWallet() {

    }
}
