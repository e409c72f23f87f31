/*
 * Checks static helpers of GeneralUtil against fixed inputs and against the current clock, using
 * members built by StoredDataTestBase's member helper with a given time zone. The date tests set
 * the JVM default zone themselves, or build their expected strings from the same clock they pass
 * in, so the results do not depend on the machine that runs them.
 */
package com.ixsanex.ixsanex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;

import ixsanex.app.base.dao.StoredDataTestBase;
import ixsanex.app.base.model.user.IxsanexUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The rules the screens take from GeneralUtil: unit conversions of the pickers, the version order
 * the app's data upgrades go by, dates in the member's time zone, the Today/Yesterday labels of
 * the last sync, and how many past days a tracker sync reads.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralUtilTest extends StoredDataTestBase {

    @Test
    public void pickerConversionsComeBackToTheValuePicked() {
        // the weight pickers work in tenths: 70.0 kg is 154.3 lb and back
        assertEquals(1543, GeneralUtil.convertKgToLb(700));
        // 1543 tenths of a pound, divided by about 2.2046, is 699.9 tenths of a kilogram, which
        // rounds back to 700, so a value picked and converted twice is unchanged.
        assertEquals(700, GeneralUtil.convertLbToKg(1543));
        // The float overloads are compared with a 0.05 tolerance, half of the pickers' tenth step.
        assertEquals(154.3f, GeneralUtil.convertKgToLb(70f), 0.05f);
        assertEquals(70f, GeneralUtil.convertLbToKg(154.3f), 0.05f);
        // heights in whole inches: 5 ft 10 in is 178 cm and back
        assertEquals(178, GeneralUtil.convertInToCm(70));
        assertEquals(70, GeneralUtil.convertCmToIn(178));
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // Parts are compared as numbers, not strings: 9 is below 10 here, though as text "9" would
        // come after "1".
        assertTrue(GeneralUtil.compareVersion("2.9.0", "2.10.4") < 0);
        assertTrue(GeneralUtil.compareVersion("2.10.3", "2.10.4") < 0);
        assertTrue(GeneralUtil.compareVersion("2.13.6", "2.1.0") > 0);
        // A missing part counts as zero, so 2.1 equals 2.1.0.
        assertEquals(0, GeneralUtil.compareVersion("2.1", "2.1.0"));
    }

    @Test
    public void recordTimesAreShownInTheMembersZone() {
        // a member in Singapore whose phone is still on UTC
        member("F", "1985-06-01", "Asia/Singapore");
        // The JVM default zone plays the phone's zone; it is set to UTC so that only the member's
        // zone can move the times.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        String evening = "1583440200000"; // 2020-03-05 20:30 UTC

        // The epoch millis are shown in the member's zone, eight hours ahead of UTC, so 20:30
        // becomes 04:30 on the next day.
        assertEquals("2020-03-06 04:30", GeneralUtil.getCurrentTimeZoneDate(evening, "yyyy-MM-dd HH:mm"));
        // The server-format helper uses the default zone instead, so the same instant stays at
        // 20:30.
        assertEquals("2020-03-05 20:30", GeneralUtil.getFormattedDateStringFromServer(evening, "yyyy-MM-dd HH:mm"));
        // Parsing the member-zone text gives back the same millis, so this call undoes the first
        // one.
        assertEquals(Long.parseLong(evening), GeneralUtil.getParsedDateWithTimeZone("2020-03-06 04:30", "yyyy-MM-dd HH:mm").getTime());
    }

    @Test
    public void lastSyncIsLabelledTodayYesterdayOrByItsDate() {
        IxsanexUser user = member("F", "1985-06-01", "UTC");
        // The expected labels use the HH:mm clock, so time format 1 is the 24-hour form.
        user.setTimeFormat(1);
        IxsanexCache.getInstance().setIxsanexUser(user);
        Context context = RuntimeEnvironment.getApplication();
        SimpleDateFormat lastSync = new SimpleDateFormat("dd MMM yyyy, hh:mm aaa", Locale.ENGLISH);
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

        String[] expected;
        String[] shown;
        String dayBefore;
        do { // again should the day change under the test
            // dayBefore and the check at the end bracket the work, so a run that crosses midnight
            // repeats with fresh dates instead of comparing labels taken on two different days.
            dayBefore = day.format(new Date());
            Date now = new Date();
            Date yesterday = new Date(now.getTime() - TimeUnit.DAYS.toMillis(1));
            // Six days back is neither today nor yesterday, so the label falls back to the full
            // date.
            Date lastWeek = new Date(now.getTime() - TimeUnit.DAYS.toMillis(6));
            expected = new String[]{
                    context.getString(R.string.today) + ", " + clock.format(now),
                    context.getString(R.string.yesterday) + ", " + clock.format(yesterday),
                    new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(lastWeek) + ", " + clock.format(lastWeek)};
            shown = new String[]{
                    GeneralUtil.validateDashboardLastSyncDate(lastSync.format(now), context),
                    GeneralUtil.validateDashboardLastSyncDate(lastSync.format(yesterday), context),
                    GeneralUtil.validateDashboardLastSyncDate(lastSync.format(lastWeek), context)};
        } while (!dayBefore.equals(day.format(new Date())));

        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], shown[i]);
        }
    }

    @Test
    public void aSyncReadsOnlyTodayWhenTheMarkIsAheadAndAtMost30Days() {
        member("F", "1985-06-01", "Asia/Singapore");
        SimpleDateFormat yyMMdd = new SimpleDateFormat("yyMMdd", Locale.ENGLISH);
        // The mark is formatted in the same zone as the member set above, so day counts are not
        // shifted by the machine's zone.
        yyMMdd.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));

        // A last-sync mark two days ahead of now gives 1, so only today is read.
        IxsanexCache.getInstance().setmFitnessLastSyncDate(yyMMdd.format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2))));
        assertEquals("1", GeneralUtil.getFitnessIndexForSync());
        // A mark sixty days back is capped at 30.
        IxsanexCache.getInstance().setmFitnessLastSyncDate(yyMMdd.format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(60))));
        assertEquals("30", GeneralUtil.getFitnessIndexForSync());
        // An unparsable mark also falls back to the 30-day maximum.
        IxsanexCache.getInstance().setmFitnessLastSyncDate("not a date");
        assertEquals("30", GeneralUtil.getFitnessIndexForSync());
    }
}
