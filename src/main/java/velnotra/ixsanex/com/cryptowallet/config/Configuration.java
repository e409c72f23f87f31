/*
 * Settings bundle handed to CryptoWalletManager.init and passed on to WalletManager.init, grouping
 * the web3j connection settings, the app crypto key, the token list and the base coin. Each field
 * carries Gson annotations: @Expose keeps it when Gson is set to serialize only exposed fields,
 * and @SerializedName fixes its JSON key. It is also Java-serializable.
 */
package velnotra.ixsanex.com.cryptowallet.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import velnotra.ixsanex.com.cryptowallet.model.Coin;
import velnotra.ixsanex.com.cryptowallet.model.Token;

public class Configuration implements Serializable {

    @Expose
    @SerializedName("web3jConfiguration")
    private Web3jConfiguration web3jConfiguration;

    @Expose
    @SerializedName("cryptoKey")
    private CryptoKey cryptoKey;
    @Expose
    @SerializedName("tokens")
    private List<Token> tokenList;
    @Expose
    @SerializedName("coin")
    private Coin coin;

    /**
     * All four references are stored as given, with no copying or null checks.
     */
    public Configuration(Web3jConfiguration web3jConfiguration, CryptoKey cryptoKey, List<Token> tokenList, Coin coin) {
        this.web3jConfiguration = web3jConfiguration;
        this.cryptoKey = cryptoKey;
        this.tokenList = tokenList;
        this.coin = coin;
    }

    public Web3jConfiguration getWeb3jConfiguration() {
        return web3jConfiguration;
    }

    public void setWeb3jConfiguration(Web3jConfiguration web3jConfiguration) {
        this.web3jConfiguration = web3jConfiguration;
    }

    public CryptoKey getCryptoKey() {
        return cryptoKey;
    }

    public void setCryptoKey(CryptoKey cryptoKey) {
        this.cryptoKey = cryptoKey;
    }

    public List<Token> getTokenList() {
        return tokenList;
    }

    public void setTokenList(List<Token> tokenList) {
        this.tokenList = tokenList;
    }

    public Coin getCoin() {
        return coin;
    }

    public void setCoin(Coin coin) {
        this.coin = coin;
    }
}
