/*
 * Callback reporting whether a wallet already exists on the device.
 */
package velnotra.ixsanex.com.cryptowallet.listener;

public interface CheckWalletDelegate {
    void isWalletExist(boolean hasWallet);
}
