/*
 * Drives the settings page inside Robolectric, starting from the account page and going to the
 * pages behind its rows. Every click is followed by idling the main looper, so the fragment
 * transaction it queued commits before shown() looks the page up. Each test then checks up to
 * three places a change lands: the user loaded through UserBuilder, the account JSON returned by
 * storedAccount(), and the text shown on screen. Work that finishes off the main thread is polled
 * for with waitFor or waitUntilClosed rather than asserted straight away.
 */
package com.ixsanex.ixsanex.view.account.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ProfileChildItem;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.LocaleHelper;
import com.ixsanex.ixsanex.view.account.AccountTestBase;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.view.account.settings.fragment.ChangePasswordFragment;
import com.ixsanex.ixsanex.view.account.settings.fragment.SettingsFragment;
import com.ixsanex.ixsanex.view.account.settings.fragment.SettingsSetLanguageFragment;
import com.ixsanex.ixsanex.view.account.settings.fragment.SettingsSetUnitsFragment;

import ixsanex.app.base.model.user.UserBuilder;
import ixsanex.app.base.model.user.UserLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The settings page (the account page's settings button) and the pages of its rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends AccountTestBase {

    /**
     * Set by openSettings and read again by the weight test after it navigates back, so a test
     * must open settings through openSettings before using it.
     */
    private ProfileFragment profile;

    /**
     * Opens the account page, taps its settings button and idles the looper so the transaction
     * commits, then fails the test if no settings page is showing.
     */
    private SettingsFragment openSettings() throws Exception {
        profile = openAccount();
        profile.getView().findViewById(R.id.imgBtnSettings).performClick();
        ShadowLooper.idleMainLooper();
        SettingsFragment settings = shown(SettingsFragment.class);
        assertNotNull(settings);
        return settings;
    }

    /** The last row of the settings list with that title (a header may carry the same one). */
    private static View row(SettingsFragment settings, String title) {
        RecyclerView list = settings.getView().findViewById(R.id.settingsItemList);
        // An unlaid-out RecyclerView has no child views; measuring and laying it out at a fixed
        // 1080 by 4000 pixels binds every row that fits, so getChildCount covers the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View found = null;
        // The loop keeps overwriting found instead of stopping at the first match, so the last
        // child with the title wins and a header carrying the same text is passed over.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.lblItemTitle);
            if (label != null && title.equals(label.getText().toString())) {
                found = list.getChildAt(i);
            }
        }
        // Failing here names the missing title, instead of letting the caller's click throw a
        // NullPointerException.
        assertNotNull("no settings row " + title, found);
        return found;
    }

    /**
     * Polls until the given page is no longer shown, for saves that finish off the main thread and
     * then close their page.
     */
    private void waitUntilClosed(final Class<? extends androidx.fragment.app.Fragment> page) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(page) == null;
            }
        });
    }

    /** Job: Units -> Weight -> lb -> Save: kept, sent, and weights show in lb. */
    @Test
    public void weightUnitSwitchChangesWhatIsStoredAndShown() throws Exception {
        SettingsFragment settings = openSettings();
        row(settings, application.getString(R.string.settings_units_weight)).performClick();
        ShadowLooper.idleMainLooper();
        SettingsSetUnitsFragment units = shown(SettingsSetUnitsFragment.class);
        // The first unit button must start selected, so that choosing the second one and saving is
        // a real change.
        assertTrue(units.getView().findViewById(R.id.lblbtn1).isSelected());
        units.getView().findViewById(R.id.lblbtn2).performClick();
        units.getView().findViewById(R.id.btnSave).performClick();
        waitUntilClosed(SettingsSetUnitsFragment.class);

        // The same "lbs" value is checked in the user loaded on the device and in the stored
        // account's appUser object.
        assertEquals("lbs", new UserBuilder().loadIxsanexUser().getWeightUnit());
        assertEquals("lbs", storedAccount().getAsJsonObject("appUser").get("weightUnit").getAsString());
        // row is called again after the save so the list is laid out anew and the row's content
        // reflects the new unit.
        assertEquals(application.getString(R.string.settings_units_weight_imperial),
                text(row(settings, application.getString(R.string.settings_units_weight)), R.id.lblItemContent));
        settings.getView().findViewById(R.id.btnHeaderBack).performClick();
        ShadowLooper.idleMainLooper();
        ExpandableListView list = profile.getView().findViewById(R.id.expandableProfileListView);
        // Child 5 of group 0 of the profile list is the weight entry; the expected text passes 60
        // through GeneralUtil.convertKgToLb, formats it with one decimal and appends the lb label.
        ProfileChildItem weight = (ProfileChildItem) list.getExpandableListAdapter().getChild(0, 5);
        assertEquals(String.format("%.1f", GeneralUtil.convertKgToLb(60f)) + " " + application.getString(R.string.lb), weight.getContent());
    }

    /**
     * Opens the password row the same way openSettings opens the settings button: click, idle the
     * looper, then look the page up.
     */
    private ChangePasswordFragment openChangePassword() throws Exception {
        SettingsFragment settings = openSettings();
        row(settings, application.getString(R.string.settings_security_password)).performClick();
        ShadowLooper.idleMainLooper();
        ChangePasswordFragment page = shown(ChangePasswordFragment.class);
        assertNotNull(page);
        return page;
    }

    /**
     * Idling after save lets local validation show its dialog before the caller checks it; a reply
     * from the server may still arrive later.
     */
    private static void submit(ChangePasswordFragment page, String old, String updated, String confirm) {
        ((EditText) page.getView().findViewById(R.id.txtOldPassword)).setText(old);
        ((EditText) page.getView().findViewById(R.id.txtNewPassword)).setText(updated);
        ((EditText) page.getView().findViewById(R.id.txtConfirmPassword)).setText(confirm);
        page.getView().findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Job: Password -> current, new, new again -> Save: the backend takes the new password. */
    @Test
    public void changedPasswordIsSentToTheBackend() throws Exception {
        ChangePasswordFragment page = openChangePassword();
        // PASSWORD is the account's current password; the new one is typed identically twice and
        // is long enough to pass the length rule.
        submit(page, PASSWORD, "NewSecret456", "NewSecret456");
        waitUntilClosed(ChangePasswordFragment.class);

        assertEquals(application.getString(R.string.toast_message_change_password_success), ShadowToast.getTextOfLatestToast());
        // The stored account keeps a hash, so the expected value hashes the new plain text with
        // the same GeneralUtil.hashPassword.
        assertEquals(GeneralUtil.hashPassword("NewSecret456"), storedAccount().get("password").getAsString());
    }

    /** Rules: empty field, short new password, mismatch, wrong current password: nothing changes. */
    @Test
    public void invalidPasswordChangesAreRefused() throws Exception {
        ChangePasswordFragment page = openChangePassword();
        // Each case holds the old password, the new one, the confirmation and the expected dialog
        // title; all three are refused locally, so the dialog is up as soon as submit returns.
        String[][] cases = {
                {"", "NewSecret456", "NewSecret456", application.getString(R.string.dialog_missing_fields_title)},
                {PASSWORD, "abc", "abc", application.getString(R.string.dialog_sign_up_password_too_short_title)},
                {PASSWORD, "NewSecret456", "NewSecret457", application.getString(R.string.dialog_change_password_mismatch_title)},
        };
        for (String[] c : cases) {
            submit(page, c[0], c[1], c[2]);
            assertEquals(c[3], dialogTitle());
            // Dismissing the dialog makes the next case's dialogTitle read that case's dialog, not
            // the one left from this case.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // After the last case, the mismatch, the confirmation field is left empty.
        assertEquals("", text(page.getView(), R.id.txtConfirmPassword));

        // A wrong current password passes every local check, so the refusal only comes with the
        // server's reply and has to be polled for.
        submit(page, "WrongSecret1", "NewSecret456", "NewSecret456");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return application.getString(R.string.server_change_password_fail_title).equals(dialogTitle());
            }
        });
        // The page stays open, and the stored hash still matches the original password.
        assertNotNull(shown(ChangePasswordFragment.class));
        assertEquals(GeneralUtil.hashPassword(PASSWORD), storedAccount().get("password").getAsString());
    }

    /** Job: Language -> Chinese -> Save: kept, sent, and the screens take the Chinese locale. */
    @Test
    public void chosenLanguageIsStoredSentAndApplied() throws Exception {
        SettingsFragment settings = openSettings();
        row(settings, application.getString(R.string.settings_language)).performClick();
        ShadowLooper.idleMainLooper();
        SettingsSetLanguageFragment page = shown(SettingsSetLanguageFragment.class);
        page.getView().findViewById(R.id.lblChinese).performClick();
        page.getView().findViewById(R.id.btnSave).performClick();
        // The save updates both stores asynchronously, so both are polled together until each
        // holds the new language.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the server gets the language's long name; the phone keeps the ISO name
                return UserLanguage.Chinese.getLongName().equals(
                        storedAccount().getAsJsonObject("appUser").get("preferredLanguage").getAsString())
                        && "zh".equals(new UserBuilder().loadIxsanexUser().getPreferredLanguage());
            }
        });
        // LocaleHelper.wrap on the application must return a context whose first locale is
        // Chinese, which shows the choice is applied and not only stored.
        assertEquals("zh", LocaleHelper.wrap(application).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
