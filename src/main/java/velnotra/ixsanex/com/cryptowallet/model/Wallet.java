/*
 * Shows one wallet to the app. It holds its address, coin and token list in memory, and it sends
 * every key read and write to the shared PreferenceManager, keyed by the current address. The
 * address is also saved through the manager when it is set. The key methods read walletAddress
 * when they are called, so changing the address switches which stored keys they see.
 */
package velnotra.ixsanex.com.cryptowallet.model;

import java.util.List;

import velnotra.ixsanex.com.cryptowallet.helper.PreferenceManager;

/**
 * The wallet the app shows: its address, coin and tokens, and the keys. The paper key (the
 * mnemonic) and the private key are kept in the wallet preferences under the wallet address,
 * so set the address first; the paper key is read back from there until the user removes it
 * after backing it up.
 */
public class Wallet {
    /**
     * Shared with the rest of the app. It is the only place the keys live, because this object
     * keeps no copy of them.
     */
    private final PreferenceManager preferenceManager;
    private String walletAddress;
    private Coin coin;
    private List<Token> tokenList;

    public Wallet(PreferenceManager preferenceManager) {
        this.preferenceManager = preferenceManager;
    }

    public String getWalletAddress() {
        return walletAddress;
    }

    /**
     * Updates the field and the stored preference together, so the address the app reloads matches
     * the one that keys the paper key and private key.
     */
    public void setWalletAddress(String walletAddress) {
        this.walletAddress = walletAddress;
        preferenceManager.setWalletAddress(walletAddress);
    }

    public Coin getCoin() {
        return coin;
    }

    public void setCoin(Coin coin) {
        this.coin = coin;
    }

    public List<Token> getTokenList() {
        return tokenList;
    }

    public void setTokenList(List<Token> tokenList) {
        this.tokenList = tokenList;
    }

    /**
     * The mnemonic of this wallet, or null once it has been removed.
     */
    public String getPaperKey() {
        // Uses the address at the moment of the call. If it is read before setWalletAddress, the
        // lookup runs with a null address.
        return preferenceManager.getPaperKey(walletAddress);
    }

    /**
     * A null paper key (one already removed) leaves nothing stored.
     */
    public void setPaperKey(String paperKey) {
        preferenceManager.setPaperKey(walletAddress, paperKey);
    }

    /**
     * Deletes only the entry for the current address. Keys saved under other addresses stay as
     * they are.
     */
    public void removePaperKey() {
        preferenceManager.removePaperKey(walletAddress);
    }

    /**
     * Nothing here ever returns an in-memory copy; every call reads preferences again under
     * walletAddress.
     */
    public String getPrivateKey() {
        return preferenceManager.getPrivateKey(walletAddress);
    }

    public void setPrivateKey(String privateKey) {
        preferenceManager.setPrivateKey(walletAddress, privateKey);
    }
}
