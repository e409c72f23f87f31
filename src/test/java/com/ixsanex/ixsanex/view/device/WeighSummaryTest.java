/*
 * Checks the weigh-in summary page of a scale profile, once after a full weigh-in on a simulated
 * scale and once from a reading already stored in the database. The first test goes through the
 * home screen and the circle page in weigh-in mode, waits for the summary fragment the weigh-in
 * adds, and reads its labels. The second test stores a kilogram reading, sets the member's unit to
 * pounds, and adds the summary fragment directly with the arguments it reads. Both tests find the
 * summary by WeighSummaryFragment.LOG_TAG and read its text views through text.
 */
package com.ixsanex.ixsanex.view.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.general.GeneralCircleFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import ixsanex.app.base.Bluetooth.FakeScale;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.IxsanexDeviceBuilder;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.user.ManualUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The weigh-in summary of a scale profile: the newest reading the weigh-in took from the scale
 * (the stand-in FakeScale) and stored for that profile, in the member's weight unit.
 */
@RunWith(RobolectricTestRunner.class)
public class WeighSummaryTest extends DeviceTestBase {

    /**
     * One account shared by storeReading, ben and openSummary, so the stored reading and the
     * opened summary point at the same profile.
     */
    private static final String ACCOUNT = "0000A1B2";

    @Test
    public void aWeighInOnTheScaleShowsInTheSummary() throws Exception {
        // The account that scaleOnBackend returns, not ACCOUNT, keys the profile, the simulated
        // scale and the circle arguments below, so all three must agree.
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SCALE);
        final String account = scaleOnBackend(ben(ACCOUNT));
        final ManualUser ben = ben(account);
        ben.setWeight(74.0f);
        // The scale's id, MAC (the same address with its colons removed) and password come from
        // FakeScale, so the app's scale entry and the simulated device line up; the profile is the
        // only entry in its user list.
        SenseScale scale = (SenseScale) new IxsanexDeviceBuilder().productCode("AW-S100").id(FakeScale.ADDRESS)
                .macAddress(FakeScale.ADDRESS.replace(":", "")).password(FakeScale.PASSWORD)
                .name(application.getString(R.string.ixsanex_sense))
                .usersList(new ArrayList<User>(Collections.singletonList(ben))).createDevice();
        // The member's devices are replaced by this one scale, and the cache is updated before the
        // home starts, so the home reads this state.
        user.setIxsanexDevices(new ArrayList<IxsanexDevice>(Collections.singletonList(scale)));
        user.setHadScale(true);
        IxsanexCache.getInstance().setIxsanexUser(user);
        // Ben stands on the scale, which knows his profile from pairing
        FakeScale fake = new FakeScale(application, account, 3, 1, 85, 175);
        // The weight, fat, water and bone values asserted below come from this reading, and so
        // does its date.
        fake.setReading(72.5f, 22.5f, 55.1f, 38.2f, 3.1f, 2024, 3, 5, 8, 15);

        // Devices, Users, Ben's weigh button
        final HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        // The circle page gets the same arguments the weigh button passes: no scan of all
        // profiles, the profile's account, and the WEIGH_IN mode as an ordinal.
        Bundle args = new Bundle();
        args.putBoolean("SCAN_ALL", false);
        args.putString("ACCOUNTID", account);
        args.putInt("TAG_CIRCLE_TYPE", GeneralCircleFragment.GeneralCircleType.WEIGH_IN.ordinal());
        ViewUtils.addFragment(home, R.id.frame_home_member_content_full, new GeneralCircleFragment(), GeneralCircleFragment.TAG_LOG, false, args);
        // The weigh-in completes off the direct call chain, so the test polls until the summary
        // fragment exists, then idles the main looper so its views are bound.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getSupportFragmentManager().findFragmentByTag(WeighSummaryFragment.LOG_TAG) != null;
            }
        });
        ShadowLooper.idleMainLooper();

        View summary = home.getSupportFragmentManager().findFragmentByTag(WeighSummaryFragment.LOG_TAG).getView();
        assertEquals("72.5", text(summary, R.id.lblItemValue));
        assertEquals(application.getString(R.string.kg), text(summary, R.id.lblGoal));
        // BMI from Ben's height
        assertEquals("23.7", text(summary, R.id.bmi_value));
        assertEquals("Ben", text(summary, R.id.lblUserName));
        // The profile's user number 3 appears with a "P" prefix.
        assertEquals("P3", text(summary, R.id.lblUserNumber));
        assertEquals("22.5%", text(summary.findViewById(R.id.viewBodyFat), R.id.textViewValue));
        assertEquals("55.1%", text(summary.findViewById(R.id.viewBodyWater), R.id.textViewValue));
        assertEquals("3.1" + application.getString(R.string.kg), text(summary.findViewById(R.id.viewBoneMass), R.id.textViewValue));
        // The assertion checks containment rather than equality, because the label can hold more
        // than the day, and the actual text serves as the failure message.
        assertTrue(text(summary, R.id.textViewDate), text(summary, R.id.textViewDate).contains("05 Mar 2024"));
    }

    @Test
    public void aMemberWhoWeighsInPoundsSeesPounds() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SCALE);
        // The member's unit is changed while the stored reading stays in kilograms, so the summary
        // must convert it.
        user.setWeightUnit("lbs");
        IxsanexCache.getInstance().setIxsanexUser(user);
        storeReading("2024-03-05T08:15:00+0000", 72.5f);

        View summary = openSummary();

        // 72.5 kg × 2.20462 ≈ 159.83 lb, shown as "159.8"; bone mass 3.1 × 2.20462 ≈ 6.83, shown
        // as "6.8".
        assertEquals("159.8", text(summary, R.id.lblItemValue));
        assertEquals(application.getString(R.string.lb), text(summary, R.id.lblGoal));
        assertEquals("6.8" + application.getString(R.string.lb), text(summary.findViewById(R.id.viewBoneMass), R.id.textViewValue));
    }

    /** A reading as the weigh-in stores it for a scale profile. */
    private static void storeReading(String date, float weight) {
        // The reading is keyed by ACCOUNT and the scale's product code, holds kilogram values and
        // is marked unsynched, matching what the summary looks up for that profile.
        WeightData w = new WeightData();
        w.setAccountID(ACCOUNT);
        w.setDate(date);
        w.setWeight(weight);
        w.setWeightUnit("kg");
        w.setDisplayUnit("kg");
        w.setProductCode("AW-S100");
        w.setBodyFat(22.5f);
        w.setBodyWater(55.1f);
        w.setMuscleMass(38.2f);
        w.setBoneMass(3.1f);
        w.setMetabolism(weight / (1.65f * 1.65f));
        w.setSynched(0);
        new WeightDAO().insertMultipleWeightDataWithNoID(Collections.singletonList(w));
    }

    /** A scale profile without an account of its own. */
    private static ManualUser ben(String account) {
        // The profile's user number (3) gives the "P3" label, and its height (175) is what the BMI
        // is based on.
        ManualUser ben = new ManualUser();
        ben.setAccountID(account);
        ben.setUserName("Ben");
        ben.setUserNo(3);
        ben.setGender("M");
        ben.setActivityLevel(1);
        ben.setHeight(175);
        // older than the scale counts (85), whatever today's date
        ben.setBirthDate("1900-01-01");
        return ben;
    }

    /**
     * Adds the summary directly with the account, the profile as a parcelable and the
     * not-from-initial flag, skipping the weigh-in, then idles so the stored reading is shown
     * before the view is returned.
     */
    private View openSummary() {
        ManualUser ben = ben(ACCOUNT);
        Bundle args = new Bundle();
        args.putString(WeighSummaryFragment.TAG_ACCOUNT_ID, ACCOUNT);
        args.putParcelable(WeighSummaryFragment.TAG_SENSE_USER, ben);
        args.putBoolean(WeighSummaryFragment.TAG_FROM_INITIAL, false);

        HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        ViewUtils.addFragment(home, R.id.frame_home_member_content_full, new WeighSummaryFragment(), WeighSummaryFragment.LOG_TAG, args);
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentByTag(WeighSummaryFragment.LOG_TAG).getView();
    }

    /**
     * Throws if the id is missing under root or is not a TextView, which makes a layout change
     * fail loudly.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
