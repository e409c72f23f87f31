package com.ixsanex.ixsanex.view.weight;

import android.os.Bundle;
import android.view.View;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.WeighTrendMenu;
import com.ixsanex.ixsanex.view.history.HistoryTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.scale.WeightData;

@RunWith(RobolectricTestRunner.class)
public class WeighTrendFragmentTest extends HistoryTestBase {

    @Test
    public void explore() {
        login(GLO, SCALE);
        List<WeightData> list = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            WeightData w = new WeightData();
            w.setUserID(1001);
            w.setDate(String.format("2024-03-%02dT07:30:00", 1 + i));
            w.setWeight(72f - i * 0.2f);
            w.setWeightUnit("kg");
            w.setBodyFat(25f - i);
            w.setProductCode(SCALE);
            list.add(w);
        }
        new WeightDAO().insertMultipleWeightData(list, true);
        startHome();
        Bundle b = new Bundle();
        b.putInt("TREND_TYPE_KEY", WeighTrendMenu.Weight.ordinal());
        b.putString("TREND_QUERY_DATE_KEY", "2024-03-13");
        b.putBoolean("FROM_DASHBOARD", false);
        WeighTrendFragment page = open(new WeighTrendFragment(), WeighTrendFragment.LOG_TAG, b);
        waitFor(() -> true);
        for (int i = 0; i < 30; i++) { idle(); try { Thread.sleep(100);} catch (Exception e) {} }
        System.out.println("T1 " + texts(page.getView()));
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog(); System.out.println("DLG " + d + (d == null ? "" : texts(d.getWindow().getDecorView()).toString()));
    }
}
