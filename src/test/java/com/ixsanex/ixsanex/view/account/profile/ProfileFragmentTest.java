package com.ixsanex.ixsanex.view.account.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.account.AccountTestBase;
import com.ixsanex.ixsanex.view.account.cryptowallet.settings.AboutKiKiKoinFragment;
import com.ixsanex.ixsanex.view.account.goals.ProfileGoalFragment;
import com.ixsanex.ixsanex.view.account.goals.ProfileSleepGoalFragment;
import com.ixsanex.ixsanex.view.account.goals.ProfileWeightGoalFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileAboutFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileActiveLevelFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileBirthdateFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileGenderFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileGeneralEditViewFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileHeightFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileNameFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileWeightFragment;
import com.ixsanex.ixsanex.view.account.settings.fragment.SettingsFragment;

import ixsanex.app.base.model.user.UserBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The account page: what it shows, the pages its entries open, and a profile edit. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest extends AccountTestBase {

    /** Job: Account menu -> the member's name and join date, and each entry opens its page. */
    @Test
    public void accountPageShowsTheMemberAndOpensEachEntry() throws Exception {
        ProfileFragment profile = openAccount();
        assertEquals("Ann Lee", text(profile.getView(), R.id.lblUserName));
        assertTrue(text(profile.getView(), R.id.lblJoinedSince).startsWith(application.getString(R.string.profile_joined_since)));

        // rows of group 0 (profile) and group 1 (goals, a member without tracker)
        Object[][] rows = {
                {0, 1, ProfileNameFragment.class}, {0, 2, ProfileBirthdateFragment.class},
                {0, 3, ProfileGenderFragment.class}, {0, 4, ProfileHeightFragment.class},
                {0, 5, ProfileWeightFragment.class}, {0, 6, ProfileActiveLevelFragment.class},
                {0, 7, ProfileGeneralEditViewFragment.class},
                {1, 0, ProfileGoalFragment.class}, {1, 1, ProfileGoalFragment.class},
                {1, 2, ProfileSleepGoalFragment.class}, {1, 3, ProfileGoalFragment.class},
                {1, 4, ProfileWeightGoalFragment.class}, {1, 5, ProfileSleepGoalFragment.class},
        };
        for (Object[] row : rows) {
            tapRow(profile, (Integer) row[0], (Integer) row[1]);
            assertOpenedAndClose((Class<? extends Fragment>) row[2]);
        }
        // the groups that open a page: wallet (no wallet yet: its introduction), about, settings
        Object[][] groups = {{2, AboutKiKiKoinFragment.class}, {3, ProfileAboutFragment.class}, {4, SettingsFragment.class}};
        for (Object[] group : groups) {
            tapGroup(profile, (Integer) group[0]);
            assertOpenedAndClose((Class<? extends Fragment>) group[1]);
        }
    }

    private void assertOpenedAndClose(Class<? extends Fragment> page) {
        assertNotNull(page.getSimpleName() + " not shown", shown(page));
        back();
        assertNull(page.getSimpleName() + " still shown after back", shown(page));
    }

    /** Job: Name -> new name -> Save: kept on the device, sent to the backend, shown on the page. */
    @Test
    public void editedNameIsStoredSentAndShown() throws Exception {
        final ProfileFragment profile = openAccount();
        tapRow(profile, 0, 1);
        ProfileNameFragment page = shown(ProfileNameFragment.class);
        ((EditText) page.getView().findViewById(R.id.txtName)).setText("Ann Tan");
        page.getView().findViewById(R.id.btnSave).performClick();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(ProfileNameFragment.class) == null;
            }
        });
        assertEquals("Ann Tan", new UserBuilder().loadIxsanexUser().getUserName());
        assertEquals("Ann Tan", storedAccount().getAsJsonObject("appUser").get("userName").getAsString());
        assertEquals("Ann Tan", text(profile.getView(), R.id.lblUserName));
    }

    /** Rule: a name shorter than two letters is refused with a dialog and nothing changes. */
    @Test
    public void tooShortNameIsRefused() throws Exception {
        ProfileFragment profile = openAccount();
        tapRow(profile, 0, 1);
        ProfileNameFragment page = shown(ProfileNameFragment.class);
        ((EditText) page.getView().findViewById(R.id.txtName)).setText("A");
        page.getView().findViewById(R.id.btnSave).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals(application.getString(R.string.dialog_sign_up_name_too_short_title), dialogTitle());
        assertNotNull(shown(ProfileNameFragment.class));
        assertEquals("Ann Lee", IxsanexCache.getInstance().getIxsanexUser().getUserName());
        assertEquals("Ann Lee", storedAccount().getAsJsonObject("appUser").get("userName").getAsString());
    }
}
