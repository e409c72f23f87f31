/*
 * Loads non-fasting glucose readings from the database by start date and turns them into chart
 * points for two series, split on the "2hrs_after_meal" flag in each reading's additional data.
 * The expected order is getNonFastingBGMData first, then passing its list to
 * createEntriesNonFasting2H for readings flagged true or to createEntriesNonFastingNon2H for
 * readings flagged false. Each point's x value is the time of day in decimal hours and its y value
 * is a fixed level chosen by the reading's status, so the chart shows when readings were taken
 * rather than their measured values.
 */
package com.ixsanex.ixsanex.view.bgm;

import ixsanex.app.base.dao.BGMDataDAO;
import ixsanex.app.base.model.tracker.BGMData;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BgmNonFastingController extends BGMDataController {

    public BGMDataDAO bgmDataDAO;

    public BgmNonFastingController(FragmentActivity activity) {
        // Sets the activity field inherited from BGMDataController.
        this.activity = activity;
        bgmDataDAO = new BGMDataDAO();
    }

    //get non-fasting data from db
    public List<BGMData> getNonFastingBGMData(String startDate){

        List<BGMData> nonFastingBgmData = bgmDataDAO.getNonFastingBGMDatabyStartdate(startDate);

        // String.valueOf prints a null result as "null", so the log line still works if the DAO
        // returns null.
        String strValue = String.valueOf(nonFastingBgmData);

        Logger.info(BGMDataController.class, "List of non-fasting data: " + strValue);

        return nonFastingBgmData;
    }

    //create entry for non-fasting-2h normal and high
    public List<Entry> createEntriesNonFasting2H(List<BGMData> bgmDataList){
        // Null or empty input falls through to return this empty list.
        List<Entry> entries = new ArrayList<>();

        Entry reading;
        Float time;
        String date;

        //non-fasting data list
        if(bgmDataList != null){

            if(bgmDataList.size() > 0 ){
                int size = bgmDataList.size();
                Logger.debug(BGMDataController.class, "size : "+ size);

                for(int i = 0;  i < bgmDataList.size(); i++){

                    date = bgmDataList.get(i).getStartDate();
                    Logger.debug(BGMDataController.class, "#BGM Date :"+ date );

                    // A reading with no additional data or no "2hrs_after_meal" key matches
                    // neither true nor false.
                    Boolean fastingHourly = bgmDataList.get(i).getAdditionalData() != null && Boolean.TRUE.equals(bgmDataList.get(i).getAdditionalData().get("2hrs_after_meal"));


                    // Only readings flagged exactly true are plotted here;
                    // createEntriesNonFastingNon2H takes the ones flagged false, so a reading with
                    // the flag missing appears in neither series.
                    if(bgmDataList.get(i).getAdditionalData() != null && Boolean.TRUE.equals(bgmDataList.get(i).getAdditionalData().get("2hrs_after_meal"))) {
                        // Keeps the first 19 characters, the yyyy-MM-ddTHH:mm:ss part, dropping
                        // anything after it; a shorter start date throws
                        // StringIndexOutOfBoundsException.
                        String startDate = bgmDataList.get(i).getStartDate().substring(0,19);
                        String s = GeneralUtil.convertDateFormat(startDate, "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", Locale.ENGLISH);

                        // The HH:mm result is split at fixed offsets: "14:30" gives hour "14" and
                        // minutes "30", so time becomes 14 + 30/60 = 14.5.
                        String sHour = s.substring(0, 2);
                        String sMin = s.substring(3);
                        Float fromHour = Float.valueOf(sHour);
                        Float fromMin = Float.parseFloat(sMin) / 60;
                        time = fromHour + fromMin;

                        //Add status normal and high
                        if (bgmDataList.get(i).getBgmStatus().ordinal() == 0) {
                            reading = new Entry(time, 5.0F);
                            entries.add(reading);
                        } else {

                            reading = new Entry(time, 10.0F);
                            entries.add(reading);
                        }
                    }

                }
            }
        }

        return entries;
    }

    //create entry for non-fasting-exceeding-2h normal and high
    public List<Entry> createEntriesNonFastingNon2H(List<BGMData> bgmDataList){
        List<Entry> entries = new ArrayList<>();

        Entry reading;
        Float time;
        String date;

        //non-fasting data list
        if(bgmDataList != null){

            if(bgmDataList.size() > 0 ){
                int size = bgmDataList.size();
                Logger.debug(BGMDataController.class, "size : "+ size);

                for(int i = 0;  i < bgmDataList.size(); i++){

                    date = bgmDataList.get(i).getStartDate();
                    Logger.debug(BGMDataController.class, "#BGM Date :"+ date );

                    Boolean nonFasting = bgmDataList.get(i).getAdditionalData() != null && Boolean.TRUE.equals(bgmDataList.get(i).getAdditionalData().get("2hrs_after_meal"));


                    // Mirrors the 2h method but selects readings whose flag is exactly false; time
                    // and level are derived the same way.
                    if(bgmDataList.get(i).getAdditionalData() != null && Boolean.FALSE.equals(bgmDataList.get(i).getAdditionalData().get("2hrs_after_meal"))) {
                        String startDate = bgmDataList.get(i).getStartDate().substring(0,19);
                        String s = GeneralUtil.convertDateFormat(startDate, "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", Locale.ENGLISH);

                        String sHour = s.substring(0, 2);
                        String sMin = s.substring(3);
                        Float fromHour = Float.valueOf(sHour);
                        Float fromMin = Float.parseFloat(sMin) / 60;
                        time = fromHour + fromMin;

                        //Add status normal and high
                        if (bgmDataList.get(i).getBgmStatus().ordinal() == 0) {
                            reading = new Entry(time, 5.0F);
                            entries.add(reading);
                        } else {

                            reading = new Entry(time, 10.0F);
                            entries.add(reading);
                        }
                    }

                }
            }

        }

        return entries;
    }

}
