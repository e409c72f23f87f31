/*
 * Tests the add-weight page. The weight is picked on a scrolling ruler and the day on a separate
 * date page, and Save uploads the entry and stores it in the weight history. addWeight drives that
 * whole flow and returns the weight the page showed. storedEntry reads the single row from the
 * weight table, and sentEntry reads the single record the backend kept. The pound test changes the
 * member's weight unit first. The refusal test seeds a day's aggregate weight and ends the session
 * on the backend before saving.
 */
package com.ixsanex.ixsanex.view.account.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.AccountTestBase;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileAddWeightFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileSetWeightDateFragment;

import ixsanex.app.base.dao.AggPhysicalHistoryDAO;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.scale.AggPhysicalHistory;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.user.IxsanexUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** Adding a weight entry for a past day (the history page's add-weight button opens the page). */
@RunWith(RobolectricTestRunner.class)
public class ProfileAddWeightFragmentTest extends AccountTestBase {

    /**
     * Last year, so the picked day is in the past whatever the current date is; it also builds the
     * expected date texts.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR) - 1;

    /**
     * Opens the page, turns the weight ruler 25 marks up, picks 15 March of last year and saves;
     * returns the weight the page showed.
     */
    private String addWeight() throws Exception {
        openAccount();
        // as HistoryFitnessFragment's add-weight button does
        ViewUtils.addFragment(activity, R.id.fragment_root_content, new ProfileAddWeightFragment(), ProfileAddWeightFragment.LOG_TAG, false, null);
        // Gives the page half a second of main-looper time to attach and lay out its ruler before
        // its children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ProfileAddWeightFragment page = shown(ProfileAddWeightFragment.class);
        RecyclerView ruler = page.getView().findViewById(R.id.heightList);
        // Scrolls by 25 widths of the first mark, moving the selection 25 marks; the first test
        // expects this to show 62.5.
        ruler.scrollBy(ruler.getChildAt(0).getWidth() * 25, 0);
        // Runs the work the scroll posted before the selected weight label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Captured before Save, since the page is gone afterwards.
        String shown = text(page.getView(), R.id.lblSelectedWeight);

        // Tapping the date opens the date page; its pickers are then set to year, month 3 and day
        // 15, which the page shows as 15 Mar.
        page.getView().findViewById(R.id.lblDateContent).performClick();
        ShadowLooper.idleMainLooper();
        ProfileSetWeightDateFragment datePage = shown(ProfileSetWeightDateFragment.class);
        ((NumberPicker) datePage.getView().findViewById(R.id.numberPickerYear)).setValue(year);
        ((NumberPicker) datePage.getView().findViewById(R.id.numberPickerMonth)).setValue(3);
        ((NumberPicker) datePage.getView().findViewById(R.id.numberPickerDay)).setValue(15);
        datePage.getView().findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("15 Mar " + year, text(page.getView(), R.id.lblDateContent));

        page.getView().findViewById(R.id.btnSave).performClick();
        // Save uploads first, so the test polls until the page closes.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(ProfileAddWeightFragment.class) == null;
            }
        });
        return shown;
    }

    private WeightData storedEntry() {
        // Reads all weight rows of the current member; exactly one must exist, dated at midnight
        // of the picked day.
        List<WeightData> history = new WeightDAO().getAllWeightHistoryData(IxsanexCache.getInstance().getIxsanexUser().getUserID());
        assertEquals(1, history.size());
        WeightData entry = history.get(0);
        assertTrue(entry.getDate(), entry.getDate().startsWith(year + "-03-15T00:00:00"));
        return entry;
    }

    private JsonObject sentEntry() {
        // The backend keeps physical history records in an object keyed per record; exactly one
        // must exist, and its only value is returned.
        JsonObject sent = storedAccount().getAsJsonObject("records").getAsJsonObject("physicalHistories");
        assertEquals(1, sent.size());
        return sent.entrySet().iterator().next().getValue().getAsJsonObject();
    }

    /** Job: add weight -> ruler -> 15 Mar last year -> Save: sent, then kept in the weight history. */
    @Test
    public void weightForAPastDayIsSentAndStored() throws Exception {
        assertEquals("62.5", addWeight());

        WeightData entry = storedEntry();
        assertEquals(62.5f, entry.getWeight(), 0.001f);
        // The synched flag of 1 marks the stored row as uploaded.
        assertEquals(1, (int) entry.getSynched());
        JsonObject sent = sentEntry();
        assertEquals(62.5f, sent.get("weight").getAsFloat(), 0.001f);
        assertTrue(sent.get("date").getAsString().startsWith(year + "-03-15"));
        // only an entry for today changes the member's current weight
        assertEquals(60f, IxsanexCache.getInstance().getIxsanexUser().getWeight(), 0.001f);
    }

    /** Rule: a member who weighs in lb enters lb; the entry is kept in kg, shown in lb. */
    @Test
    public void weightInPoundsIsKeptInKilograms() throws Exception {
        IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();
        user.setWeightUnit("lbs");
        IxsanexCache.getInstance().setIxsanexUser(user);
        // For this member the ruler label shows pounds, so its text is parsed as the pound value
        // entered.
        float pounds = Float.parseFloat(addWeight());

        WeightData entry = storedEntry();
        // convertLbToKg of the shown pounds is what both the stored row and the backend record
        // must hold, within 0.01 kg.
        assertEquals(GeneralUtil.convertLbToKg(pounds), entry.getWeight(), 0.01f);
        // The row keeps kg as its unit and lbs only as the unit to display it in.
        assertEquals("kg", entry.getWeightUnit());
        assertEquals("lbs", entry.getDisplayUnit());
        assertEquals(GeneralUtil.convertLbToKg(pounds), sentEntry().get("weight").getAsFloat(), 0.01f);
    }

    /** Rule: when the upload is refused (the session ended), the day's earlier weight stays. */
    @Test
    public void refusedUploadKeepsTheDaysEarlierWeight() throws Exception {
        // Today's key in yyyy-MM-dd form, the same form used by the aggregate lookup at the end.
        String today = GeneralUtil.getDateFromMillis(System.currentTimeMillis(), "yyyy-MM-dd");
        AggPhysicalHistory day = new AggPhysicalHistory();
        day.setDate(today);
        day.setTimeUnit(TimeUnit.Day);
        day.setWeight(61f);
        day.setWeightUnit("kg");
        // Seeds today's day aggregate with 61 kg, so any overwrite by the refused save would be
        // visible.
        new AggPhysicalHistoryDAO().processConflictingAggPhysicalData(Arrays.asList(day), 1);
        openAccount();
        ViewUtils.addFragment(activity, R.id.fragment_root_content, new ProfileAddWeightFragment(), ProfileAddWeightFragment.LOG_TAG, false, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the member signed out on another phone
        JsonObject signOff = new JsonObject();
        signOff.addProperty("action", "signOff");
        signOff.addProperty("sessionToken", IxsanexCache.getInstance().getSessionToken());
        // Ending the session on the backend makes the page's next upload get refused.
        post(signOff);

        // The ruler is not moved, so the page saves whatever weight it shows by default.
        shown(ProfileAddWeightFragment.class).getView().findViewById(R.id.btnSave).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the session-expired dialog shows, which marks the refused upload as
                // finished.
                return application.getString(R.string.dialog_session_expired_title).equals(dialogTitle());
            }
        });
        // Today's aggregate still holds the seeded 61 kg, so the refused save did not overwrite
        // it.
        assertEquals(61f, new AggPhysicalHistoryDAO().getAggPhysicalHistoryDataByDate(TimeUnit.Day, today).getWeight(), 0.001f);
    }
}
