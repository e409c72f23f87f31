/*
 * Gives the wallet tests a member who already owns a wallet, built through the screens rather than
 * set up directly. makeWallet first posts two synced goal days to the backend. It then walks the
 * account page into the wallet page, closes its backup note, and polls until both the device cache
 * and the backend's stored account hold the wallet and two rewarded days. popup finds a shown
 * wallet dialog by the text of its title view, so tests can press buttons on whichever popup a
 * step raised.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.account.AccountTestBase;
import com.ixsanex.ixsanex.view.account.cryptowallet.settings.AboutKiKiKoinFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared steps of the wallet screens' tests: a member who reached the steps goal on two synced
 * days (the backend stand-in pays 1 KKK a day into the wallet once it knows it) makes a wallet
 * through the account page's KiKiKoin entry.
 */
public abstract class WalletTestBase extends AccountTestBase {

    /**
     * Set by makeWallet; subclasses reuse it to tap account entries again after leaving the wallet
     * page.
     */
    protected ProfileFragment profile;

    /** Two days above the 10,000 steps goal, as the tracker sync sends them. */
    protected void syncTwoGoalDays() throws Exception {
        // Both days carry steps above the 10,000 goal, so both count as goal days; these are the
        // two rewarded days makeWallet later waits for.
        JsonObject sync = JsonParser.parseString("{\"action\":\"updateFitnessData\",\"fitnessDataSyncs\":["
                + "{\"date\":\"2025-03-14T00:00:00+0000\",\"timeUnit\":\"0\",\"steps\":12000},"
                + "{\"date\":\"2025-03-15T00:00:00+0000\",\"timeUnit\":\"0\",\"steps\":15000}]}").getAsJsonObject();
        // The current session token is added so the backend books the days to the signed-in
        // member.
        sync.addProperty("sessionToken", IxsanexCache.getInstance().getSessionToken());
        post(sync);
    }

    /**
     * Account -> KiKiKoin wallet -> (introduction) Got it: the wallet page opens and makes the
     * wallet; its once-a-day backup note is closed. Waits until the backend knows the wallet and
     * paid the two days into it.
     */
    protected CryptoWalletFragment makeWallet() throws Exception {
        // Syncing comes first so the backend already holds the goal days by the time it learns of
        // the wallet.
        syncTwoGoalDays();
        profile = openAccount();
        tapGroup(profile, 2);
        AboutKiKiKoinFragment intro = shown(AboutKiKiKoinFragment.class);
        assertNotNull(intro);
        intro.getView().findViewById(R.id.btnGotIt).performClick();
        // Runs the queued fragment transaction so the wallet page is attached before it is looked
        // up.
        ShadowLooper.idleMainLooper();
        final CryptoWalletFragment wallet = shown(CryptoWalletFragment.class);
        assertNotNull(wallet);
        // The backup note opens together with the wallet page; pressing its check button closes
        // it, so later popup lookups only see popups raised afterwards.
        popup(application.getString(R.string.title_backup_wallet)).findViewById(R.id.check).performClick();
        // Wallet creation and the reward happen asynchronously, so this polls until the cached
        // wallet exists, the stored account's wallet is a JSON object and its rewardedDays array
        // holds exactly two entries.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject account = storedAccount();
                return IxsanexCache.getInstance().getmWallet() != null && account.get("wallet").isJsonObject()
                        && account.getAsJsonArray("rewardedDays").size() == 2;
            }
        });
        // Looks the account page up again so later taps go to the instance now held by the
        // fragment manager.
        profile = shown(ProfileFragment.class);
        return wallet;
    }

    /** The open wallet popup (backup note, restore result...) with that title, or null. */
    protected static Dialog popup(String title) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back, so the most recent matching popup wins; dismissed
        // ones are skipped by isShowing, and title must not be null because equals is called on
        // it.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && title.equals(text(dialog.getWindow().getDecorView(), R.id.text_cryptoPopup_title))) {
                return dialog;
            }
        }
        return null;
    }
}
