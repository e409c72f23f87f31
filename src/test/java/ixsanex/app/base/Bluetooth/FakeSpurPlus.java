// Test stand-in for a device: the Ixsanex Spur+ tracker (product code AX-H100-02), a J-Style band
// with a heart-rate sensor that records the wearer's pulse all day. The tracker is hardware and is
// not rebuilt; this plays its side of the Bluetooth link (through FakeTracker and FakeDevice).
package ixsanex.app.base.Bluetooth;

import android.content.Context;

import com.ixsanex.ixsanex.R;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A Spur+ near the phone, advertising under the Spur+ name: what the Swift does (FakeTracker:
 * clock, nights, pairing code), and what the Spur+ adds. It has a serial number (0x45) and a
 * six-byte device id (0x42), the one the app wrote when pairing. It records a pulse reading every
 * five minutes of a day (288 a day; 0xFF where it has none) and answers the all-day heart-rate
 * command (0x94, days back): a frame with the day's date, then 16 frames of 18 readings. Its day
 * records (0x48 today, 0x07 days back) carry the day's lowest and highest reading besides the
 * steps, calories, distance and active minutes. It has recorded no workout (0x95 answers FF), and
 * none is running (0x20 answers 0). The settings it is sent are kept as sent: sleep mode (0x74:
 * 00 automatic, 01 manual), maximum (0x76) and resting (0x71) heart rate, display (0x86: the
 * goal shown, time with goal 00 or time only 01), wrist raise (0x35) and move alert (0x25).
 */
public class FakeSpurPlus extends FakeTracker {

    public static final String MODEL = "AX-H100-02";

    /**
     * Marks a five-minute slot without a reading. setAllDayHeartRate fills every unset slot with
     * it, sendAllDay sends it as the byte FF, and lowestAndHighest skips it.
     */
    private static final int NONE = 0xFF;

    private final String serialNumber;
    /**
     * Day records kept here in the same layout as FakeTracker.setDay (steps, calories times 100,
     * distance in hundredths of a km, active minutes), because the parent's map is private; the
     * overriding setDay fills both maps.
     */
    private final Map<Integer, int[]> days = new HashMap<>();
    /**
     * All-day readings by days back. Each array is exactly 288 long (one slot per five minutes of
     * 24 hours), so sendAllDay can read all 16 × 18 slots without a bounds check.
     */
    private final Map<Integer, int[]> allDay = new HashMap<>();
    /**
     * Volatile because onCommand writes these and the test reads them through the getters. The
     * strings stay null until the app sends the matching command.
     */
    private volatile String sleepMode, display, wristRaise, moveAlert;
    private volatile int maxHeartRate, restingHeartRate;

    public FakeSpurPlus(Context context, String serialNumber) {
        super(context, context.getString(R.string.ixsanex_spur_plus));
        this.serialNumber = serialNumber;
        // a new Spur+: no device id written yet
        setDeviceId("FFFFFFFFFFFF");
    }

    @Override
    public String getModel() {
        return MODEL;
    }

    /** What the app last set as sleep mode (00 automatic, 01 manual), or null. */
    public String getSleepMode() {
        return sleepMode;
    }

    /**
     * Both rates read 0 until the app sends 0x76 or 0x71; a command carrying 0 looks the same.
     */
    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public int getRestingHeartRate() {
        return restingHeartRate;
    }

    /** The goal shown and whether time only, in hex. */
    public String getDisplay() {
        return display;
    }

    /** On/off and the wrist, in hex. */
    public String getWristRaise() {
        return wristRaise;
    }

    /** Start HHmm, end HHmm, on (FF) or off (00), interval in minutes, steps (two bytes), in hex. */
    public String getMoveAlert() {
        return moveAlert;
    }

    /** The tracker as pairing leaves it: the app wrote that token as its device id (0x05 token). */
    public void paired(String token) {
        // Pads the token with zeros and keeps its first 12 hex digits. A token "1A2B3C" becomes
        // "1A2B3C000000", and a token of 12 or more digits is cut to its first 12.
        setDeviceId((token + "000000000000").substring(0, 12));
    }

    /**
     * Also keeps its own copy of the record, which the 0x48 and 0x07 answers read through
     * dayRecord.
     */
    @Override
    public void setDay(int daysAgo, int steps, int calories, float distanceKm, int activeMinutes) {
        super.setDay(daysAgo, steps, calories, distanceKm, activeMinutes);
        // Example: 3.25 km gives Math.round(325.0) = 325, and 210 calories gives 21000.
        days.put(daysAgo, new int[]{steps, calories * 100, Math.round(distanceKm * 100), activeMinutes});
    }

    /** The readings of the day daysAgo back, every five minutes from midnight; the rest none. */
    public void setAllDayHeartRate(int daysAgo, int... readings) {
        // More than 288 readings make System.arraycopy throw. Fewer leave the rest of the day at
        // NONE. A later call for the same day replaces the earlier array.
        int[] day = new int[288];
        Arrays.fill(day, NONE);
        System.arraycopy(readings, 0, day, 0, readings.length);
        allDay.put(daysAgo, day);
    }

    @Override
    protected void onCommand(byte[] c) {
        // A command whose check fails goes to the parent, which answers with the error code (the
        // command byte with its high bit set).
        int command = c[0] & 0xFF;
        if (!checked(c)) {
            super.onCommand(c);
            return;
        }
        // The default 16-byte answer, sent unchanged by the cases that only store what they
        // received.
        byte[] r = frame(command, 16);
        switch (command) {
            case 0x45: // serial number text
                put(r, 1, serialNumber.getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x48: { // today's record
                // Always day 0, whatever byte 1 of the command holds, unlike the parent's 0x48,
                // which reads the index from it. The 20-byte frame leaves room for the two
                // heart-rate bytes at 17 and 18.
                int[] d = dayRecord(0);
                int[] hr = lowestAndHighest(0);
                r = frame(command, 20);
                put(r, 1, number(d[0], 3));
                put(r, 7, number(d[1], 3));
                put(r, 10, number(d[2], 3));
                put(r, 13, number(d[3], 2));
                // Lowest and highest reading as single bytes after the totals; both are 0 when the
                // day has no readings.
                r[17] = (byte) hr[0];
                r[18] = (byte) hr[1];
                break;
            }
            case 0x07: { // one day's record, in two frames
                int index = c[1] & 0xFF;
                int[] d = dayRecord(index);
                int[] hr = lowestAndHighest(index);
                byte[] when = bcdDate(index);
                put(r, 3, when);
                put(r, 6, number(d[0], 3));
                put(r, 12, number(d[1], 3));
                // The second frame is 20 bytes long and marked by 1 in byte 1. It carries the
                // distance, the active minutes and the day's lowest and highest reading, and both
                // frames carry the same BCD date in bytes 3 to 5.
                byte[] second = frame(command, 20);
                second[1] = 1;
                put(second, 3, when);
                put(second, 6, number(d[2], 3));
                put(second, 9, number(d[3], 2));
                second[17] = (byte) hr[0];
                second[18] = (byte) hr[1];
                send(NOTIFY, r);
                send(NOTIFY, second);
                // Returns here because both frames are already sent; the shared send at the end
                // would add a third.
                return;
            }
            case 0x94: // the all-day heart rate of a day
                // The byte after the command is the number of days back.
                sendAllDay(c[1] & 0xFF);
                return;
            case 0x95: // workout records: none
                r[1] = (byte) 0xFF;
                break;
            case 0x74: // sleep mode
                // Kept as two hex digits, for example "01" for manual.
                sleepMode = StringUtils.byteToHexString(c[1]);
                break;
            case 0x76:
                // Masked so a rate above 127 keeps its unsigned value: the byte 0xB4 gives 180,
                // not -76.
                maxHeartRate = c[1] & 0xFF;
                break;
            case 0x71:
                restingHeartRate = c[1] & 0xFF;
                break;
            case 0x86:
                // Bytes 1 and 2 of the command, as four hex digits.
                display = hex(c, 1, 3);
                break;
            case 0x35:
                wristRaise = hex(c, 1, 3);
                break;
            case 0x25:
                // Bytes 1 to 8 of the command, as sixteen hex digits.
                moveAlert = hex(c, 1, 9);
                break;
            // Acknowledged with the plain frame; nothing is kept.
            case 0x68: // brightness
                break;
            default:
                // Every other command, 0x20 included, goes to the parent, which either answers it
                // or sends the error code.
                super.onCommand(c);
                return;
        }
        send(NOTIFY, r);
    }

    /** The date frame, then 16 frames of 18 readings; a day it did not record: FF as date. */
    private void sendAllDay(int index) {
        int[] readings = allDay.get(index);
        byte[] header = frame(0x94, 20);
        if (readings == null) {
            // A day without readings gets only this header, with FF in byte 2 where the date would
            // start, and no reading frames.
            header[2] = (byte) 0xFF;
            send(NOTIFY, header);
            return;
        }
        put(header, 2, bcdDate(index));
        send(NOTIFY, header);
        // Packet n (1 to 16) carries readings (n−1)×18 to (n−1)×18+17 in bytes 2 to 19. Packet 1
        // covers 00:00 to 01:25, and packet 16 covers readings 270 to 287.
        for (int packet = 1; packet <= 16; packet++) {
            byte[] p = frame(0x94, 20);
            p[1] = (byte) packet;
            for (int i = 0; i < 18; i++) {
                // NONE goes out as the byte FF; a reading above 255 loses its high bits in the
                // cast.
                p[2 + i] = (byte) readings[(packet - 1) * 18 + i];
            }
            send(NOTIFY, p);
        }
    }

    /** The lowest and highest reading of that day, 0 when it has none. */
    private int[] lowestAndHighest(int index) {
        // Zero and NONE readings are skipped. low stays 0 until the first valid reading seeds it,
        // and after that Math.min takes over. Example: the test's readings(52, 70, 107, 144) give
        // 52 and 107, with the FF tail ignored.
        int[] readings = allDay.get(index);
        int low = 0;
        int high = 0;
        if (readings != null) {
            for (int hr : readings) {
                if (hr != NONE && hr > 0) {
                    low = low == 0 ? hr : Math.min(low, hr);
                    high = Math.max(high, hr);
                }
            }
        }
        return new int[]{low, high};
    }

    /**
     * Two-digit year, month (Calendar months start at 0, hence +1) and day of the tracker's date
     * daysAgo back, as three BCD bytes.
     */
    private byte[] bcdDate(int daysAgo) {
        Calendar date = clock();
        date.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return bcd(date.get(Calendar.YEAR) % 100, date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
    }

    private int[] dayRecord(int index) {
        int[] d = days.get(index);
        // A day that was never set answers zeros, so a request for any index still gets a full
        // record.
        return d != null ? d : new int[4];
    }
}
