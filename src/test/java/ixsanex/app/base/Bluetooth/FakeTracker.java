// Test stand-in for a device: the Ixsanex Stride Swift tracker (product code AX-A101-2, a J-Style
// band). The tracker is hardware and is not rebuilt; this plays its side of the Bluetooth link
// over Robolectric's Bluetooth shadows (through FakeDevice).
package ixsanex.app.base.Bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.ixsanex.ixsanex.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A Swift tracker near the phone. It advertises the J-Style service under the Swift name, accepts
 * a GATT connection, and answers every command the app writes with a notification in the J-Style
 * format the Swift manager reads: 16 bytes, the command byte first. A command whose last byte is
 * not the check byte (the sum of the other 15), or one it does not know, is answered with its
 * error code (the command byte with the high bit set).
 *
 * <p>It keeps what a tracker keeps: its clock, a record per day (today is day 0), its device id,
 * the pairing code, the five alarm slots, the device mode it is set to (sleep or activity) and the
 * nights it recorded (a movement level per quarter hour).
 */
public class FakeTracker extends FakeDevice {

    public static final String ADDRESS = "D3:5A:10:20:30:40";
    public static final String MODEL = "AX-A101-2";
    public static final String VERSION = "1.2.3";

    private static final UUID SERVICE = UUID.fromString(GattAttributes.WEARABLE_JSTYLE_SERVICE);
    private static final UUID WRITE = UUID.fromString(GattAttributes.WEARABLE_JSTYLE_WRITE);
    /**
     * Protected so that subclasses send their own answers on it; SERVICE and WRITE are used only
     * to build the GATT service in service().
     */
    protected static final UUID NOTIFY = UUID.fromString(GattAttributes.WEARABLE_JSTYLE_NOTIFY);

    // how far its clock is ahead of the phone's: it runs on from the time it was set
    private volatile long lead;
    /**
     * Records by days back, each {steps, calories × 100, distance in hundredths of a km, active
     * minutes}. A later setDay for the same day replaces the earlier one.
     */
    private final Map<Integer, int[]> days = new HashMap<>();
    /**
     * Slot i holds the hex of command bytes 1 to 14 from the last 0x23 for that slot, and stays
     * null until one arrives.
     */
    private final String[] alarms = new String[5];
    /**
     * Pairs of {quarter-hour start in epoch milliseconds, movement level}. setNight appends them
     * and level() searches them, both synchronized on the list.
     */
    private final List<long[]> nights = new ArrayList<>();
    /** What its heart-rate sensor reads, in turn, one reading every 10 seconds (the models that have one). */
    protected final List<Integer> pulses = new ArrayList<>();

    private final String name;
    /**
     * Read by 0x42 and replaced by 0x05 or setDeviceId.
     */
    private volatile String deviceId = "A1B2C3D4E5F6";
    private volatile String pairingCode;
    /**
     * Holds byte 2 of the last 0x49.
     */
    private volatile int mode;

    /** Puts the tracker in range of the phone. Its clock reads noon of the phone's current day. */
    public FakeTracker(Context context) {
        this(context, context.getString(R.string.ixsanex_stride_swift));
    }

    /** A J-Style tracker of another model, advertising that name. */
    protected FakeTracker(Context context, String name) {
        // The address, the name and 0xFFF0 go to FakeDevice. The clock then starts at noon of the
        // phone's current day with zero seconds; the milliseconds are those of the moment of
        // construction.
        super(context, ADDRESS, name, 0xFFF0);
        this.name = name;
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        setClock(noon);
    }

    /** The time on its clock now. */
    protected Calendar clock() {
        // Phone time plus lead, so the clock runs on from whatever it was set to. Every call
        // returns a new Calendar that the caller may change.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis() + lead);
        return now;
    }

    private void setClock(Calendar time) {
        // Stores only the offset. Setting noon while the phone reads 09:30 gives a lead of 2.5
        // hours, and clock() then reads noon plus whatever time has passed since.
        lead = time.getTimeInMillis() - System.currentTimeMillis();
    }

    /** What its heart-rate sensor reads during the next measurement, one reading every 10 seconds. */
    public void setPulses(int... beatsPerMinute) {
        // Replaces earlier readings in one step while holding the list's lock.
        synchronized (pulses) {
            pulses.clear();
            for (int b : beatsPerMinute) {
                pulses.add(b);
            }
        }
    }

    /** The device mode the app last set (0x49): 1 sleep, 2 activity; 0 while it has set none. */
    public int getMode() {
        return mode;
    }

    /** Sets the time of day on the tracker's clock. */
    public void setTime(int hour, int minute) {
        // Keeps the date, seconds and milliseconds, and changes only the hour and minute.
        Calendar time = clock();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        setClock(time);
    }

    /** Sets the record of the day daysAgo days before the tracker's today (0 is today). */
    public void setDay(int daysAgo, int steps, int calories, float distanceKm, int activeMinutes) {
        // Example: 3.25 km gives 325 and 210 calories give 21000.
        days.put(daysAgo, new int[]{steps, calories * 100, Math.round(distanceKm * 100), activeMinutes});
    }

    /**
     * A night the tracker recorded from start (on a quarter hour): the movement level of each
     * quarter hour in turn (up to 20 still, up to 100 light, above that restless).
     */
    public void setNight(long start, int... quarterHourLevels) {
        // Level i belongs to start + i × 15 minutes (900000 ms). level() matches times to the
        // millisecond, so start must fall exactly on a quarter hour, and a quarter hour added
        // twice keeps its first level.
        synchronized (nights) {
            for (int i = 0; i < quarterHourLevels.length; i++) {
                nights.add(new long[]{start + i * 900000L, quarterHourLevels[i]});
            }
        }
    }

    /** The tracker's date of the day daysAgo days back, as yyyy-MM-dd. */
    public String date(int daysAgo) {
        // Uses the tracker's clock, not the phone's, so it names the day the tracker calls today;
        // adding to DAY_OF_MONTH rolls over into the month and year.
        Calendar c = clock();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }

    /** The name it advertises. */
    public String getName() {
        return name;
    }

    /** Its product code (model). */
    public String getModel() {
        return MODEL;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** Sets its device id (six bytes, in hex), as the app's set device id (0x05) does. */
    protected void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** The four-digit pairing code the app last wrote, or null. */
    public String getPairingCode() {
        return pairingCode;
    }

    /** What the app wrote to alarm slot 0..4 (the bytes after the command byte, in hex), or null. */
    public String getAlarm(int slot) {
        return alarms[slot];
    }

    @Override
    protected BluetoothGattService service() {
        // One primary service with the characteristic the app writes commands to and the one whose
        // notifications carry the answers.
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(writable(WRITE));
        service.addCharacteristic(subscribable(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        return service;
    }

    /** Answers one command with its notification (two for a day's record). */
    @Override
    protected void onCommand(byte[] c) {
        // Masked to 0 to 255 so that command bytes of 0x80 and above compare correctly in the
        // switch.
        int command = c[0] & 0xFF;
        if (!checked(c)) {
            // For example, a 0x27 with a wrong check byte is answered 0xA7.
            send(NOTIFY, frame(command | 0x80, 16));
            return;
        }
        byte[] r = frame(command, 16);
        switch (command) {
            case 0x27: // version text, then model text
                put(r, 1, VERSION.getBytes(StandardCharsets.US_ASCII));
                // The model text comes from getModel(), so a subclass changes it by overriding
                // that method.
                put(r, 6, getModel().getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x42: // device id in bytes 6..11
                // 12 hex digits become the six bytes 6 to 11.
                put(r, 6, StringUtils.hexStringToByteArray(deviceId));
                break;
            case 0x05: // set device id
                // Bytes 1 to 6 become 12 hex digits, so a later 0x42 returns the same six bytes.
                deviceId = hex(c, 1, 7);
                break;
            case 0x41: { // clock, each field two decimal digits
                Calendar clock = clock();
                // Six BCD bytes from byte 1: year % 100, month + 1 (Calendar months start at 0),
                // day, hour, minute, second.
                put(r, 1, bcd(clock.get(Calendar.YEAR) % 100, clock.get(Calendar.MONTH) + 1,
                        clock.get(Calendar.DAY_OF_MONTH), clock.get(Calendar.HOUR_OF_DAY),
                        clock.get(Calendar.MINUTE), clock.get(Calendar.SECOND)));
                break;
            }
            case 0x01: { // set clock
                Calendar time = clock();
                // Each field is decoded by decimal: the bytes 0x13 and 0x45 give hour 13 and
                // minute 45. The milliseconds stay those of the old clock.
                time.set(2000 + decimal(c[1]), decimal(c[2]) - 1, decimal(c[3]), decimal(c[4]),
                        decimal(c[5]), decimal(c[6]));
                setClock(time);
                break;
            }
            case 0x48: { // today's totals
                // The byte after the command picks the day. Steps go at byte 1, calories at 7 and
                // distance at 10 (three bytes each), active minutes at 13 (two bytes), and bytes 4
                // to 6 stay zero. Example: 4321 steps go out as 00 10 E1.
                int[] d = day(c[1] & 0xFF);
                put(r, 1, number(d[0], 3));
                put(r, 7, number(d[1], 3));
                put(r, 10, number(d[2], 3));
                put(r, 13, number(d[3], 2));
                break;
            }
            case 0x07: { // one day's record, in two frames
                int index = c[1] & 0xFF;
                int[] d = day(index);
                Calendar date = clock();
                date.add(Calendar.DAY_OF_MONTH, -index);
                byte[] when = bcd(date.get(Calendar.YEAR) % 100, date.get(Calendar.MONTH) + 1,
                        date.get(Calendar.DAY_OF_MONTH));
                put(r, 3, when);
                put(r, 6, number(d[0], 3));
                put(r, 12, number(d[1], 3));
                byte[] second = frame(command, 16);
                // Byte 1 tells the two frames apart: 0 in the first, 1 in the second. Both carry
                // the same date in bytes 3 to 5.
                second[1] = 1;
                put(second, 3, when);
                put(second, 6, number(d[2], 3));
                put(second, 9, number(d[3], 2));
                send(NOTIFY, r);
                send(NOTIFY, second);
                // Returns here because both frames are already sent.
                return;
            }
            case 0x43: // one day's sleep: a frame per quarter hour, or one frame without data
                sendSleep(c[1] & 0xFF);
                return;
            case 0x40: // pairing code, four ASCII digits
                // Bytes 1 to 4 are read as ASCII; nothing checks that they are digits.
                pairingCode = new String(c, 1, 4, StandardCharsets.US_ASCII);
                break;
            case 0x23: // alarm slot 0..4, or the rest of its label (slot + 5)
                // Slot bytes of 5 and above carry label text and are acknowledged but not stored.
                // The stored value is bytes 1 to 14, beginning with the slot byte.
                if ((c[1] & 0xFF) < 5) {
                    alarms[c[1] & 0xFF] = hex(c, 1, 15);
                }
                break;
            // These commands are answered with the plain frame and nothing is kept.
            case 0x37: // 12/24 hour display
            case 0x0F: // distance unit
            case 0x0B: // goals
            case 0x02: // user data
            case 0x04: // clear a day
            case 0x20: // workout mode: 0, none running
            case 0x4D: // a call or message notice, shown
                break;
            case 0x49: // device mode: 01, then the mode
                // Byte 1 is 01, and byte 2 is kept as it is: 1 for sleep, 2 for activity.
                mode = c[2];
                break;
            default:
                // A command it does not know gets its error code.
                r = frame(command | 0x80, 16);
        }
        send(NOTIFY, r);
    }

    /**
     * Frames of day index: F0, the date, the quarter hour, FF while asleep, its eight movement
     * samples, the check byte. A day without a recorded night answers with one frame without
     * data.
     */
    private void sendSleep(int index) {
        // Midnight of the day index back, on the tracker's clock. Milliseconds are zeroed so that
        // slot times equal setNight's times exactly.
        Calendar midnight = clock();
        midnight.add(Calendar.DAY_OF_MONTH, -index);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        byte[] when = bcd(midnight.get(Calendar.YEAR) % 100, midnight.get(Calendar.MONTH) + 1,
                midnight.get(Calendar.DAY_OF_MONTH));
        List<byte[]> frames = new ArrayList<>();
        boolean slept = false;
        // The 96 quarter hours of the day. Slot n starts n × 15 minutes after midnight, so 23:00
        // is slot 92.
        for (int slot = 0; slot < 96; slot++) {
            byte[] r = frame(0x43, 16);
            r[1] = (byte) 0xF0;
            put(r, 2, when);
            r[5] = (byte) slot;
            Integer level = level(midnight.getTimeInMillis() + slot * 900000L);
            if (level != null) {
                slept = true;
                // FF marks the slot as asleep, and the level fills all eight sample bytes 7 to 14.
                // A slot without a level keeps zeros there.
                r[6] = (byte) 0xFF;
                Arrays.fill(r, 7, 15, (byte) (int) level);
            }
            // Written last, after the data, because it sums bytes 0 to 14.
            r[15] = checkByte(r);
            frames.add(r);
        }
        // All frames are built first and sent only if at least one slot had a level. Otherwise a
        // single frame goes out with FF in byte 1 instead of F0.
        if (!slept) {
            byte[] none = frame(0x43, 16);
            none[1] = (byte) 0xFF;
            send(NOTIFY, none);
            return;
        }
        for (byte[] r : frames) {
            send(NOTIFY, r);
        }
    }

    private Integer level(long quarterHour) {
        synchronized (nights) {
            for (long[] q : nights) {
                // The first matching entry wins.
                if (q[0] == quarterHour) {
                    return (int) q[1];
                }
            }
        }
        return null;
    }

    private static byte checkByte(byte[] r) {
        // The low 8 bits of the unsigned sum of bytes 0 to 14: a sum of 0x1234 gives 0x34.
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            sum += r[i] & 0xFF;
        }
        return (byte) sum;
    }

    protected int[] day(int index) {
        int[] d = days.get(index);
        // A day that was never set gives zeros.
        return d != null ? d : new int[4];
    }

    /** value as an unsigned big-endian number of the given bytes. */
    protected static byte[] number(int value, int bytes) {
        // Fills from the last byte and drops the bits that do not fit. 4321 in three bytes gives
        // 00 10 E1; 70000 (0x11170) in two bytes gives 11 70.
        byte[] b = new byte[bytes];
        for (int i = bytes - 1; i >= 0; i--) {
            b[i] = (byte) (value & 0xFF);
            value >>= 8;
        }
        return b;
    }

    /** value as a little-endian number of the given bytes. */
    protected static byte[] littleEndian(int value, int bytes) {
        // Lowest byte first: 0x1234 in two bytes gives 34 12.
        byte[] b = new byte[bytes];
        for (int i = 0; i < bytes; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    /** The bytes from..to of a command, in hex. */
    protected static String hex(byte[] c, int from, int to) {
        // from is inclusive and to exclusive, so hex(c, 1, 7) covers six bytes, or 12 hex digits.
        return StringUtils.byteArrayToHexString(Arrays.copyOfRange(c, from, to));
    }

    /** Each value as one byte holding two decimal digits: 31 is 0x31. */
    protected static byte[] bcd(int... values) {
        // Each value must be 0 to 99: 7 gives 0x07 and 59 gives 0x59, while 100 does not fit in
        // two digits.
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) ((values[i] / 10) << 4 | values[i] % 10);
        }
        return b;
    }

    private static int decimal(byte b) {
        // The inverse of bcd: 0x59 gives 5 × 10 + 9 = 59. Nibbles above 9 are not rejected.
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }
}
