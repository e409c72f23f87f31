/*
 * Turns stored fasting readings into the month and year views of a screen. createBgmGroupList
 * lines up aggregates against the period's weeks or months and fills gaps with zero totals.
 * createBgmChildMap then fetches the single readings behind each non-empty group, and
 * createEntries turns the same groups into stacked bar chart entries. Week and month ranges for
 * those fetches come from Calendar arithmetic in the private min/max helpers, and aggregates can
 * also be summed into totals and a share. The group list must be built first, since the child map
 * and the chart both read its dates and totals by position.
 */
package com.ixsanex.ixsanex.view.bgm;

import ixsanex.app.base.dao.AggBGMDataDAO;
import ixsanex.app.base.dao.BGMDataDAO;
import ixsanex.app.base.model.enummodel.BgmStatus;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.tracker.AggBGMData;
import ixsanex.app.base.model.tracker.BGMData;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.BgmChildItem;
import com.ixsanex.ixsanex.model.BgmGroupItem;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Inherits activity, aggBgmDataDAO and the period calendar helpers from BGMDataController. The
 * menu type passed to each builder picks the month branch (weekly groups) or the year branch
 * (monthly groups), and any other type yields empty results.
 */
public class BGMFastingMonthlyYearlyController extends BGMDataController {

    /**
     * Reads single fasting readings by date range, while the aggregates come from the inherited
     * aggBgmDataDAO.
     */
    public BGMDataDAO bgmDataDAO;

    /**
     * Each controller creates its own DAO instances and keeps the activity in the inherited field.
     */
    public BGMFastingMonthlyYearlyController(FragmentActivity activity) {
        this.activity = activity;
        this.bgmDataDAO = new BGMDataDAO();
        this.aggBgmDataDAO = new AggBGMDataDAO();
    }

    /**
     * Returns one group per entry of dateInRange, in the same order, so group position f matches
     * the period's week or month. Aggregates are consumed through a separate cursor i that moves
     * only on a match, so aggDataList must be sorted like dateInRange and hold only periods
     * present in it. A null or non-matching aggregate at the cursor stays there, and every later
     * entry becomes a zero group. Any other menu type returns an empty list.
     */
    public List<BgmGroupItem> createBgmGroupList(BGMDataController.MenuType menuType, List<AggBGMData> aggDataList, List<String> dateInRange, String date) {
        List<BgmGroupItem> bgmGroupItemList = new ArrayList<>();

        if (menuType == BGMDataController.MenuType.month) {
            int i = 0;
            for (int f = 0; f < dateInRange.size(); f++) {
                String week = dateInRange.get(f);

                // The part after "x" is split on "-" and its first number is the day of month that
                // identifies this week and is compared with the aggregate's day. An entry without
                // "x" throws ArrayIndexOutOfBoundsException, and a non-numeric day throws
                // NumberFormatException.
                String[] splitWeek = week.split("x");
                String[] splitDate = splitWeek[1].split("-");

                int day = Integer.parseInt(splitDate[0]);

                String fullDate = new Gson().toJson(splitWeek);
                String startEndDate = new Gson().toJson(splitDate);
                Logger.info(BGMFastingFragment.class, "weekRange: " + fullDate + "," + startEndDate);

                // refCal is the reference date moved to that day in the same month and year, and
                // it becomes the date of a zero group.
                Calendar refCal = Calendar.getInstance();
                refCal.setTime(GeneralUtil.getParsedDate(date, "yyyy-MM-dd"));
                refCal.set(Calendar.DAY_OF_MONTH, day);

                // A null list, or a cursor past the last aggregate, yields a zero group.
                if (aggDataList != null && aggDataList.size() > i) {
                    AggBGMData aggBGMDateIndex = aggDataList.get(i);
                    if (aggBGMDateIndex != null) {
                        String dateAggBgm = aggBGMDateIndex.getDate();
                        Logger.info(BGMFastingFragment.class, "date: " + dateAggBgm);
                        // Only the day fields are compared, so aggDataList must hold aggregates of
                        // the reference month only.
                        int dayAggBgm = Integer.parseInt(GeneralUtil.convertDateFormat(dateAggBgm, "yyyy-MM-dd", "dd"));
                        if (day == dayAggBgm) {
                            // A matched group keeps the aggregate's own date and totals, and f + 1
                            // passes the entry's one-based position.
                            bgmGroupItemList.add(new
                                    BgmGroupItem(dateAggBgm, (f + 1), aggBGMDateIndex.getTotalHigh(), aggBGMDateIndex.getTotalNormal(), null));
                            i = i + 1;
                        } else {
                            bgmGroupItemList.add(new
                                    BgmGroupItem(GeneralUtil.getFormattedDate(refCal.getTime(), "yyyy-MM-dd"), (f + 1), 0, 0, null));
                        }
                    } else {
                        bgmGroupItemList.add(new
                                BgmGroupItem(GeneralUtil.getFormattedDate(refCal.getTime(), "yyyy-MM-dd"), (f + 1), 0, 0, null));
                    }
                } else {
                    bgmGroupItemList.add(new
                            BgmGroupItem(GeneralUtil.getFormattedDate(refCal.getTime(), "yyyy-MM-dd"), (f + 1), 0, 0, null));
                }
            }

        } else if (menuType == BGMDataController.MenuType.year) {
            // cal moves 11 months ahead here and one more month at the top of every iteration, so
            // the first label is 12 months after the start calendar and shares its month name. For
            // example, if getMonthStartCalender lands in March, the labels run Mar, Apr, and so
            // on, wrapping to Feb. Labels follow the loop position, not the month parsed from the
            // entry, so dateInRange must list consecutive months starting at that month for them
            // to line up.
            Calendar cal = getMonthStartCalender(date);
            cal.add(Calendar.MONTH, 11);
            int i = 0;
            for (int f = 0; f < dateInRange.size(); f++) {
                // refCal stays at the reference date itself, so a zero-filled month carries that
                // date rather than a date inside its own month. createBgmChildMap never queries
                // such groups, because their totals are zero.
                Calendar refCal = Calendar.getInstance();
                refCal.setTime(GeneralUtil.getParsedDate(date, "yyyy-MM-dd"));
                String monthRange = dateInRange.get(f);
                // Each year entry is split on spaces and its first token is parsed as the month
                // number, which is compared with the MM field of the aggregate date.
                String[] splitWeek = monthRange.split(" ");

                int month = Integer.parseInt(splitWeek[0]);
                String fullDate = new Gson().toJson(splitWeek);
                Logger.info(BGMFastingMonthlyYearlyController.class, "monthRange: " + month + " ||" + fullDate);

                // Every group of this view gets the reference date's year, whatever month it
                // stands for.
                String showYear = GeneralUtil.convertDateFormat(date, "yyyy-MM-dd", "yyyy");

                cal.add(Calendar.MONTH, 1);
                Logger.info(BGMFastingMonthlyYearlyController.class, "check year: "+ cal.getTime());

                String showMonth;
                // cal is formatted with "MMM" and reformatted with the same pattern in Chinese or
                // English, following the locale check.
                if(GeneralUtil.isChineseLocale()){
                    showMonth = GeneralUtil.convertDateFormat(GeneralUtil.getFormattedDate(cal.getTime(), "MMM"), "MMM", "MMM", Locale.CHINESE);
                }else{
                    showMonth = GeneralUtil.convertDateFormat(GeneralUtil.getFormattedDate(cal.getTime(), "MMM"), "MMM", "MMM", Locale.ENGLISH);
                }

                if (aggDataList != null && aggDataList.size() > i) {
                    AggBGMData aggBgmDate = aggDataList.get(i);
                    if (aggBgmDate != null) {
                        String dateAggBgm = aggBgmDate.getDate();
                        Logger.info(BGMFastingFragment.class, "date: " + dateAggBgm);

                        // Holds the aggregate's month number (MM), not a day, so matching is by
                        // month only and aggDataList must cover a single year.
                        int dayAggBgm = Integer.parseInt(GeneralUtil.convertDateFormat(dateAggBgm, "yyyy-MM-dd", "MM"));

                        if (month == dayAggBgm) {
                            bgmGroupItemList.add(new
                                    BgmGroupItem(dateAggBgm, Integer.parseInt(showYear), aggBgmDate.getTotalHigh(), aggBgmDate.getTotalNormal(), showMonth));
                            i = i + 1;
                        } else {
                            bgmGroupItemList.add(new
                                    BgmGroupItem(GeneralUtil.getFormattedDate(refCal.getTime(), "yyyy-MM-dd"), Integer.parseInt(showYear), 0, 0, showMonth));
                        }
                    } else {
                        bgmGroupItemList.add(new
                                BgmGroupItem(GeneralUtil.getFormattedDate(refCal.getTime(), "yyyy-MM-dd"), Integer.parseInt(showYear), 0, 0, showMonth));
                    }

                } else {
                    bgmGroupItemList.add(new
                            BgmGroupItem(GeneralUtil.getFormattedDate(refCal.getTime(), "yyyy-MM-dd"), Integer.parseInt(showYear), 0, 0, showMonth));
                }

            }


        }
        return bgmGroupItemList;
    }

    /**
     * Builds the expandable child rows keyed by group position f, so the keys match the list from
     * createBgmGroupList. A group with zero totals, or whose range query returns null or no rows,
     * maps to null rather than an empty list, so callers must null-check each value. Month mode
     * fetches the readings of the week around each group's date, and year mode those from the
     * group's date to the end of its month. Each non-empty group costs one DAO query.
     */
    public HashMap<Integer, List<BgmChildItem>> createBgmChildMap(FragmentActivity activity, BGMDataController.MenuType menuType, List<BgmGroupItem> bgmGroupItemList) {
        HashMap<Integer, List<BgmChildItem>> accordionListItem = new HashMap<>();
        List<AggBGMData> bgmDataList = new ArrayList<>();

        if (menuType == BGMDataController.MenuType.month) {
            for (int f = 0; f < bgmGroupItemList.size(); f++) {

                BgmGroupItem bgmGroupItem = bgmGroupItemList.get(f);
                // Zero groups skip the DAO query entirely.
                if (bgmGroupItem.getTotalHigh() == 0 && bgmGroupItem.getTotalNormal() == 0) {
                    accordionListItem.put(f, null);
                } else {

                    String date = bgmGroupItem.getDate();

                    List<BGMData> bgmDataList2 = getCurrentTotalReadingWeekData(date);

                    if (bgmDataList2 != null && bgmDataList2.size() > 0) {
                        List<BgmChildItem> bgmChildItems = new ArrayList<>();
                        for (BGMData data : bgmDataList2) {
                            String showDate;
                            if (GeneralUtil.isChineseLocale()) {
                                // Only the first 19 characters of startDate are parsed, which
                                // drops anything after the seconds such as a fraction or offset. A
                                // shorter startDate throws StringIndexOutOfBoundsException. In the
                                // Chinese locale the pattern places the app's year and day strings
                                // between the fields.
                                showDate = GeneralUtil.convertDateFormat(data.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "yyyy" + activity.getString(R.string.year) + "MMM" + "dd" + activity.getString(R.string.day), Locale.CHINESE);
                            } else {
                                showDate = GeneralUtil.convertDateFormat(data.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", Locale.ENGLISH);
                            }

                            String time;
                            // A user time format of 0 selects a 12-hour clock with an AM/PM
                            // marker, placed before the time in Chinese, and any other value
                            // selects a 24-hour clock. getIxsanexUser() must return a user here.
                            if(IxsanexCache.getInstance().getIxsanexUser().getTimeFormat()==0){
                                if (GeneralUtil.isChineseLocale()) {
                                    time = GeneralUtil.convertDateFormat(data.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "ahh:mm", Locale.CHINESE);
                                } else {
                                    time = GeneralUtil.convertDateFormat(data.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm a", Locale.ENGLISH);
                                }
                            }else {
                                time = GeneralUtil.convertDateFormat(data.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", Locale.ENGLISH);
                            }


                            // Any status other than NORMAL is shown as HIGH.
                            if (data.getBgmStatus() == BgmStatus.NORMAL) {
                                bgmChildItems.add(new BgmChildItem(showDate, time, BgmStatus.NORMAL));
                            } else {
                                bgmChildItems.add(new BgmChildItem(showDate, time, BgmStatus.HIGH));
                            }

                        }
                        int bgmChildItemCount = bgmChildItems.size();
                        Logger.info(BGMFastingFragment.class, "bgmChildItemList: " + bgmChildItemCount);
                        // Each f gets exactly one put, so the map holds one key per group.
                        accordionListItem.put(f, bgmChildItems);
                    } else {
                        accordionListItem.put(f, null);
                    }
                }
            }
        } else if (menuType == BGMDataController.MenuType.year) {
            for (int f = 0; f < bgmGroupItemList.size(); f++) {
                BgmGroupItem bgmGroupItem = bgmGroupItemList.get(f);
                if (bgmGroupItem.getTotalHigh() == 0 && bgmGroupItem.getTotalNormal() == 0) {
                    accordionListItem.put(f, null);
                } else {

                    String date = bgmGroupItem.getDate();

                    // Year groups use the range from the group's date to the end of its month; see
                    // getMinMaxWeekForYear.
                    List<BGMData> bgmDataList2 = getCurrentTotalReadingMonthlyData(date);

                    if (bgmDataList2 != null && bgmDataList2.size() > 0) {
                        List<BgmChildItem> bgmChildItems = new ArrayList<>();
                        for (BGMData data : bgmDataList2) {
                            String showDate;
                            if (GeneralUtil.isChineseLocale()) {
                                // Same date and time formatting as the month branch, including the
                                // 19-character cut.
                                showDate = GeneralUtil.convertDateFormat(data.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "yyyy" + activity.getString(R.string.year) + "MMM" + "dd" + activity.getString(R.string.day), Locale.CHINESE);
                            } else {
                                showDate = GeneralUtil.convertDateFormat(data.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", Locale.ENGLISH);
                            }

                            String time;
                            if(IxsanexCache.getInstance().getIxsanexUser().getTimeFormat()==0){
                                if (GeneralUtil.isChineseLocale()) {
                                    time = GeneralUtil.convertDateFormat(data.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "ahh:mm", Locale.CHINESE);
                                } else {
                                    time = GeneralUtil.convertDateFormat(data.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm a", Locale.ENGLISH);
                                }
                            }else {
                                time = GeneralUtil.convertDateFormat(data.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", Locale.ENGLISH);
                            }


                            if (data.getBgmStatus() == BgmStatus.NORMAL) {
                                bgmChildItems.add(new BgmChildItem(showDate, time, BgmStatus.NORMAL));
                            } else {
                                bgmChildItems.add(new BgmChildItem(showDate, time, BgmStatus.HIGH));
                            }

                        }
                        int bgmChildItemCount = bgmChildItems.size();
                        Logger.info(BGMFastingFragment.class, "bgmChildItemList: " + bgmChildItemCount);
                        accordionListItem.put(f, bgmChildItems);
                    } else {
                        accordionListItem.put(f, null);
                    }
                }
            }
        }

        return accordionListItem;
    }

    /**
     * Produces stacked bars whose x is the group's position and whose two stack values are the
     * normal total, then the high total. Groups with both totals zero add no entry, which leaves a
     * gap at that x, so x values stay aligned with group positions.
     */
    public List<BarEntry> createEntries(List<BgmGroupItem> bgmGroupItemList) {
        ArrayList<BarEntry> yVals1Weekly = new ArrayList<>();

        // When no group has readings, seven zero bars at x 0 to 6 are returned instead of an empty
        // list, whatever the number of groups.
        int limit = 7;
        if (bgmGroupItemList != null && bgmGroupItemList.size() > 0) {

            int size1 = bgmGroupItemList.size();
            Logger.debug(BGMFastingMonthlyYearlyController.class, "size : " + size1);

            for (int f = 0; f < bgmGroupItemList.size(); f++) {
                String bgmData = (bgmGroupItemList.get(f).getDate());
                int getWeekDay = getWeekDayOfDate(bgmGroupItemList.get(f).getDate());
                Logger.debug(BGMFastingMonthlyYearlyController.class, "#BGMData Date :" + bgmData + "," + getWeekDay);


                if (bgmGroupItemList.get(f).getTotalNormal() > 0 || bgmGroupItemList.get(f).getTotalHigh() > 0) {

                    // For example, a third group with 4 normal and 2 high readings adds
                    // BarEntry(2, [4, 2]).
                    yVals1Weekly.add(new BarEntry(f, new float[]{Float.valueOf(bgmGroupItemList.get(f).getTotalNormal()), Float.valueOf(bgmGroupItemList.get(f).getTotalHigh())}));
                }
            }
            String l = String.valueOf(yVals1Weekly);

            Logger.info(BGMFastingMonthlyYearlyController.class, "cek : " + l);
        }


        if (yVals1Weekly.size() == 0) {
            Logger.debug(BGMFastingMonthlyYearlyController.class, "#BGMData Empty data");

            for (int f = 0; f < limit; f++) {

                yVals1Weekly.add(new BarEntry(f, new float[]{0, 0}));
            }

            String p = String.valueOf(yVals1Weekly);

            Logger.info(BGMFastingMonthlyYearlyController.class, "yVals1 : " + p);

        } else {
            String x = String.valueOf(yVals1Weekly);

            Logger.info(BGMFastingMonthlyYearlyController.class, "yVals1: " + x);

        }
        return yVals1Weekly;
    }


    /**
     * Finds the Sunday-to-Saturday week containing date, clipped to its month, and returns that
     * range's fasting readings from the DAO.
     */
    public List<BGMData> getCurrentTotalReadingWeekData(String date) {
        HashMap<String, String> weekDateList = getMinMaxWeekForMonth(date);
        String defaultMinDate = weekDateList.get("min");
        String defaultMaxDate = weekDateList.get("max");

        String newDate = String.valueOf(weekDateList);
        Logger.info(BGMFastingMonthlyYearlyController.class, "weekDates: " + newDate);
        Logger.info(BGMFastingMonthlyYearlyController.class, "data for month: " + date + "," + defaultMinDate + "," + defaultMaxDate);
        return bgmDataDAO.getBGMFastingDataByRange(defaultMinDate, defaultMaxDate);
    }

    /**
     * Returns the fasting readings from date to the last day of its month, and serializes the
     * whole list to JSON for the log on every call.
     */
    public List<BGMData> getCurrentTotalReadingMonthlyData(String date) {
        HashMap<String, String> monthDateList = getMinMaxWeekForYear(date);
        String defaultMinDate = monthDateList.get("min");
        String defaultMaxDate = monthDateList.get("max");


        String newDate = String.valueOf(monthDateList);
        Logger.info(BGMFastingMonthlyYearlyController.class, "monthDates: " + newDate);
        Logger.info(BGMFastingMonthlyYearlyController.class, "data for month: " + date + "," + defaultMinDate + "," + defaultMaxDate);
        List<BGMData> bgmDataList = bgmDataDAO.getBGMFastingDataByRange(defaultMinDate, defaultMaxDate);
        String newData = new Gson().toJson(bgmDataList);
        Logger.info(BGMFastingMonthlyYearlyController.class, "bgmDataList: " + newData);
        return bgmDataList;
    }

    /**
     * Returns "min" and "max" as yyyy-MM-dd strings for the Sunday-to-Saturday week containing
     * date, clipped to date's month. For a Tuesday the 2nd, DAY_OF_WEEK is 3, so minCal moves 1 -
     * 3 = -2 days into the previous month and is reset to the 1st, a Monday. maxCal then goes back
     * to the Sunday before it and 6 days on to Saturday the 6th, so the range is the 1st to the
     * 6th.
     */
    private HashMap<String, String> getMinMaxWeekForMonth(String date) {
        HashMap<String, String> weekDate = new HashMap<String, String>();
        Calendar minCal = Calendar.getInstance();

        minCal.setTime(GeneralUtil.getParsedDate(date, "yyyy-MM-dd"));
        // DAY_OF_WEEK values always number Sunday as 1 whatever the first day is, so the offset
        // below lands on Sunday.
        minCal.setFirstDayOfWeek(Calendar.SUNDAY);

        int monthCheck = minCal.get(Calendar.MONTH);
        // Adding to DAY_OF_WEEK shifts by whole days and crosses month boundaries, which is what
        // the month check detects.
        minCal.add(Calendar.DAY_OF_WEEK, minCal.getFirstDayOfWeek() - minCal.get(Calendar.DAY_OF_WEEK));

        int monthCheck2;
        // the week start fell into the previous month, so clamp to the first day of this month
        if (monthCheck != minCal.get(Calendar.MONTH)) {

            minCal.setTime(GeneralUtil.getParsedDate(date, "yyyy-MM-dd"));
            minCal.set(Calendar.MONTH, monthCheck);
            minCal.set(Calendar.DAY_OF_MONTH, 1);
        }

        String defaultMinDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(minCal.getTimeInMillis()), "yyyy-MM-dd");

        Calendar maxCal = (Calendar) minCal.clone();
        monthCheck2 = maxCal.get(Calendar.MONTH);
        // The Sunday offset is applied again because a clamped 1st may fall mid-week, and the week
        // end is still measured from that week's Sunday.
        maxCal.add(Calendar.DAY_OF_WEEK, maxCal.getFirstDayOfWeek() - maxCal.get(Calendar.DAY_OF_WEEK));
        maxCal.add(Calendar.DAY_OF_MONTH, 6);
        // If Saturday lies in the next month, max is clipped to the last day of min's month. For
        // example, a week starting Sunday the 28th of a 30-day month ends on the 30th.
        if (maxCal.get(Calendar.MONTH) != monthCheck2) {
            maxCal = (Calendar) minCal.clone();
            maxCal.set(Calendar.MONTH, monthCheck2);
            maxCal.set(Calendar.DAY_OF_MONTH, maxCal.getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        String defaultMaxDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(maxCal.getTimeInMillis()), "yyyy-MM-dd");

        weekDate.put("min", defaultMinDate);
        weekDate.put("max", defaultMaxDate);
        return weekDate;
    }

    /**
     * The range starts at date itself, not at the month's first day, and ends on the last day of
     * date's month. getActualMaximum gives 28 to 31, depending on the month and leap year.
     */
    private HashMap<String, String> getMinMaxWeekForYear(String date) {
        HashMap<String, String> monthDate = new HashMap<String, String>();
        Calendar minCal = Calendar.getInstance();

        minCal.setTime(GeneralUtil.getParsedDate(date, "yyyy-MM-dd"));

        String defaultMinDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(minCal.getTimeInMillis()), "yyyy-MM-dd");

        Calendar maxCal = (Calendar) minCal.clone();
        maxCal.set(Calendar.DAY_OF_MONTH, maxCal.getActualMaximum(Calendar.DAY_OF_MONTH));

        String defaultMaxDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(maxCal.getTimeInMillis()), "yyyy-MM-dd");

        monthDate.put("min", defaultMinDate);
        monthDate.put("max", defaultMaxDate);
        return monthDate;
    }


        /**
         * Loads the week-level aggregates for one month, keyed by the two-digit month from
         * getMonthStartCalender and the four-digit year from getYearStartCalender. These are the
         * input createBgmGroupList expects in month mode.
         */
        public List<AggBGMData> getCurrentTotalReadingMonthData(String date) {
        Calendar monthCal = getMonthStartCalender(date);
        Calendar weekCal = getYearStartCalender(date);

        String monthDate = GeneralUtil.getFormattedDate(monthCal.getTime(), "MM");
        String weekDate = GeneralUtil.getFormattedDate(weekCal.getTime(), "yyyy");
        List<AggBGMData> aggDataList = aggBgmDataDAO.getAggBGMDataByMonth(TimeUnit.Week, monthDate, weekDate);
        Logger.info(BGMDataController.class, "getCurrentTotalReadingMonthData : "+ monthDate+weekDate);
        return aggDataList;

    }

    /**
     * Loads the month-level aggregates of date's year, which are the input for year mode.
     */
    public List<AggBGMData> getCurrentTotalReadingYearData(String date) {
        Calendar weekCal = getYearStartCalender(date);
        String weekDate = GeneralUtil.getFormattedDate(weekCal.getTime(), "yyyy");
        List<AggBGMData> aggDataList = aggBgmDataDAO.getAggBGMDataByYear(TimeUnit.Month, weekDate);
        String l = String.valueOf(aggDataList);
        Logger.info(BGMDataController.class, "getCurrentTotalReadingYearData : "+ l);
        return aggDataList;

    }

    /**
     * Sums high plus normal over all aggregates, and a null list gives 0.
     */
    public int calculateTotalReadingsMonthData(List<AggBGMData> aggDataList) {
        int totalReadings = 0;

        if (aggDataList != null) {
            for (AggBGMData dataItem : aggDataList) {
                totalReadings += dataItem.getTotalHigh() + dataItem.getTotalNormal();
            }
        }
        Logger.info(BGMDataController.class, "totalreading: "+totalReadings);

        return totalReadings;
    }

    /**
     * Sums only the normal totals, and a null list gives 0.
     */
    public int calculateTotalNormalMonthData(List<AggBGMData> aggDataList) {
        int totalReadings = 0;

        if (aggDataList != null) {
            for (AggBGMData dataItem : aggDataList) {
                totalReadings += dataItem.getTotalNormal();
            }
        }
        return totalReadings;
    }

    /**
     * Sums only the high totals, and a null list gives 0.
     */
    public int calculateTotalHighMonthData(List<AggBGMData> aggDataList) {
        int totalReadings = 0;

        if (aggDataList != null) {
            for (AggBGMData dataItem : aggDataList) {
                totalReadings += dataItem.getTotalHigh();
            }
        }
        return totalReadings;
    }

    /**
     * getActualMaximum(DAY_OF_WEEK) is the largest day-of-week number, which for a
     * GregorianCalendar is 7 (Saturday) for any date.
     */
    public int getNumOfDaysInWeek(String date) {
        Calendar now = getWeekStartCalender(date);
        return now.getActualMaximum(Calendar.DAY_OF_WEEK);
    }


    /**
     * Returns [normal, high, total, percentage] as Integers in that order, or an empty list when
     * aggDataList is null, so callers must check the size before indexing. The percentage is the
     * larger of the two shares, floored. For example, 7 normal and 3 high give floor(7 / 10 * 100)
     * = 70, and 2 normal and 1 high give floor(66.67) = 66.
     */
    public List totalReadingSummary(List<AggBGMData> aggDataList) {
        List totalReadingSummaryDataList = new ArrayList();
        Integer totalReadings = 0;
        Integer totalNormal = 0;
        Integer totalHigh = 0;
        Integer totalPercentage = 0;
        if (aggDataList != null) {
            totalReadings = calculateTotalReadingsMonthData(aggDataList);
            totalNormal = calculateTotalNormalMonthData(aggDataList);
            totalHigh = calculateTotalHighMonthData(aggDataList);
            if (totalNormal > totalHigh) {
                double normal = totalNormal;
                double reading = totalReadings;
                totalPercentage = (int) Math.floor(normal / reading * 100);
            } else if (totalNormal < totalHigh) {
                double high = totalHigh;
                double reading = totalReadings;
                totalPercentage = (int) Math.floor(high / reading * 100);
            } else if (totalNormal.intValue() == totalHigh.intValue()) {
                totalPercentage = 50;
            }

            totalReadingSummaryDataList.add(totalNormal);
            totalReadingSummaryDataList.add(totalHigh);
            totalReadingSummaryDataList.add(totalReadings);
            totalReadingSummaryDataList.add(totalPercentage);
        }
        return totalReadingSummaryDataList;
    }
}
