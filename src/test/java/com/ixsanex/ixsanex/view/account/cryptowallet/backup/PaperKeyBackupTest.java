/*
 * Checks the paper key backup flow end to end. A wallet is made, and its twelve-word key is read
 * from the cached wallet. The test then pages through the key and answers the confirmation page.
 * openPaperKey leads to the key pages, confirmPage checks every page's labels and words against
 * the cached key, and answer fills in whatever positions the confirmation page asks for. The two
 * tests compare the outcome with the device preference and the backend's stored wallet.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.account.cryptowallet.CryptoWalletFragment;
import com.ixsanex.ixsanex.view.account.cryptowallet.WalletTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

/** Backing up the wallet: the paper key's four pages, then three of its words confirmed. */
@RunWith(RobolectricTestRunner.class)
public class PaperKeyBackupTest extends WalletTestBase {

    /**
     * The cached key split on spaces; openPaperKey sets it and assertPage and answer read it, so
     * openPaperKey must run before either.
     */
    private String[] words;

    /** Wallet page -> backup banner -> Proceed -> Start backup: the paper key's first page. */
    private View openPaperKey() throws Exception {
        CryptoWalletFragment wallet = makeWallet();
        words = IxsanexCache.getInstance().getmWallet().getPaperKey().split(" ");
        // The flow shows four pages of three words, so any other word count would break the paging
        // and confirmation checks below.
        assertEquals(12, words.length);
        wallet.getView().findViewById(R.id.viewBackupWallet).performClick();
        // Proceed on the backup note opens the backup page; the looper run lets that transaction
        // finish before the page is looked up.
        popup(application.getString(R.string.title_backup_wallet)).findViewById(R.id.continueBtn).performClick();
        ShadowLooper.idleMainLooper();
        shown(BackupWalletFragment.class).getView().findViewById(R.id.btnStartBackup).performClick();
        ShadowLooper.idleMainLooper();
        PaperKeyFragment keys = shown(PaperKeyFragment.class);
        assertNotNull(keys);
        return keys.getView();
    }

    /**
     * Checks a page's number label and its three keyword labels and values against the cached key.
     */
    private void assertPage(View page, int number) {
        assertEquals("Page " + number + " of 4", text(page, R.id.lblPageNo));
        int[] labels = {R.id.lblKeyword1, R.id.lblKeyword2, R.id.lblKeyword3};
        int[] values = {R.id.lblValue1, R.id.lblValue2, R.id.lblValue3};
        for (int i = 0; i < 3; i++) {
            // Positions count from one across pages: page 2, slot 0 gives (2 - 1) * 3 + 0 + 1 = 4,
            // so the label must read Keyword 04 and the value words[3].
            int position = (number - 1) * 3 + i + 1;
            assertEquals(String.format("Keyword %02d", position), text(page, labels[i]));
            assertEquals(words[position - 1], text(page, values[i]));
        }
    }

    /** Goes through the four pages (and back once) to the confirmation page. */
    private View confirmPage() throws Exception {
        View page = openPaperKey();
        assertPage(page, 1);
        page.findViewById(R.id.btnNext).performClick();
        assertPage(page, 2);
        // Going back once checks that Previous restores page 1's words, not only that Next
        // advances.
        page.findViewById(R.id.btnPrevious).performClick();
        assertPage(page, 1);
        for (int number = 2; number <= 4; number++) {
            page.findViewById(R.id.btnNext).performClick();
            assertPage(page, number);
        }
        // A fifth Next on the last page leaves the key pages: the key page must be gone and the
        // confirmation page shown.
        page.findViewById(R.id.btnNext).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shown(PaperKeyFragment.class));
        PaperKeyConfirmFragment confirm = shown(PaperKeyConfirmFragment.class);
        assertNotNull(confirm);
        return confirm.getView();
    }

    /** Types the words the confirmation page asks for ("Keyword 05" -> the fifth); wrong: one is off. */
    private void answer(View confirm, boolean wrong) {
        int[] labels = {R.id.lblKeyword1, R.id.lblKeyword2, R.id.lblKeyword3};
        int[] fields = {R.id.edtKeyword1, R.id.edtKeyword2, R.id.edtKeyword3};
        for (int i = 0; i < 3; i++) {
            // Strips every non-digit from the label, so Keyword 05 becomes 5 and the typed word is
            // words[4]; the asked positions are read from the page because the test does not
            // choose them.
            int position = Integer.parseInt(text(confirm, labels[i]).replaceAll("\\D", ""));
            String word = words[position - 1];
            ((EditText) confirm.findViewById(fields[i])).setText(wrong && i == 2 ? word + "x" : word);
        }
        confirm.findViewById(R.id.btnNext).performClick();
        // Advances the main looper's clock three seconds so work the page posts with a delay of up
        // to that long has run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Job: paper key pages -> the asked words -> Next: backup done, date kept and sent. */
    @Test
    public void confirmedPaperKeyCompletesTheBackup() throws Exception {
        View confirm = confirmPage();
        answer(confirm, false);

        assertEquals(application.getString(R.string.keyword_correct), text(confirm, R.id.lblKeywordValidate));
        assertNotNull(shown(BackupWalletCompleteFragment.class));
        // Formatted in the device's default time zone, which is the day both the preference and
        // the backend copy are expected to hold.
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, IxsanexPreferenceManager.getInstance().getLastBackupDate());
        // The upload to the backend is asynchronous, so the backend copy is polled while the
        // preference is checked at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return today.equals(storedAccount().getAsJsonObject("wallet").get("lastBackupDate").getAsString());
            }
        });
    }

    /** Rule: a wrong word is flagged and the backup is not recorded. */
    @Test
    public void wrongPaperKeyWordIsRefused() throws Exception {
        View confirm = confirmPage();
        answer(confirm, true);

        assertEquals(application.getString(R.string.keyword_incorrect), text(confirm, R.id.lblKeywordValidate));
        assertNull(shown(BackupWalletCompleteFragment.class));
        assertNotNull(shown(PaperKeyConfirmFragment.class));
        // The backend's wallet still holds an empty string for lastBackupDate, so the refused
        // answer sent no date.
        assertTrue(TextUtils.isEmpty(IxsanexPreferenceManager.getInstance().getLastBackupDate()));
        assertEquals("", storedAccount().getAsJsonObject("wallet").get("lastBackupDate").getAsString());
    }
}
