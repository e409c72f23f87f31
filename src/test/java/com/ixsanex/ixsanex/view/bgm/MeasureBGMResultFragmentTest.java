package com.ixsanex.ixsanex.view.bgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.history.HistoryTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import ixsanex.app.base.dao.IxsanexResourceDAO;
import ixsanex.app.base.model.IxsanexResourceData;
import ixsanex.app.base.model.enummodel.BgmStatus;
import ixsanex.app.base.model.tracker.BGMData;

/**
 * The blood-glucose result page as a Glo member's dashboard opens it on the last reading: the
 * level, fasting or not, when it was taken and the advice for it (from the resources the backend
 * gave at login), with buttons to the glucose history and to measure again.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureBGMResultFragmentTest extends HistoryTestBase {

    @Test
    public void lastReadingWithItsAdviceAndTheWayToTheHistory() {
        login(GLO);
        IxsanexResourceData advice = new IxsanexResourceData();
        advice.setMainCategory("glo");
        advice.setSubCategory("fasting");
        advice.setResID("high");
        advice.setLocale("en");
        advice.setValue(Arrays.asList("Your fasting glucose is high: see your doctor."));
        new IxsanexResourceDAO().insertMultipleResourceData(new ArrayList<>(Arrays.asList(advice)));
        startHome();
        BGMData reading = new BGMData();
        reading.setStartDate("2024-03-13T07:05:00+0000");
        reading.setEndDate("2024-03-13T07:09:00+0000");
        reading.setFasting(true);
        reading.setBgmStatus(BgmStatus.HIGH);
        reading.setDuration(240);
        Bundle args = new Bundle();
        args.putParcelable(MeasureBGMResultFragment.TAG_BGM_DATA, reading);
        args.putBoolean(MeasureBGMResultFragment.TAG_FROM_DASHBOARD, true);

        View page = open(new MeasureBGMResultFragment(), MeasureBGMResultFragment.TAG_LOG, args).getView();

        assertEquals("High", text(page, R.id.lblTitle));
        assertEquals("Fasting", text(page, R.id.lblStatus));
        assertEquals("13 Mar 2024, 07:05AM", text(page, R.id.lblBgmDate));
        assertEquals("Your fasting glucose is high: see your doctor.", text(page, R.id.bgmDescription));
        assertEquals("History", text(page, R.id.leftButtonBottom));
        assertEquals("Measure again", text(page, R.id.rightButtonBottom));

        page.findViewById(R.id.leftButtonBottom).performClick();
        waitFor(() -> historyPage() != null);
        assertTrue(String.valueOf(historyPage()), historyPage() instanceof HistoryBGMFragment);
    }
}
