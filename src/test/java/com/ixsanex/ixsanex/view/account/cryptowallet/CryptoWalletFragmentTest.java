package com.ixsanex.ixsanex.view.account.cryptowallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.account.AccountTestBase;
import com.ixsanex.ixsanex.view.account.cryptowallet.settings.AboutKiKiKoinFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CryptoWalletFragmentTest extends AccountTestBase {

    @Test
    public void explore() throws Exception {
        JsonObject sync = JsonParser.parseString("{\"action\":\"updateFitnessData\",\"fitnessDataSyncs\":["
                + "{\"date\":\"2025-03-14T00:00:00+0000\",\"timeUnit\":\"0\",\"steps\":12000},"
                + "{\"date\":\"2025-03-15T00:00:00+0000\",\"timeUnit\":\"0\",\"steps\":15000}]}").getAsJsonObject();
        sync.addProperty("sessionToken", IxsanexCache.getInstance().getSessionToken());
        System.out.println("DEBUG sync=" + post(sync));
        ProfileFragment profile = openAccount();
        tapGroup(profile, 2);
        AboutKiKiKoinFragment about = shown(AboutKiKiKoinFragment.class);
        assertNotNull(about);
        about.getView().findViewById(R.id.btnGotIt).performClick();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        System.out.println("DEBUG fragments=" + activity.getSupportFragmentManager().getFragments() + " dialogs=" + ShadowDialog.getShownDialogs());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return IxsanexCache.getInstance().getmWallet() != null;
            }
        });
        Thread.sleep(3000);
        ShadowLooper.idleMainLooper();
        CryptoWalletFragment wallet = shown(CryptoWalletFragment.class);
        System.out.println("DEBUG balance=" + text(wallet.getView(), R.id.lbl_coin_balance) + " unit=" + text(wallet.getView(), R.id.lbl_coin_unit) + " title=" + text(wallet.getView(), R.id.main_coin_balance_title) + " est=" + text(wallet.getView(), R.id.lbl_coin_estimated));
        System.out.println("DEBUG address=" + IxsanexPreferenceManager.getInstance().getWalletAddress() + " store=" + storedAccount().get("wallet") + " paper=" + IxsanexCache.getInstance().getmWallet().getPaperKey());
        System.out.println("DEBUG tx=" + JsonParser.parseString(backend.storeJson()).getAsJsonObject().get("transactions"));
    }
}
