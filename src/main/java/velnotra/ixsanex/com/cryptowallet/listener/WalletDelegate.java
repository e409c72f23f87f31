/*
 * Callback delivering a loaded Wallet, whether one exists, and any error.
 */
package velnotra.ixsanex.com.cryptowallet.listener;

import velnotra.ixsanex.com.cryptowallet.model.Wallet;

public interface WalletDelegate {
    void onLoad(Wallet wallet, boolean hasWallet, Exception e);
}
