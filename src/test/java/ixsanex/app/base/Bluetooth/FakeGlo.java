// Test stand-in for a device: the Ixsanex Glo tracker (product code AX-B100-00, a J-Style band
// that measures blood glucose from its heart-rate sensor). The tracker is hardware and is not
// rebuilt; this plays its side of the Bluetooth link over Robolectric's Bluetooth shadows (through
// FakeTracker and FakeDevice), for what the Glo manager sends in pairing, a sync, a heart-rate
// measurement, an alarm setting, a blood-glucose measurement and a firmware update.
package ixsanex.app.base.Bluetooth;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.ixsanex.ixsanex.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * A Glo near the phone, under its name and the J-Style service. What it does as the Swift does it
 * comes from FakeTracker (clock, device id, pairing code, goals, user data, the days it recorded);
 * in its own J-Style format (the command byte first) it answers its version and model (0x27),
 * serial number (0x45), battery level (0x13), settings (0x03 units, time format and wrist, 0x74
 * sleep mode, 0x76 maximum heart rate, 0x31 display, 0x25 move alert, 0x2A preset resting heart
 * rate), its alarms (0x23, all slots in one write), a call or message notice (0x4D, one write of
 * up to 24 characters, the text kept as shown), its history (0x51 days, 0x53 sleep, 0x5A
 * workouts, 0x54 the heart rate it measured and that of its workouts; the records in one
 * notification, ended by the command and FF), the heart-rate measurement (0x28 mode, 0x09 live
 * heart rate, the readings kept in its history) and the blood-glucose mode commands
 * (0x78, status 0 in byte 1: done). Once the app turns the glucose mode on, it streams the
 * heart-rate samples it measured, two in each 0x33 packet (a packet id in bytes 1-2, then one
 * sample every 8 bytes from byte 3). Told to enter its update mode (0x47), it restarts as its boot
 * loader ({@link Bootloader}). A command it does not know is answered with its error code (the
 * command byte with the high bit).
 */
public class FakeGlo extends FakeTracker {

    public static final String MODEL = "AX-B100-00";
    public static final String VERSION = "1.0.0";

    private final Context context;
    private final String serialNumber;
    /**
     * Twelve beat intervals, sent two to a packet when a glucose measurement starts.
     */
    private final List<Integer> samples = new ArrayList<>();
    // start of each 5-minute sleep sample, its movement level
    private final List<long[]> sleep = new ArrayList<>();
    // start, minutes, steps, distance (hundredths of a km), calories, beats per minute
    private final List<long[]> workouts = new ArrayList<>();
    // the heart-rate records (0x54) of its measurements, newest first
    private final List<byte[]> measured = new ArrayList<>();
    /**
     * Indexed by the slot byte of an alarm write, so a slot outside 0..4 throws.
     */
    private final String[] alarms = new String[5];
    /**
     * The radio thread adds to this list while the test reads it. shown() hands out this live
     * list, so iterating it needs its lock.
     */
    private final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile because it is set on the radio thread and read from the test's thread.
     */
    private volatile Bootloader bootloader;

    /**
     * Puts a Glo with that serial number in range of the phone. Its heart-rate samples are the
     * beat-to-beat intervals (ms) of a steady pulse of 75 a minute: 800 and 812, in turn.
     */
    public FakeGlo(Context context, String serialNumber) {
        super(context, context.getString(R.string.ixsanex_glo));
        this.context = context;
        this.serialNumber = serialNumber;
        // i % 2 alternates 0 and 1, giving 800, 812, 800, … for twelve samples and six 0x33
        // packets.
        for (int i = 0; i < 12; i++) {
            samples.add(800 + (i % 2) * 12);
        }
    }

    @Override
    public String getModel() {
        return MODEL;
    }

    /** The samples it streams in a glucose measurement, in order. */
    public List<Integer> samples() {
        // A read-only view of the live list, not a copy.
        return Collections.unmodifiableList(samples);
    }

    /** A sleep the Glo recorded from start (on a minute): the movement level of each 5 minutes. */
    public void addSleep(long start, int... fiveMinuteLevels) {
        synchronized (sleep) {
            for (int i = 0; i < fiveMinuteLevels.length; i++) {
                // Samples are 300 000 ms (5 minutes) apart, so levels 3, 1, 2 from 23:00 become
                // samples at 23:00, 23:05 and 23:10.
                sleep.add(new long[]{start + i * 300000L, fiveMinuteLevels[i]});
            }
        }
    }

    /**
     * A workout from start (on a minute boundary) of whole minutes, all of moderate intensity; its
     * heart rate is read every 10 seconds at a steady bpm.
     */
    public void addWorkout(long start, int minutes, int steps, float distanceKm, int calories, int bpm) {
        synchronized (workouts) {
            // Distance is kept in hundredths of a km, rounded: 1.5 km is stored as 150.
            workouts.add(new long[]{start, minutes, steps, Math.round(distanceKm * 100), calories, bpm});
        }
    }

    /**
     * What the app wrote to alarm slot 0..4 (on/off, 01, hour, minute, days, label length, the
     * label), in hex, or null.
     */
    @Override
    public String getAlarm(int slot) {
        // A slot outside 0..4 throws; a slot the app never wrote is null.
        return alarms[slot];
    }

    /** The texts of the call and message notices it showed, in order. */
    public List<String> shown() {
        return shown;
    }

    /** Its boot loader, once the app has put it in its update mode; else null. */
    public Bootloader bootloader() {
        return bootloader;
    }

    @Override
    protected void onCommand(byte[] c) {
        int command = c[0] & 0xFF;
        // all alarm slots, or a notice of more than 12 characters (shown): one longer write
        if ((command == 0x23 || command == 0x4D) && c.length > 16 && checkedLong(c)) {
            if (command == 0x23) {
                setAlarms(c);
            } else {
                show(c);
            }
            // The reply to a long write is a bare 16-byte acknowledgement carrying only the
            // command byte.
            send(NOTIFY, frame(command, 16));
            return;
        }
        // A write that fails the 16-byte check is left to the superclass.
        if (!checked(c)) {
            super.onCommand(c);
            return;
        }
        // The default answer: the command byte followed by zeros, filled in by the cases below.
        byte[] r = frame(command, 16);
        switch (command) {
            case 0x27: // version text, then model text
                // The 5 version bytes occupy bytes 1 to 5 and the 10 model bytes occupy bytes 6 to
                // 15, exactly filling the frame.
                put(r, 1, VERSION.getBytes(StandardCharsets.US_ASCII));
                put(r, 6, MODEL.getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x45: // serial number, ASCII from byte 1
                // The serial number must be at most 15 ASCII bytes to fit after the command byte.
                put(r, 1, serialNumber.getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x13: // battery level, percent
                r[1] = 80;
                break;
            case 0x28: // workout mode (none: 0) and battery warning (none: 0)
                break;
            case 0x09: // live heart rate on (1), with its readings in byte 17, or off (0)
                // Only a 1 in byte 1 turns it on; any other value is taken as off.
                sendLiveHeartRate(c[1] == 1);
                return;
            case 0x51: // the days it holds
                sendDays();
                return;
            case 0x53: // its sleep, newest first
                sendSleep();
                return;
            case 0x5A: // its workouts
                sendWorkouts();
                return;
            case 0x54: // the heart rate of its workouts
                sendHeartRate();
                return;
            case 0x03: // units, time format, wrist raise, wrist
            case 0x74: // sleep mode
            case 0x76: // maximum heart rate
            case 0x31: // display
            case 0x25: // move alert
            case 0x2A: // preset resting heart rate
                break;
            case 0x4D: // a notice of up to 12 characters, shown
                show(c);
                break;
            case 0x78: // glucose mode: 1 on, 3 off, 4 progress, 2 result
                // The acknowledgement goes out first, then the sample stream, and only for the on
                // command.
                send(NOTIFY, r);
                if (c[1] == 1) {
                    // Reads samples in pairs, so the list must hold an even count. The packet id
                    // goes in byte 2 only, with byte 1 left 0.
                    for (int i = 0; i < samples.size(); i += 2) {
                        byte[] p = frame(0x33, 20);
                        p[2] = (byte) (i / 2);
                        // High byte first: 812 is sent as 0x03 0x2C, and the second sample of the
                        // pair goes at byte 11.
                        put(p, 3, new byte[]{(byte) (samples.get(i) >> 8), samples.get(i).byteValue()});
                        put(p, 11, new byte[]{(byte) (samples.get(i + 1) >> 8), samples.get(i + 1).byteValue()});
                        send(NOTIFY, p);
                    }
                }
                return;
            case 0x47: // update mode: acknowledges, then restarts as its boot loader
                send(NOTIFY, r);
                // A new device is registered at the boot loader's address; this tracker's own
                // registration stays as it was.
                bootloader = new Bootloader(context);
                return;
            default:
                super.onCommand(c);
                return;
        }
        send(NOTIFY, r);
    }

    /** Keeps the text of a notice: 4D, its type, its length in hex digits, the text. */
    private void show(byte[] c) {
        // c[2] counts hex digits, two per character, so a length of 4 keeps 2 characters starting
        // at byte 3. A zero or negative length keeps nothing.
        if (c[2] > 0) {
            shown.add(new String(c, 3, c[2] / 2, StandardCharsets.US_ASCII));
        }
    }

    /** Each alarm of the write: 23, the count, its slot, then its 36 bytes; 23 FF ends the list. */
    private void setAlarms(byte[] c) {
        // Blocks are 39 bytes each. The loop stops at the end of the write, at a block not
        // starting with 0x23, or at a count byte of FF. A block is read only if at least one byte
        // follows it, as the trailing sum does.
        for (int at = 0; at + 39 < c.length && c[at] == 0x23 && c[at + 1] != (byte) 0xFF; at += 39) {
            // Keeps the block from its on/off byte through the label, whose length is the byte at
            // offset 8 of the block.
            alarms[c[at + 2]] = hex(c, at + 3, at + 9 + c[at + 8]);
        }
    }

    private void sendLiveHeartRate(boolean on) {
        // The superclass's pulses are copied under their lock. Turning the mode off sends a single
        // reading of 0.
        List<Integer> readings = new ArrayList<>();
        synchronized (pulses) {
            readings.addAll(on ? pulses : Collections.singletonList(0));
        }
        if (on) {
            // Only the on command adds a record to the history that 0x54 later reports.
            keep(readings);
        }
        for (int bpm : readings) {
            byte[] r = frame(0x09, 20);
            r[17] = (byte) bpm;
            send(NOTIFY, r);
        }
    }

    /**
     * Keeps the readings in its heart-rate history: a record whose readings are 10 seconds apart,
     * the first (byte 9) at the time on its clock as the measurement starts, the slots after the
     * last empty (0).
     */
    private void keep(List<Integer> readings) {
        byte[] r = frame(0x54, 24);
        put(r, 3, stamp(clock().getTimeInMillis()));
        // Readings beyond 15 are dropped, and unused slots stay 0.
        for (int i = 0; i < readings.size() && i < 15; i++) {
            r[9 + i] = (byte) (int) readings.get(i);
        }
        synchronized (measured) {
            // Inserted at the front so that the newest measurement comes first.
            measured.add(0, r);
        }
    }

    /**
     * A 22-byte record for each day that has one (today is day 0): its index, the date, steps,
     * active seconds, distance in hundredths of a km and calories in hundredths, little-endian.
     */
    private void sendDays() {
        List<byte[]> records = new ArrayList<>();
        // Covers the last 30 days and skips any day whose four totals are all 0, so the indexes in
        // the sent records can have gaps.
        for (int index = 0; index < 30; index++) {
            int[] d = day(index);
            if (d[0] == 0 && d[1] == 0 && d[2] == 0 && d[3] == 0) {
                continue;
            }
            Calendar date = clock();
            date.add(Calendar.DAY_OF_MONTH, -index);
            byte[] r = frame(0x51, 22);
            r[1] = (byte) index;
            put(r, 2, bcd(date.get(Calendar.YEAR) % 100, date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)));
            put(r, 5, littleEndian(d[0], 4));
            // The fourth total is multiplied by 60 to give seconds.
            put(r, 9, littleEndian(d[3] * 60, 4));
            put(r, 13, littleEndian(d[2], 4));
            put(r, 17, littleEndian(d[1], 4));
            records.add(r);
        }
        sendRecords(0x51, records);
    }

    /**
     * 34-byte records of up to two hours, newest first: the index, the start, the number of
     * 5-minute samples and the samples.
     */
    private void sendSleep() {
        List<long[]> all;
        synchronized (sleep) {
            all = new ArrayList<>(sleep);
        }
        // The samples are sorted by start time so that runs of consecutive samples can be grouped.
        Collections.sort(all, new Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                return Long.compare(a[0], b[0]);
            }
        });
        List<byte[]> records = new ArrayList<>();
        for (int i = 0; i < all.size(); ) {
            byte[] r = frame(0x53, 34);
            put(r, 3, stamp(all.get(i)[0]));
            int count = 0;
            // A record takes up to 24 samples (two hours) that are each 5 minutes after the last;
            // a gap or a full record starts a new one. Samples at 22:00, 22:05 and 22:15 give two
            // records.
            while (i < all.size() && count < 24 && (count == 0 || all.get(i)[0] == all.get(i - 1)[0] + 300000L)) {
                r[10 + count++] = (byte) all.get(i++)[1];
            }
            r[9] = (byte) count;
            // Each record goes to the front, so the list ends newest first. Indexes are given
            // afterwards, once the order is known.
            records.add(0, r);
        }
        for (int index = 0; index < records.size(); index++) {
            records.get(index)[1] = (byte) index;
        }
        sendRecords(0x53, records);
    }

    /**
     * A 21-byte record each: the index, the start (to the minute), seconds, steps, distance in
     * hundredths of a km, calories, moderate and vigorous minutes, little-endian.
     */
    private void sendWorkouts() {
        List<byte[]> records = new ArrayList<>();
        List<long[]> all = workouts();
        for (int index = 0; index < all.size(); index++) {
            long[] w = all.get(index);
            byte[] r = frame(0x5A, 21);
            r[1] = (byte) index;
            // Only the first five stamp bytes are used, so seconds are dropped.
            put(r, 3, Arrays.copyOf(stamp(w[0]), 5));
            // Minutes times 60 as two little-endian bytes: 30 minutes is 1800, sent as 08 07. The
            // vigorous minutes at bytes 19 and 20 stay 0.
            put(r, 8, littleEndian((int) w[1] * 60, 2));
            put(r, 11, littleEndian((int) w[2], 2));
            put(r, 13, littleEndian((int) w[3], 2));
            put(r, 15, littleEndian((int) w[4], 2));
            put(r, 17, littleEndian((int) w[1], 2));
            records.add(r);
        }
        sendRecords(0x5A, records);
    }

    /**
     * Its measurements' and then its workouts' heart rate in 24-byte records of 15 readings, 10
     * seconds apart: the index, the time of the first reading, the readings from the newest (byte
     * 23) to the first (byte 9).
     */
    private void sendHeartRate() {
        List<byte[]> records = new ArrayList<>();
        int index = 0;
        synchronized (measured) {
            for (byte[] m : measured) {
                // Cloned so that writing the index does not change the kept record.
                byte[] r = m.clone();
                r[1] = (byte) index++;
                records.add(r);
            }
        }
        for (long[] w : workouts()) {
            // One record per 150 s, that is 15 readings 10 s apart, so a 30-minute workout gives
            // 12 records, every reading at its steady bpm. Indexes continue after those of the
            // measurements.
            for (int second = 0; second < w[1] * 60; second += 150) {
                byte[] r = frame(0x54, 24);
                r[1] = (byte) index++;
                put(r, 3, stamp(w[0] + second * 1000L));
                Arrays.fill(r, 9, 24, (byte) w[5]);
                records.add(r);
            }
        }
        sendRecords(0x54, records);
    }

    private List<long[]> workouts() {
        synchronized (workouts) {
            return new ArrayList<>(workouts);
        }
    }

    /** The records in one notification, ended by the command and FF. */
    private void sendRecords(int command, List<byte[]> records) {
        // With no records the notification is just the command byte and FF.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] r : records) {
            out.write(r, 0, r.length);
        }
        out.write(command);
        out.write(0xFF);
        send(NOTIFY, out.toByteArray());
    }

    /** yy MM dd HH mm ss, two decimal digits a byte. */
    private static byte[] stamp(long time) {
        // Uses the default time zone, so the stamp shows the local wall-clock time.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return bcd(c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    /** Whether a write longer than 16 bytes ends with the sum of the bytes before it. */
    private static boolean checkedLong(byte[] c) {
        // Example: bytes summing to 0x2F1 before the last byte need a last byte of 0xF1.
        int sum = 0;
        for (int i = 0; i < c.length - 1; i++) {
            sum += c[i] & 0xFF;
        }
        return (sum & 0xFF) == (c[c.length - 1] & 0xFF);
    }

    /**
     * The Glo in its update mode: its boot loader advertises under a DFU name at the next address
     * and accepts a connection, but offers no firmware transfer service, so a transfer is refused.
     */
    public static class Bootloader extends FakeDevice {

        public static final String ADDRESS = "D3:5A:10:20:30:42";

        Bootloader(Context context) {
            // Advertised under its own name and 16-bit service value, at a fixed address.
            super(context, ADDRESS, "DfuGlo", 0x1530);
        }

        @Override
        protected BluetoothGattService service() {
            // Generic Access only: no DFU service
            return new BluetoothGattService(UUID.fromString("00001800-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
        }

        /**
         * Ignores every command; the device base class still records each write in received().
         */
        @Override
        protected void onCommand(byte[] command) {
        }
    }
}
