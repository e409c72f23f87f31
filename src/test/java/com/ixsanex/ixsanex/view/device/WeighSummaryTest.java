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
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.user.ManualUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/**
 * The weigh-in summary of a scale profile: the newest reading the weigh-in stored for that
 * profile, in the member's weight unit.
 */
@RunWith(RobolectricTestRunner.class)
public class WeighSummaryTest extends DeviceTestBase {

    private static final String ACCOUNT = "0000A1B2";

    @Test
    public void showsTheNewestScaleReading() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SCALE);
        storeReading("2024-03-04T07:00:00+0000", 74.0f);
        storeReading("2024-03-05T08:15:00+0000", 72.5f);

        View summary = openSummary();

        assertEquals("72.5", text(summary, R.id.lblItemValue));
        assertEquals(application.getString(R.string.kg), text(summary, R.id.lblGoal));
        assertEquals("26.6", text(summary, R.id.bmi_value));
        assertEquals("Ben", text(summary, R.id.lblUserName));
        assertEquals("P3", text(summary, R.id.lblUserNumber));
        assertEquals("22.5%", text(summary.findViewById(R.id.viewBodyFat), R.id.textViewValue));
        assertEquals("3.1" + application.getString(R.string.kg), text(summary.findViewById(R.id.viewBoneMass), R.id.textViewValue));
        assertTrue(text(summary, R.id.textViewDate), text(summary, R.id.textViewDate).contains("05 Mar 2024"));
    }

    @Test
    public void aMemberWhoWeighsInPoundsSeesPounds() throws Exception {
        logIn("amy@home.example", Config.SELECTED_DEVICE_TYPE.SCALE);
        user.setWeightUnit("lbs");
        IxsanexCache.getInstance().setIxsanexUser(user);
        storeReading("2024-03-05T08:15:00+0000", 72.5f);

        View summary = openSummary();

        assertEquals("159.8", text(summary, R.id.lblItemValue));
        assertEquals(application.getString(R.string.lb), text(summary, R.id.lblGoal));
        assertEquals("6.8" + application.getString(R.string.lb), text(summary.findViewById(R.id.viewBoneMass), R.id.textViewValue));
    }

    /** A reading as the weigh-in stores it for a scale profile. */
    private static void storeReading(String date, float weight) {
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

    private View openSummary() {
        ManualUser ben = new ManualUser();
        ben.setAccountID(ACCOUNT);
        ben.setUserName("Ben");
        ben.setUserNo(3);
        Bundle args = new Bundle();
        args.putString(WeighSummaryFragment.TAG_ACCOUNT_ID, ACCOUNT);
        args.putParcelable(WeighSummaryFragment.TAG_SENSE_USER, ben);
        args.putBoolean(WeighSummaryFragment.TAG_FROM_INITIAL, false);

        HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        ViewUtils.addFragment(home, R.id.frame_home_member_content_full, new WeighSummaryFragment(), WeighSummaryFragment.LOG_TAG, args);
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentByTag(WeighSummaryFragment.LOG_TAG).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
