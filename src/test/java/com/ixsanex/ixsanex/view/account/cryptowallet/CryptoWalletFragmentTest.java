package com.ixsanex.ixsanex.view.account.cryptowallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.account.cryptowallet.settings.AboutWalletFragment;
import com.ixsanex.ixsanex.view.account.cryptowallet.settings.WalletSettingsFragment;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import velnotra.ixsanex.com.cryptowallet.listener.ResultDelegate;
import velnotra.ixsanex.com.cryptowallet.model.Coin;
import velnotra.ixsanex.com.cryptowallet.model.Token;
import velnotra.ixsanex.com.cryptowallet.model.Transaction.CoinTransaction;

/** The wallet page: made on first use, then showing the KiKiKoin balance the chain holds. */
@RunWith(RobolectricTestRunner.class)
public class CryptoWalletFragmentTest extends WalletTestBase {

    /** Job: KiKiKoin wallet -> the wallet is made, known to the backend, and shows its balance. */
    @Test
    public void walletShowsTheBalanceFromTheChain() throws Exception {
        makeWallet();
        final String address = IxsanexPreferenceManager.getInstance().getWalletAddress();
        assertEquals(address.toLowerCase(), storedAccount().getAsJsonObject("wallet").get("walletAddress").getAsString());

        // opened again later: the page shows the wallet the phone keeps
        back();
        tapGroup(profile, 2);
        final CryptoWalletFragment wallet = shown(CryptoWalletFragment.class);
        assertNotNull(wallet);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(text(wallet.getView(), R.id.lbl_coin_balance));
            }
        });
        assertEquals("KKK", text(wallet.getView(), R.id.lbl_coin_unit));
        // 2 KKK at the resource's price of 0.05 USD
        assertEquals(MessageFormat.format(application.getString(R.string.estimated_coin_value), "0.10"),
                text(wallet.getView(), R.id.lbl_coin_estimated));
    }

    /** Job: a wallet whose first token is another coin -> the page opens without a KiKiKoin balance. */
    @Test
    public void walletWithAnotherFirstTokenOpens() throws Exception {
        makeWallet();
        Token other = new Token();
        other.setName("Other coin");
        other.setSymbol("OTH");
        IxsanexCache.getInstance().getmWallet().getTokenList().add(0, other);

        back();
        tapGroup(profile, 2);
        CryptoWalletFragment wallet = shown(CryptoWalletFragment.class);
        assertNotNull(wallet);
        assertEquals("", text(wallet.getView(), R.id.lbl_coin_unit));
    }

    /** Job: wallet page -> settings icon: the settings rows, each opening its page. */
    @Test
    public void walletSettingsListTheirRows() throws Exception {
        CryptoWalletFragment wallet = makeWallet();
        wallet.getView().findViewById(R.id.btnHeaderImg).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = shown(WalletSettingsFragment.class).getView().findViewById(R.id.settingsItemList);

        assertEquals(View.VISIBLE, rows.getVisibility());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(text(rows.getChildAt(i), R.id.lblText));
        }
        assertEquals(Arrays.asList("Backup wallet", "Security", "About KiKiKoin", "About wallet"), shown);
        rows.getChildAt(3).findViewById(R.id.viewContainer).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shown(AboutWalletFragment.class));
    }

    /**
     * Job: other coins' list -> a row scrolled away and reused for a coin whose node is down, before
     * Ether's balance arrived: the row keeps the new coin's balance.
     */
    @Test
    public void reusedCoinRowKeepsItsOwnCoinsBalance() throws Exception {
        makeWallet();
        final Coin ether = IxsanexCache.getInstance().getmWallet().getCoin();
        Coin other = new Coin("Other coin", "OTH", 18, 0, "USD");
        other.setEndPoint("https://node.down.example/");
        other.setWalletAddress(ether.getWalletAddress());
        OtherCoinListAdapter adapter = new OtherCoinListAdapter(activity);
        adapter.setData(Arrays.asList(ether, other));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Realm realm = Realm.getDefaultInstance();
                String kept = realm.where(velnotra.ixsanex.com.cryptowallet.model.localDB.Coin.class)
                        .equalTo("name", ether.getName()).findFirst().getBalance();
                realm.close();
                return kept != null;
            }
        });
        assertEquals("0", text(row.itemView, R.id.lbl_coin_balance));
    }

    /**
     * Job: the coin's history page after another wallet's coin transfers were kept on the phone:
     * both the kept list and the explorer's list show only this wallet's transfers.
     */
    @Test
    public void coinHistoryShowsOnlyThisWalletsTransfers() throws Exception {
        makeWallet();
        final String other = "0x00000000000000000000000000000000000000bb";
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(new velnotra.ixsanex.com.cryptowallet.model.localDB.CoinTransaction(1000,
                        "1", "1700000000", new Date(), "0xanotherwallets", "0", "0x01", other, other, "", "1", "0",
                        "21000", "1", "21000", "21000", "0x", "1", "0", "1"));
            }
        });
        realm.close();

        final Coin coin = IxsanexCache.getInstance().getmWallet().getCoin();
        final List<List<CoinTransaction>> answers = new ArrayList<>();
        final boolean[] remote = new boolean[1];
        coin.getTransactionsByDate(new Date(0), new Date(System.currentTimeMillis() + 86400000L), new ResultDelegate<List<CoinTransaction>>() {
            @Override
            public void onLoadLocal(List<CoinTransaction> transactions, Exception e) {
                answers.add(transactions);
            }

            @Override
            public void onLoadRemote(List<CoinTransaction> transactions, Exception e) {
                answers.add(transactions);
                remote[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return remote[0];
            }
        });

        // the explorer lists the backend's gas payment to this wallet
        assertFalse(answers.get(1).isEmpty());
        for (List<CoinTransaction> answer : answers) {
            for (CoinTransaction transaction : answer == null ? new ArrayList<CoinTransaction>() : answer) {
                assertFalse(transaction.getHash(), other.equals(transaction.getFrom()) || other.equals(transaction.getTo()));
            }
        }
    }
}
