package com.ixsanex.ixsanex.view.account.cryptowallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.account.cryptowallet.settings.AboutWalletFragment;
import com.ixsanex.ixsanex.view.account.cryptowallet.settings.WalletSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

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
}
