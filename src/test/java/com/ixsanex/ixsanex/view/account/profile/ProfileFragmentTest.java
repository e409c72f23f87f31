/*
 * Robolectric tests that drive the member's account page and the pages its rows and groups open,
 * then check the outcome in up to three places: the in-memory IxsanexCache, the user kept on the
 * device, and the backend's stored account JSON. The activity, application and backend come from
 * AccountTestBase, as do helpers such as openAccount, tapRow, tapGroup, shown, back and waitFor.
 * Clicks are handled on the main looper, so each step idles it before asserting. Saves, uploads
 * and log-out finish asynchronously, so those tests wait for a visible signal, such as a page
 * closing, the activity finishing or a backend field appearing, before comparing stores.
 */
package com.ixsanex.ixsanex.view.account.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.fragment.app.DialogFragment;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ProfileChildItem;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.home.HomeGuestActivity;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.widget.DialogDeleteFullScreenConfirmationFragment;
import com.ixsanex.ixsanex.widget.DialogProfileFullScreenSettingsFragment;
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
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileSetPhotoFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileWeightFragment;
import com.ixsanex.ixsanex.view.account.settings.fragment.SettingsFragment;

import ixsanex.app.base.dao.HeartRateDAO;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The account page: what it shows, the pages its entries open, and a profile edit. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest extends AccountTestBase {

    /** Job: Account menu -> the member's name, join date, BMR and Log out, and each entry opens its page. */
    @Test
    public void accountPageShowsTheMemberAndOpensEachEntry() throws Exception {
        ProfileFragment profile = openAccount();
        assertEquals("Ann Lee", text(profile.getView(), R.id.lblUserName));
        assertTrue(text(profile.getView(), R.id.lblJoinedSince).startsWith(application.getString(R.string.profile_joined_since)));
        ExpandableListView list = profile.getView().findViewById(R.id.expandableProfileListView);
        // The BMR row is fetched from group 0 at the child index equal to the BMR enum ordinal, so
        // this lookup only holds while the adapter's child order follows the ProfileType
        // declaration order.
        ProfileChildItem bmr = (ProfileChildItem) list.getExpandableListAdapter().getChild(0, ProfileFragment.ProfileType.BMR.ordinal());
        // The expected text is built from the same GeneralUtil value, so this checks the row's
        // unit and format rather than the BMR sum itself.
        assertEquals(GeneralUtil.getInstance().getBMR() + " kcal/day", bmr.getContent());
        assertEquals("Log out", text(profile.getView(), R.id.lblLogOut));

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
        // Each entry is {group, child, page}; group 1 rows 0, 1 and 3 all open
        // ProfileGoalFragment, which is why every page must be closed before the next tap.
        for (Object[] row : rows) {
            tapRow(profile, (Integer) row[0], (Integer) row[1]);
            // The cast from Object is unchecked; the array holds only Fragment subclasses, so it
            // cannot fail here.
            assertOpenedAndClose((Class<? extends Fragment>) row[2]);
        }
        // the groups that open a page: wallet (no wallet yet: its introduction), about, settings
        Object[][] groups = {{2, AboutKiKiKoinFragment.class}, {3, ProfileAboutFragment.class}, {4, SettingsFragment.class}};
        // Groups 2 to 4 open a page from the group tap itself, unlike groups 0 and 1, whose rows
        // are tapped.
        for (Object[] group : groups) {
            tapGroup(profile, (Integer) group[0]);
            assertOpenedAndClose((Class<? extends Fragment>) group[1]);
        }
    }

    private void assertOpenedAndClose(Class<? extends Fragment> page) {
        // The class name goes into the message so a failing loop iteration says which page did not
        // open.
        assertNotNull(page.getSimpleName() + " not shown", shown(page));
        back();
        // Checking that the page is gone matters: a page left behind would let a later row that
        // opens the same class pass without opening anything.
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

        // Save only finishes after the backend answers; the name page closing is the signal that
        // the save path has run.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(ProfileNameFragment.class) == null;
            }
        });
        // UserBuilder.loadIxsanexUser reads the user kept on the device, separate from the cache
        // and the backend checked next.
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
        // The refusal dialog is posted to the main looper, so it must be idled before dialogTitle
        // can see it.
        ShadowLooper.idleMainLooper();

        assertEquals(application.getString(R.string.dialog_sign_up_name_too_short_title), dialogTitle());
        assertNotNull(shown(ProfileNameFragment.class));
        // Both the cache and the backend still hold the old name, so a refused save must leave
        // every store untouched.
        assertEquals("Ann Lee", IxsanexCache.getInstance().getIxsanexUser().getUserName());
        assertEquals("Ann Lee", storedAccount().getAsJsonObject("appUser").get("userName").getAsString());
    }

    /** Job: photo -> Choose photo -> a gallery picture -> crop screen -> Crop: the photo is sent. */
    @Test
    public void galleryPhotoIsCroppedAndSent() throws Exception {
        // Storage permission is granted up front, so the test has no permission prompt to answer
        // between the tap and the gallery.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileFragment profile = openAccount();
        profile.getView().findViewById(R.id.imgUserProfilePicture).performClick();
        ShadowLooper.idleMainLooper();
        // The photo choice dialog is found by its LOG_TAG; a different tag would make this lookup
        // return null.
        DialogFragment choice = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DialogProfileFullScreenSettingsFragment.LOG_TAG);
        ArrayList<View> buttons = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, and
        // the first match is tapped.
        choice.getDialog().getWindow().getDecorView().findViewsWithText(buttons,
                application.getString(R.string.profile_choose_photo_button), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        ShadowLooper.idleMainLooper();

        // the gallery gives back a picture
        File picture = new File(application.getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The 800x600 picture is written before the gallery result arrives, so the page finds
            // a real file behind the URI it is given.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        // The gallery intent the page started is answered with RESULT_OK and a file URI, as a
        // gallery app would return it.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();

        // the crop screen opens on it and shows it
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // The crop intent the page built is run as a real UCropActivity; the wait below proves the
        // crop screen loaded the chosen picture.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        UCropView cropView = cropScreen.findViewById(com.yalantis.ucrop.R.id.ucrop);
        waitFor(() -> cropView.getCropImageView().getDrawable() != null);
        // Crop: Robolectric's stand-in graphics do not do uCrop's matrix sums, so the cropped file
        // and the result come as the crop screen gives them on a phone
        Uri output = UCrop.getOutput(crop);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries EXTRA_OUTPUT_URI, the same extra UCrop uses when the crop screen
        // finishes.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // The upload is done once the backend's stored account gains a profilePicture field.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedAccount().getAsJsonObject("appUser").has("profilePicture");
            }
        });
        assertNotNull(shown(ProfileSetPhotoFragment.class));
        // The cache must hold exactly the picture reference the backend stored, not a local path.
        assertEquals(IxsanexCache.getInstance().getIxsanexUser().getProfilePicture(),
                storedAccount().getAsJsonObject("appUser").get("profilePicture").getAsString());
    }

    /**
     * Job: Height -> the wheel scrolled past its top end (a tall screen pads the wheel with rows
     * beyond 220 cm) -> Save: the height kept and sent is the 220 cm the page shows.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void heightWheelScrolledPastItsEndSavesTheShownHeight() throws Exception {
        ProfileFragment profile = openAccount();
        tapRow(profile, 0, 4);
        ProfileHeightFragment page = shown(ProfileHeightFragment.class);
        ShadowLooper.idleMainLooper();
        ((RecyclerView) page.getView().findViewById(R.id.heightList)).scrollBy(0, -100000);
        ShadowLooper.idleMainLooper();
        // The label must clamp to 220 even though the wheel stopped on a padding row beyond the
        // last real height.
        assertEquals("220", text(page.getView(), R.id.lblSelectedHeight));
        page.getView().findViewById(R.id.btnSave).performClick();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(ProfileHeightFragment.class) == null;
            }
        });
        // The kept height and the height sent are both compared with the 220 shown, so neither may
        // take a padding row's value.
        assertEquals(220, IxsanexCache.getInstance().getIxsanexUser().getHeight().intValue());
        assertEquals(220, storedAccount().getAsJsonObject("appUser").get("currentHeight").getAsInt());
    }

    /** Taps Log out on the account page and confirms. */
    private void logOut(ProfileFragment profile) {
        profile.getView().findViewById(R.id.lblLogOut).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DialogDeleteFullScreenConfirmationFragment.LOG_TAG);
        // The confirm button's id is the one this shared confirmation dialog uses for every
        // confirmation.
        confirm.getDialog().findViewById(R.id.btnConfirmationDeleteAlarm).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Job: Log out -> confirm: the backend ends the session and the guest home opens. */
    @Test
    public void logOutEndsTheSessionAndOpensTheGuestHome() throws Exception {
        ProfileFragment profile = openAccount();
        // The token is read before logging out, because the cache is emptied afterwards and the
        // backend check needs the old key.
        final String session = IxsanexCache.getInstance().getSessionToken();
        logOut(profile);
        // The activity finishes only once the log-out path has run, so this wait gates every check
        // below.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeGuestActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(TextUtils.isEmpty(IxsanexCache.getInstance().getSessionToken()));
        assertEquals(0, IxsanexPreferenceManager.getInstance().getLoggedInState());
        // The backend's sessions map must no longer hold the old token as a key.
        assertFalse(JsonParser.parseString(backend.storeJson()).getAsJsonObject().getAsJsonObject("sessions").has(session));
    }

    /**
     * Rule: the Log out confirmation still open when the screen is turned closes on Cancel, and
     * the member stays logged in.
     */
    @Test
    public void logOutConfirmationRecreatedByTheSystemClosesOnCancel() throws Exception {
        IxsanexCache.getInstance().setAppResume(false);
        ActivityController<HomeMemberActivity> home = Robolectric.buildActivity(HomeMemberActivity.class).setup();
        activity = home.get();
        activity.findViewById(R.id.lblMenuAccount).performClick();
        ShadowLooper.idleMainLooper();
        shown(ProfileFragment.class).getView().findViewById(R.id.lblLogOut).performClick();
        ShadowLooper.idleMainLooper();

        // recreate rebuilds the activity as the system does on rotation; the dialog is found again
        // through the new activity's fragment manager, because the old one is destroyed.
        activity = home.recreate().get();
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DialogDeleteFullScreenConfirmationFragment.LOG_TAG);
        // btnCloseBtn is the dialog's cancel; on the restored dialog it must still close it.
        confirm.getDialog().findViewById(R.id.btnCloseBtn).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DialogDeleteFullScreenConfirmationFragment.LOG_TAG));
        assertFalse(activity.isFinishing());
        // The logged-in state is still 1; the log-out test expects 0 after a completed log-out.
        assertEquals(1, IxsanexPreferenceManager.getInstance().getLoggedInState());
    }

    /** Rule: while heart-rate data waits to be synced, logging out is refused. */
    @Test
    public void logOutWaitsForUnsyncedHeartRates() throws Exception {
        HeartRateData rate = new HeartRateData();
        rate.setDate("2025-03-15 10:00:00");
        rate.setHeartRate(72);
        // One heart-rate reading is stored and left unsynced, which is what makes the log-out
        // check refuse.
        new HeartRateDAO().insertMultipleHeartRateData(new ArrayList<>(Arrays.asList(rate)), false);
        ProfileFragment profile = openAccount();
        logOut(profile);

        // The block dialog appears instead of the confirmation path running to the end.
        assertEquals(application.getString(R.string.block_logout_title), dialogTitle());
        assertFalse(activity.isFinishing());
        // The session token still being present shows no log-out request ended the session.
        assertNotNull(IxsanexCache.getInstance().getSessionToken());
    }

    /**
     * Job: Account menu of a member who had a Spur -> HR max: the value set most recently up to
     * today, also when the history holds one dated tomorrow (set where the day had begun) and it
     * is read first; a history that holds none shows her age's default.
     */
    @Test
    public void maxHeartRateRowShowsTheValueInEffectToday() throws Exception {
        IxsanexUser member = IxsanexCache.getInstance().getIxsanexUser();
        member.setHadSpur(true);
        // Tomorrow is taken from the device clock, so the entry is always in the future whenever
        // the test runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // A LinkedHashMap keeps insertion order, so the future entry is read first, which is the
        // case the page must skip.
        HashMap<String, Integer> history = new LinkedHashMap<>();
        // The key uses the same date-time pattern as the fixed entry, with Locale.US so the digits
        // are always ASCII.
        history.put(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(tomorrow.getTime()), 168);
        history.put("2024-01-10T08:00:00", 175);
        member.setMaxHR(history);
        ExpandableListView list = openAccount().getView().findViewById(R.id.expandableProfileListView);
        ProfileChildItem hrMax = (ProfileChildItem) list.getExpandableListAdapter().getChild(0, ProfileFragment.ProfileType.HR_MAX.ordinal());
        // 175 is expected: it is the latest value dated up to today, while the later entry, 168,
        // is not yet in effect.
        assertEquals("175 " + application.getString(R.string.bpm), hrMax.getContent());

        member.setMaxHR(new HashMap<String, Integer>());
        list = openAccount().getView().findViewById(R.id.expandableProfileListView);
        hrMax = (ProfileChildItem) list.getExpandableListAdapter().getChild(0, ProfileFragment.ProfileType.HR_MAX.ordinal());
        // With an empty history the row falls back to getDefaultMaxHR, the value for the member's
        // age.
        assertEquals(member.getDefaultMaxHR() + " " + application.getString(R.string.bpm), hrMax.getContent());
    }
}
