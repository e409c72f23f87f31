// Test stand-in for a device: the Ixsanex Spark tracker (product code AX-H200-01) or, with the
// model switch, the Spark Plus (AX-H200-02), J-Style bands with a heart-rate sensor. The trackers
// are hardware and are not rebuilt; this plays their side of the Bluetooth link (through
// FakeTracker and FakeDevice), for what the Spark managers send in pairing, a sync, a setting, a
// heart-rate measurement and Log sleep.
package ixsanex.app.base.Bluetooth;

import android.content.Context;

import com.ixsanex.ixsanex.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Spark (or Spark Plus) near the phone: what the Swift does (FakeTracker: clock, device id,
 * pairing code, alarms, the nights it recorded), and what the Spark answers in its own format:
 * its version and model, its serial number, today's totals and each day's record (steps and
 * calories, distance and active time, intensity minutes), its workouts (a summary and an intensity
 * packet each) and their heart rate (the sensor's reading every 10 seconds of a workout). The
 * wrist raise it is sent is kept as sent. It answers its workout mode (0x20: none running) and
 * battery (0x13), and measures
 * heart rate: in its heart-rate mode (0x19) its sensor reads the pulses the test gives, one every
 * 10 seconds; the live reading (0x2C) is the first of them, and when the mode stops the readings
 * are kept, the last one at that moment, as the newest record of its heart-rate history (0x2F).
 */
public class FakeSpark extends FakeTracker {

    public static final String SPARK = "AX-H200-01";
    public static final String SPARK_PLUS = "AX-H200-02";
    public static final String VERSION = "1.0.0";

    private final String model;
    private final String serialNumber;
    /**
     * Keyed by days back from today; a day with no entry reads as zero minutes through
     * intensity().
     */
    private final Map<Integer, int[]> intensity = new HashMap<>();
    // start, minutes, steps, distance (hundredths of a km), calories, beats per minute
    private final List<long[]> workouts = new ArrayList<>();
    // heart-rate measurements: the time of the last reading, then the readings, newest first
    private final List<long[]> measurements = new ArrayList<>();
    /**
     * Null until the app sends command 0x35.
     */
    private volatile String wristRaise;

    /** A Spark, or with plus a Spark Plus, with that serial number, in range of the phone. */
    public FakeSpark(Context context, boolean plus, String serialNumber) {
        // The advertised name comes from the app's string resource for the chosen model.
        super(context, context.getString(plus ? R.string.ixsanex_spark_plus : R.string.ixsanex_spark));
        // getModel returns this, so the plus flag decides which product code the app is told.
        this.model = plus ? SPARK_PLUS : SPARK;
        this.serialNumber = serialNumber;
    }

    @Override
    public String getModel() {
        return model;
    }

    /** Moderate and vigorous intensity minutes of the day daysAgo days back. */
    public void setIntensity(int daysAgo, int moderate, int vigorous) {
        // Setting the same day again replaces its minutes.
        intensity.put(daysAgo, new int[]{moderate, vigorous});
    }

    /**
     * A workout from start (on a minute boundary), of whole even minutes; its heart rate is read
     * every 10 seconds at a steady bpm.
     */
    public void addWorkout(long start, int minutes, int steps, float distanceKm, int calories, int bpm) {
        // Locked because sendWorkouts and sendHeartRate copy or walk this list; distance is kept
        // rounded to hundredths, so 3.456 km becomes 346.
        synchronized (workouts) {
            workouts.add(new long[]{start, minutes, steps, Math.round(distanceKm * 100), calories, bpm});
        }
    }

    /** Wrist raise on (01) or off (00), in hex. */
    public String getWristRaise() {
        return wristRaise;
    }

    @Override
    protected void onCommand(byte[] c) {
        int command = c[0] & 0xFF;
        // Frames that fail checked are passed on to FakeTracker.onCommand unchanged.
        if (!checked(c)) {
            super.onCommand(c);
            return;
        }
        // The default answer frame, filled by a case and sent after the switch; cases that send
        // their own frames return instead of breaking.
        byte[] r = frame(command, 16);
        switch (command) {
            case 0x45: // serial number, ASCII from byte 1
                put(r, 1, serialNumber.getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x48: // today's totals, then today's intensity minutes
                sendToday();
                return;
            case 0x07: // one day's record, in three frames
                sendDay(c[1] & 0xFF);
                return;
            case 0x91: // intensity groups of a day: none recorded
                r[1] = (byte) 0xFF;
                break;
            case 0x95: // the workouts of a page of 20
                sendWorkouts(c[1] & 0xFF);
                return;
            case 0x2F: // the heart-rate record of the workout index back
                sendHeartRate(c[1] & 0xFF);
                return;
            case 0x35:
                wristRaise = hex(c, 1, 2);
                break;
            case 0x13: // battery, percent
                // A fixed 80 percent, whatever the test does.
                r[1] = 80;
                break;
            case 0x19: // heart-rate mode on (1) or off (0): off keeps the readings taken
                if (c[1] == 0) {
                    // Only the off command keeps a record; switching on leaves pulses already
                    // given in place.
                    keepMeasurement();
                }
                break;
            case 0x2C: // live heart rate on/off: answers with the sensor's reading
                synchronized (pulses) {
                    // Read under the lock that guards pulses; only the first pulse is answered,
                    // and none gives 0.
                    r[1] = (byte) (pulses.isEmpty() ? 0 : (int) pulses.get(0));
                }
                break;
            case 0x31: // display
            case 0x25: // move alert
            case 0x2A: // preset resting heart rate
            case 0x74: // sleep mode
            case 0x76: // maximum heart rate
                // Acknowledged with the bare answer frame; nothing is kept.
                break;
            default:
                // Unknown commands go to FakeTracker, without this class's answer frame.
                super.onCommand(c);
                return;
        }
        send(NOTIFY, r);
    }

    /**
     * Sub-type 0: steps (2-4), calories in hundredths (8-10), distance in hundredths of a km
     * (11-13), active minutes (14-15); sub-type 1: moderate (4-5) and vigorous (6-7) minutes.
     */
    private void sendToday() {
        // Today is index 0 of the day data; d holds steps, calories, distance and active minutes
        // in that order, as placed below.
        int[] d = day(0);
        byte[] totals = frame(0x48, 20);
        put(totals, 2, number(d[0], 3));
        put(totals, 8, number(d[1], 3));
        put(totals, 11, number(d[2], 3));
        put(totals, 14, number(d[3], 2));
        byte[] minutes = frame(0x48, 20);
        minutes[1] = 1;
        put(minutes, 4, number(intensity(0)[0], 2));
        put(minutes, 6, number(intensity(0)[1], 2));
        // Totals always go out before the minutes frame, whose byte 1 is 1.
        send(NOTIFY, totals);
        send(NOTIFY, minutes);
    }

    /**
     * Frames 0 (steps 6-8, calories 12-14), 1 (distance 6-8, active minutes 9-10) and 2 (moderate
     * 6-7, vigorous 8-9), each with its type in byte 1 and the date in bytes 3-5.
     */
    private void sendDay(int index) {
        int[] d = day(index);
        Calendar date = clock();
        // Counted back from the tracker's clock, so the dates follow the clock a test sets.
        date.add(Calendar.DAY_OF_MONTH, -index);
        // Two-digit year, 1-based month and day, as BCD.
        byte[] when = bcd(date.get(Calendar.YEAR) % 100, date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
        byte[][] frames = new byte[3][];
        for (int type = 0; type < 3; type++) {
            frames[type] = frame(0x07, 20);
            // Byte 1 numbers the frames 0, 1, 2; all three carry the same date.
            frames[type][1] = (byte) type;
            put(frames[type], 3, when);
        }
        put(frames[0], 6, number(d[0], 3));
        put(frames[0], 12, number(d[1], 3));
        put(frames[1], 6, number(d[2], 3));
        put(frames[1], 9, number(d[3], 2));
        put(frames[2], 6, number(intensity(index)[0], 2));
        put(frames[2], 8, number(intensity(index)[1], 2));
        for (byte[] f : frames) {
            send(NOTIFY, f);
        }
    }

    /**
     * Each workout of the page as its summary (record number, 0, start, type 1, duration in
     * seconds, heart rate, steps, distance, calories) and its intensity packet (record number, 1);
     * a page that is not full ends with FF.
     */
    private void sendWorkouts(int page) {
        List<long[]> all;
        synchronized (workouts) {
            // A copy taken under the lock, so the loop can send without holding it.
            all = new ArrayList<>(workouts);
        }
        int record = 0;
        // Page p covers workouts 20p to 20p+19 in the order added, and record counts from 0 within
        // the page; with 23 workouts, page 1 sends records 0-2 (workouts 20-22) then the end
        // frame.
        for (int i = page * 20; i < all.size() && record < 20; i++, record++) {
            long[] w = all.get(i);
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(w[0]);
            byte[] summary = frame(0x95, 20);
            summary[1] = (byte) record;
            // Start as BCD year, month, day, hour and minute, then a 1 for the type.
            put(summary, 3, bcd(start.get(Calendar.YEAR) % 100, start.get(Calendar.MONTH) + 1,
                    start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), 1));
            // Minutes turned into seconds, so 30 minutes gives 1800.
            put(summary, 9, number((int) w[1] * 60, 2));
            summary[11] = (byte) w[5];
            put(summary, 12, number((int) w[2], 2));
            put(summary, 14, number((int) w[3], 2));
            put(summary, 16, number((int) w[4], 2));
            byte[] detail = frame(0x95, 20);
            detail[1] = (byte) record;
            // The intensity packet carries only the record number and sub-type 1; its other bytes
            // stay as frame leaves them.
            detail[2] = 1;
            send(NOTIFY, summary);
            send(NOTIFY, detail);
        }
        // A full page of 20 sends no end frame; the next page, if empty, then sends only the end
        // frame.
        if (record < 20) {
            byte[] end = frame(0x95, 20);
            end[1] = (byte) 0xFF;
            send(NOTIFY, end);
        }
    }

    /** The pulses its sensor read in the heart-rate mode, kept as a record whose newest reading is now. */
    private void keepMeasurement() {
        synchronized (pulses) {
            // With no pulses nothing is kept, so switching off twice keeps at most one record.
            if (pulses.isEmpty()) {
                return;
            }
            long[] m = new long[1 + pulses.size()];
            // The record's time is the moment the mode stops, from the system clock rather than
            // the tracker's clock.
            m[0] = System.currentTimeMillis();
            for (int i = 0; i < pulses.size(); i++) {
                // Pulses are stored reversed: pulses 70, 72, 75 give the record [time, 75, 72,
                // 70], newest first.
                m[m.length - 1 - i] = pulses.get(i);
            }
            // Cleared so the next measurement starts with no pulses.
            pulses.clear();
            synchronized (measurements) {
                measurements.add(m);
            }
        }
    }

    /**
     * Record index back, newest first (its workouts and measurements): the readings, newest first,
     * twelve to a packet stamped with the minute of its newest reading; packets numbered from 0,
     * the last one 0x64. No such record: FF.
     */
    private void sendHeartRate(int index) {
        List<long[]> records = new ArrayList<>();
        synchronized (workouts) {
            for (long[] w : workouts) {
                // A workout becomes minutes x 6 readings, one per 10 seconds, all at its bpm; 4
                // minutes gives 24 readings.
                long[] record = new long[1 + (int) w[1] * 6];
                Arrays.fill(record, w[5]);
                // Its time is the workout's end, start plus minutes in milliseconds, where its
                // newest reading falls.
                record[0] = w[0] + w[1] * 60000L;
                records.add(record);
            }
        }
        synchronized (measurements) {
            records.addAll(measurements);
        }
        // Workouts and measurements are ordered together by time, newest first, so index 0 is the
        // latest of either kind.
        Collections.sort(records, new Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                return Long.compare(b[0], a[0]);
            }
        });
        // An index past the last record is answered with the FF frame alone.
        if (index >= records.size()) {
            byte[] end = frame(0x2F, 20);
            end[1] = (byte) 0xFF;
            send(NOTIFY, end);
            return;
        }
        long[] record = records.get(index);
        // n = record.length - 1 readings at 12 per packet, rounded up: (n + 11) / 12; 24 readings
        // give 35 / 12 = 2 packets, 25 give 3.
        int packets = (record.length + 10) / 12;
        Calendar newest = Calendar.getInstance();
        newest.setTimeInMillis(record[0]);
        for (int p = 0; p < packets; p++) {
            byte[] r = frame(0x2F, 20);
            // The last packet is numbered 0x64 instead of its index; a record of one packet sends
            // only 0x64.
            r[1] = (byte) (p == packets - 1 ? 0x64 : p);
            put(r, 2, bcd(newest.get(Calendar.YEAR) % 100, newest.get(Calendar.MONTH) + 1,
                    newest.get(Calendar.DAY_OF_MONTH), newest.get(Calendar.HOUR_OF_DAY), newest.get(Calendar.MINUTE)));
            // The last packet may be short; the bytes after its last reading stay as frame leaves
            // them.
            for (int i = 0; i < 12 && 1 + p * 12 + i < record.length; i++) {
                r[7 + i] = (byte) record[1 + p * 12 + i];
            }
            send(NOTIFY, r);
            // Twelve readings at 10 seconds span two minutes, so each older packet is stamped two
            // minutes earlier; hence the whole even minutes a workout must last.
            newest.add(Calendar.MINUTE, -2);
        }
    }

    private int[] intensity(int daysAgo) {
        int[] m = intensity.get(daysAgo);
        // A fresh zero pair for a day not set, so callers never get null.
        return m != null ? m : new int[2];
    }
}
