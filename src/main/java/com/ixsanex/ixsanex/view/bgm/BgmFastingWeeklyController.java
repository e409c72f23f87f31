/*
 * Loads one week of fasting blood-glucose readings and turns them into chart points and summary
 * counts. getCurrentWeekBgmFastingData gets the week's first day from the inherited
 * getWeekStartCalender, spans seven days and queries the DAO. The list it returns can then go to
 * the two createEntries methods, which place one point per reading at a fixed height chosen by
 * status. It can also go to countReadings, which tallies the statuses. The activity is stored in
 * the inherited field, and one DAO is created per controller and reused for every query.
 */
package com.ixsanex.ixsanex.view.bgm;

import ixsanex.app.base.dao.BGMDataDAO;
import ixsanex.app.base.model.tracker.BGMData;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BgmFastingWeeklyController extends BGMDataController {

    public BGMDataDAO bgmDataDAO;

    public BgmFastingWeeklyController(FragmentActivity activity) {
        this.activity = activity;
        bgmDataDAO = new BGMDataDAO();
    }

    public List<BGMData> getCurrentWeekBgmFastingData(String bgmType) {

        /* find start and end of the week */
        Calendar calendar = getWeekStartCalender(bgmType);
        // The start is formatted before the calendar is moved, because the same Calendar instance
        // is advanced below to produce the end.
        Logger.info(BgmFastingWeeklyController.class, "get start of week: " + calendar.getTime());
        String weekStart = GeneralUtil.getFormattedDate(calendar.getTime(), "yyyy-MM-dd");
        // Adding six days makes the range cover seven days with both ends included. Both ends
        // reach the DAO as yyyy-MM-dd strings.
        calendar.add(Calendar.DATE, 6);
        String weekEnd = GeneralUtil.getFormattedDate(calendar.getTime(), "yyyy-MM-dd");
        Logger.info(BgmFastingWeeklyController.class, "get end of week: " + calendar.getTime());

        List<BGMData> bgmDataList = bgmDataDAO.getBGMFastingWeeklyDataByRange(weekStart, weekEnd);
        Logger.info(BgmFastingWeeklyController.class, "data for week: " + bgmDataList);

        return bgmDataList;
    }

    public List<Entry> createEntriesWeeklyNormal(List<BGMData> bgmDataList) {
        List<Entry> entries = new ArrayList<>();

        if (bgmDataList != null && bgmDataList.size() > 0) {

            int length = bgmDataList.size();

            Logger.debug(BgmFastingWeeklyController.class, "size : " + length);
            for (int i = 0; i < bgmDataList.size(); i++) {
                String BGMDate = bgmDataList.get(i).getStartDate();
                int index = getWeekDayOfDate(bgmDataList.get(i).getStartDate());

                Logger.debug(BgmFastingWeeklyController.class, "#BGM Date :" + BGMDate + "," + index);
                // Only readings whose status ordinal is 0 become points here. The x value is
                // getWeekDayOfDate minus one, so a weekday value of 1 lands at x 0. The y value is
                // fixed at 5, so every point in this series sits on one horizontal line.
                if (bgmDataList.get(i).getBgmStatus().ordinal() == 0) {
                    entries.add(new Entry(getWeekDayOfDate(bgmDataList.get(i).getStartDate()) - 1, (float) 5.0));
                }

            }
        }
        return entries;
    }

    public List<Entry> createEntriesWeeklyHigh(List<BGMData> bgmDataList) {
        List<Entry> entries = new ArrayList<>();

        if (bgmDataList != null && bgmDataList.size() > 0) {

            int length = bgmDataList.size();

            Logger.debug(BgmFastingWeeklyController.class, "size : " + length);
            for (int i = 0; i < bgmDataList.size(); i++) {
                String BGMDate = bgmDataList.get(i).getStartDate();
                int index = getWeekDayOfDate(bgmDataList.get(i).getStartDate());

                Logger.debug(BgmFastingWeeklyController.class, "#BGM Date :" + BGMDate + "," + index);
                // Same as the series above but for status ordinal 1. It is drawn at y 10, so it
                // sits above the ordinal 0 series.
                if (bgmDataList.get(i).getBgmStatus().ordinal() == 1) {
                    entries.add(new Entry(getWeekDayOfDate(bgmDataList.get(i).getStartDate()) - 1, (float) 10.0));
                }

            }
        }
        return entries;
    }

    /**
     * Returns an untyped list of four Integers in the order normal count, high count, total and
     * percentage. A null input gives an empty list.
     */
    public List countReadings(List<BGMData> BGMDataList)
    {
        Integer normalCount = 0, highCount = 0, total = 0;
        Float percentage = 0.0f;
        List itemList = new ArrayList();

        if (BGMDataList != null) {
            int index = 0;
            while (index < BGMDataList.size()) {
                // Statuses with any ordinal other than 0 or 1 are skipped and do not count toward
                // the total.
                if(BGMDataList.get(index).getBgmStatus().ordinal() == 0)
                    normalCount = normalCount+1;

                else if(BGMDataList.get(index).getBgmStatus().ordinal() == 1)
                    highCount = highCount+1;

                index++;

            }
            total = normalCount + highCount;
            // The percentage is the share held by the larger group, and a tie goes to normal. For
            // example, 3 normal and 1 high give 3/4*100 = 75. With nothing counted, total is 0 and
            // 0/0 gives NaN, which intValue later turns into 0.
            if(highCount > normalCount)
                percentage = (float)highCount/total*100;

            else
                percentage = (float)normalCount/total*100;

            // Flooring drops the fraction, so 2 of 3 gives 66.66 and stores 66.
            percentage = (float) Math.floor(percentage);

            itemList.add(normalCount);
            itemList.add(highCount);
            itemList.add(total);
            itemList.add((percentage).intValue());

        }
        return itemList;
    }

}
