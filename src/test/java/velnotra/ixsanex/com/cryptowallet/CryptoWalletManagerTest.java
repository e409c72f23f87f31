/*
 * Runs the CryptoWalletManager singleton under Robolectric with a plain Application and a wallet
 * configuration parsed from JSON before each test. Each wallet call answers through a
 * WalletDelegate from a background task, so the tests record the answer in a Result and pump the
 * main looper until it is marked called. The tests create a wallet and check its address, paper
 * key, token list and Realm rows. They remove the wallet and restore it from its key, restore a
 * fixed key to a fixed address, and refuse two bad keys while the existing wallet stays. They also
 * check that a failed Ether balance lookup reports an error.
 */
package velnotra.ixsanex.com.cryptowallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import velnotra.ixsanex.com.cryptowallet.config.Configuration;
import velnotra.ixsanex.com.cryptowallet.listener.ResultDelegate;
import velnotra.ixsanex.com.cryptowallet.listener.WalletDelegate;
import velnotra.ixsanex.com.cryptowallet.model.Wallet;

/**
 * The wallet's jobs as the wallet screens call them: create a wallet, recover it from its paper
 * key, and turn down a paper key that is not one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoWalletManagerTest {

    /** The wallet configuration as the server's "cryptoWallet" resource gives it. */
    private static final String CONFIGURATION = "{"
            + "\"web3jConfiguration\":{\"endPoint\":\"https://ethereum-node.example/\",\"apiKey\":\"KEY\"},"
            + "\"cryptoKey\":{\"appIV\":\"iv\",\"appKey\":\"key\"},"
            + "\"tokens\":[{\"name\":\"KiKiKoin\",\"symbol\":\"KIK\",\"address\":\"0x00000000000000000000000000000000000000aa\","
            + "\"decimalsOfPrecision\":18,\"price\":0.1,\"priceCurrency\":\"USD\"}],"
            + "\"coin\":{\"name\":\"Ether\",\"symbol\":\"ETH\",\"decimalsOfPrecision\":18,\"price\":0,\"priceCurrency\":\"USD\"}}";

    /**
     * The same singleton in every test; setUp runs init on it again before each one.
     */
    private CryptoWalletManager manager;

    /** What a WalletDelegate was called with. */
    private static class Result implements WalletDelegate {
        /**
         * called is set on any answer, including one with an exception, so await also ends on
         * failures; created takes the hasWallet flag, and the exception itself is not kept.
         */
        boolean called;
        Wallet wallet;
        boolean created;

        @Override
        public void onLoad(Wallet wallet, boolean hasWallet, Exception e) {
            this.called = true;
            this.wallet = wallet;
            this.created = hasWallet;
        }
    }

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        manager = CryptoWalletManager.getInstance();
        manager.init(context, new Gson().fromJson(CONFIGURATION, Configuration.class));
    }

    /** Runs the main looper until the wallet's background task has reported back. */
    private static void await(Result result) throws InterruptedException {
        // Polls every 20 ms for up to 120 s, idling the main looper each time so answers posted to
        // it run; the assert fails the test on timeout.
        long deadline = System.currentTimeMillis() + 120_000;
        while (!result.called && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the wallet did not answer", result.called);
    }

    private Wallet createWallet() throws InterruptedException {
        Result result = new Result();
        manager.getWallet(result);
        await(result);
        // getWallet here must answer with hasWallet true and a wallet; tests that need an existing
        // wallet build it through this helper.
        assertTrue(result.created);
        assertNotNull(result.wallet);
        return result.wallet;
    }

    @Test
    public void createsAWalletWithATwelveWordPaperKey() throws Exception {
        assertFalse(manager.checkWallet());

        Wallet wallet = createWallet();

        // A lowercase, 0x-prefixed address of 40 hex digits, and a paper key of twelve
        // space-separated words.
        assertTrue(wallet.getWalletAddress().matches("0x[0-9a-f]{40}"));
        assertEquals(12, wallet.getPaperKey().split(" ").length);
        // The token list follows the configuration, whose only token has the symbol KIK.
        assertEquals("KIK", wallet.getTokenList().get(0).getSymbol());
        assertTrue(manager.checkWallet());
        // the coin and token are kept locally for their balances
        Realm realm = Realm.getDefaultInstance();
        assertNotNull(realm.where(velnotra.ixsanex.com.cryptowallet.model.localDB.Coin.class).equalTo("name", "Ether").findFirst());
        assertNotNull(realm.where(velnotra.ixsanex.com.cryptowallet.model.localDB.Token.class)
                .equalTo("address", "0x00000000000000000000000000000000000000aa").findFirst());
        realm.close();
    }

    @Test
    public void recoversTheWalletFromItsPaperKey() throws Exception {
        Wallet created = createWallet();
        String paperKey = created.getPaperKey();
        // After removal checkWallet is false, so the restore below must rebuild the wallet from
        // the key alone.
        manager.removeWallet();
        assertFalse(manager.checkWallet());

        Result restored = new Result();
        manager.restoreWallet(restored, paperKey);
        await(restored);

        assertNotNull(restored.wallet);
        // Restoring the same key gives the same address and keeps the key text.
        assertEquals(created.getWalletAddress(), restored.wallet.getWalletAddress());
        assertEquals(paperKey, restored.wallet.getPaperKey());
        assertTrue(manager.checkWallet());
    }

    @Test
    public void recoversTheStandardAddressOfAKnownPaperKey() throws Exception {
        Result restored = new Result();
        // A valid twelve-word key that no wallet in this test made; the restore must give the
        // fixed address asserted below.
        manager.restoreWallet(restored, "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about");
        await(restored);

        assertNotNull(restored.wallet);
        assertEquals("0x9858effd232b4033e47d90003d41ec34ecaeda94", restored.wallet.getWalletAddress());
    }

    @Test
    public void rejectsABadPaperKeyAndKeepsTheWallet() throws Exception {
        Wallet created = createWallet();

        Result wrongChecksum = new Result();
        // Twelve key-list words whose last word breaks the checksum; the restore answers without a
        // wallet.
        manager.restoreWallet(wrongChecksum, "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon");
        await(wrongChecksum);
        assertNull(wrongChecksum.wallet);

        Result notWords = new Result();
        // Words outside the key word list, also answered without a wallet.
        manager.restoreWallet(notWords, "these are not the twelve words of any wallet that was ever made here");
        await(notWords);
        assertNull(notWords.wallet);

        Result loaded = new Result();
        // getWallet still loads the first wallet, so failed restores leave it in place.
        manager.getWallet(loaded);
        await(loaded);
        assertEquals(created.getWalletAddress(), loaded.wallet.getWalletAddress());
    }

    /** The Ether balance while the node (not reachable here) fails: a failure, not a zero balance. */
    @Test
    public void reportsAFailedBalanceLookupAsAFailure() throws Exception {
        // remote keeps the balance and exception from onLoadRemote; the Result serves only as the
        // called flag so await can be reused.
        final Object[] remote = new Object[2];
        final Result answered = new Result();
        createWallet().getCoin().getBalance(new ResultDelegate<BigDecimal>() {
            @Override
            public void onLoadLocal(BigDecimal balance, Exception e) {
            }

            @Override
            public void onLoadRemote(BigDecimal balance, Exception e) {
                remote[0] = balance;
                remote[1] = e;
                answered.called = true;
            }
        });
        await(answered);

        // A failed lookup gives a null balance with an exception, not a zero.
        assertNull(remote[0]);
        assertNotNull(remote[1]);
    }
}
