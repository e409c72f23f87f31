/*
 * Checks restoring a wallet from its paper key after the wallet has been removed from the phone.
 * openRestore makes a wallet and remembers its key and address. It then removes the wallet through
 * the wallet controller, clears the cache, and follows the account page's wallet group to the
 * restore key pages. type fills the four pages three words at a time and waits for either result
 * popup, which the tests then check against the cache, the preference and the controller.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.account.cryptowallet.CryptoWalletController;
import com.ixsanex.ixsanex.view.account.cryptowallet.CryptoWalletFragment;
import com.ixsanex.ixsanex.view.account.cryptowallet.WalletTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Restoring the wallet on a phone that no longer holds it (the backend still knows its address):
 * the account page's KiKiKoin entry leads to the restore page, where the paper key is typed in.
 */
@RunWith(RobolectricTestRunner.class)
public class RestorePaperKeyTest extends WalletTestBase {

    /**
     * The made wallet's key split on spaces; the success test types it back unchanged, the failure
     * test a copy with one word replaced.
     */
    private String[] words;
    /**
     * Read before removal; the restored wallet must come back with this same address in both the
     * cache and the preference.
     */
    private String address;

    /** A wallet that was made, then left this phone (only its address is kept); the key page. */
    private View openRestore() throws Exception {
        makeWallet();
        words = IxsanexCache.getInstance().getmWallet().getPaperKey().split(" ");
        address = IxsanexPreferenceManager.getInstance().getWalletAddress();
        // Leaves the wallet page so the account page is in front again before its wallet group is
        // tapped.
        back();
        CryptoWalletController controller = new CryptoWalletController(activity);
        // The controller's SDK is set up before removeWallet is called through it.
        controller.initWalletSDK();
        controller.removeWallet();
        // Clearing the cached wallet as well makes the account page see no wallet on this phone,
        // so the wallet group now opens the restore page.
        IxsanexCache.getInstance().setmWallet(null);

        tapGroup(profile, 2);
        RestoreWalletFragment restore = shown(RestoreWalletFragment.class);
        assertNotNull(restore);
        restore.getView().findViewById(R.id.btnRestore).performClick();
        ShadowLooper.idleMainLooper();
        RestorePaperKeyFragment keys = shown(RestorePaperKeyFragment.class);
        assertNotNull(keys);
        return keys.getView();
    }

    /** Types the twelve words, three a page, pressing Next after each page; the result popup. */
    private Dialog type(View page, String[] key) throws Exception {
        int[] fields = {R.id.edtKeyword1, R.id.edtKeyword2, R.id.edtKeyword3};
        for (int number = 1; number <= 4; number++) {
            assertEquals("Page " + number + " of 4", text(page, R.id.lblPageNo));
            for (int i = 0; i < 3; i++) {
                ((EditText) page.findViewById(fields[i])).setText(key[(number - 1) * 3 + i]);
            }
            page.findViewById(R.id.btnNext).performClick();
        }
        final String restored = application.getString(R.string.restore_success);
        final String failed = application.getString(R.string.restore_unsuccess);
        // The result arrives asynchronously, so this polls until a popup titled with either the
        // success or the failure text is shown.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return popup(restored) != null || popup(failed) != null;
            }
        });
        // Prefers the success popup when both are found; the poll above guarantees that at least
        // one is not null.
        return popup(restored) != null ? popup(restored) : popup(failed);
    }

    /** Job: the paper key typed in -> "Wallet restored" -> OK: the wallet page shows that wallet. */
    @Test
    public void paperKeyRestoresTheWallet() throws Exception {
        View page = openRestore();
        Dialog result = type(page, words);
        assertEquals(application.getString(R.string.restore_success),
                text(result.getWindow().getDecorView(), R.id.text_cryptoPopup_title));
        result.findViewById(R.id.continueBtn).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(shown(RestorePaperKeyFragment.class));
        assertNotNull(shown(CryptoWalletFragment.class));
        assertEquals(address, IxsanexCache.getInstance().getmWallet().getWalletAddress());
        assertEquals(address, IxsanexPreferenceManager.getInstance().getWalletAddress());
    }

    /** Error path: a key with a word that is not a key word -> "Restore failed"; nothing restored. */
    @Test
    public void wrongPaperKeyIsRefused() throws Exception {
        View page = openRestore();
        String[] wrong = words.clone();
        // Replaces the twelfth word, which sits on page 4, so all four pages are filled before the
        // key is checked.
        wrong[11] = "ixsanex";
        Dialog result = type(page, wrong);
        assertEquals(application.getString(R.string.restore_unsuccess),
                text(result.getWindow().getDecorView(), R.id.text_cryptoPopup_title));
        result.findViewById(R.id.continueBtn).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(shown(RestorePaperKeyFragment.class));
        // The same page view stays attached and remains on its last page after the failure popup
        // is closed.
        assertEquals("Page 4 of 4", text(page, R.id.lblPageNo));
        assertNull(IxsanexCache.getInstance().getmWallet());
        // A fresh controller's checkWallet returning false shows that the failed restore left no
        // wallet behind.
        assertFalse(new CryptoWalletController(activity).checkWallet());
    }
}
