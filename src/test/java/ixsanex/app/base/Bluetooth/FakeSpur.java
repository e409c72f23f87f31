// Test stand-in for a device: the Ixsanex Spur tracker (product code AX-H100), a J-Style band with a
// heart-rate sensor. The tracker is hardware and is not rebuilt; this plays its side of the
// Bluetooth link (through FakeTracker and FakeDevice).
package ixsanex.app.base.Bluetooth;

import android.content.Context;

import com.ixsanex.ixsanex.R;

import java.util.Calendar;

/**
 * A Spur near the phone: what the Swift does (FakeTracker), and a resting heart-rate measurement
 * and the Spur's settings. Its sensor reads the pulses the test gives, one every 10 seconds of a
 * measurement; a measurement is kept as its latest workout (start, end) with the samples as its
 * heart-rate record. The settings it receives (display, wrist raise, auto sleep, resting heart
 * rate, preset resting heart-rate time) are kept as sent.
 */
public class FakeSpur extends FakeTracker {

    public static final String MODEL = "AX-H100";

    /**
     * Set from the tracker's clock when a measurement starts.
     */
    private volatile long measuredFrom;
    /**
     * Null until a measurement stops; then the pulses at that moment, in the order given.
     */
    private volatile int[] measured;
    private volatile int restingHeartRate;
    private volatile String display, wristRaise, autoSleep, presetRestingHeartRate;

    public FakeSpur(Context context) {
        super(context, context.getString(R.string.ixsanex_spur));
    }

    @Override
    public String getModel() {
        return MODEL;
    }

    public int getRestingHeartRate() {
        return restingHeartRate;
    }

    /** The display switches sent (steps, distance, calories, active time, clock), in hex. */
    public String getDisplay() {
        return display;
    }

    /** Wrist raise on/off and the wrist, in hex. */
    public String getWristRaise() {
        return wristRaise;
    }

    public String getAutoSleep() {
        return autoSleep;
    }

    /** On/off, from HHmm, to HHmm, the days, in hex. */
    public String getPresetRestingHeartRate() {
        return presetRestingHeartRate;
    }

    @Override
    protected void onCommand(byte[] c) {
        int command = c[0] & 0xFF;
        if (!checked(c)) {
            super.onCommand(c);
            return;
        }
        byte[] r = frame(command, 16);
        switch (command) {
            case 0x13: // battery, percent as two decimal digits
                put(r, 1, bcd(80));
                break;
            case 0x19: // heart-rate measurement on (1) or off (0)
                if (c[1] == 1) {
                    // Starting only records the time; pulses already given are kept and counted
                    // when it stops.
                    measuredFrom = clock().getTimeInMillis();
                } else {
                    synchronized (pulses) {
                        // Copied under the lock; unlike FakeSpark the pulses are not cleared, so a
                        // later stop copies them again along with any new ones.
                        measured = new int[pulses.size()];
                        for (int i = 0; i < measured.length; i++) {
                            measured[i] = pulses.get(i);
                        }
                    }
                }
                break;
            case 0x2C: // live heart rate on/off: answers with the first reading
                synchronized (pulses) {
                    r[1] = (byte) (pulses.isEmpty() ? 0 : (int) pulses.get(0));
                }
                break;
            case 0x2F: // the measurement's heart-rate record
                sendHeartRates();
                return;
            case 0x75: // latest workout, in two frames
                sendMeasurementWorkout(c[1] & 0xFF);
                return;
            case 0x72: // resting heart rate
                // Kept unsigned, 0 to 255.
                restingHeartRate = c[1] & 0xFF;
                break;
            case 0x31:
                // Six bytes from byte 1 are kept as hex; 0x35 keeps three, 0x60 two and 0x2A
                // seven.
                display = hex(c, 1, 6);
                break;
            case 0x35:
                wristRaise = hex(c, 1, 3);
                break;
            case 0x60:
                autoSleep = hex(c, 1, 2);
                break;
            case 0x2A:
                presetRestingHeartRate = hex(c, 1, 7);
                break;
            case 0x76: // maximum heart rate
            case 0x74: // sleep mode: automatic (0) or manual (1)
                // Acknowledged with the answer frame only; nothing is kept.
                break;
            default:
                super.onCommand(c);
                return;
        }
        send(NOTIFY, r);
    }

    /**
     * Packets 0..2 of 12 samples (the last one filled with its last sample) stamped with the
     * measurement's start, packet 3 closing the record, then the end frame (FF).
     */
    private void sendHeartRates() {
        // Read once into a local, so a stop arriving meanwhile cannot change the samples halfway
        // through.
        int[] samples = measured;
        if (samples != null && samples.length > 0) {
            Calendar from = Calendar.getInstance();
            from.setTimeInMillis(measuredFrom);
            byte[] when = bcd(from.get(Calendar.YEAR) % 100, from.get(Calendar.MONTH) + 1,
                    from.get(Calendar.DAY_OF_MONTH), from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE));
            // At most three packets, 36 samples; later samples are not sent, and a packet is
            // started only while at least one real sample is left for it.
            for (int packet = 0; packet < 3 && packet * 12 < samples.length; packet++) {
                byte[] r = frame(0x2F, 20);
                r[1] = (byte) packet;
                put(r, 2, when);
                for (int i = 0; i < 12; i++) {
                    // Slots past the end repeat the last sample; with 20 samples, packet 1 holds
                    // samples 12-19 then sample 19 four more times.
                    r[7 + i] = (byte) samples[Math.min(packet * 12 + i, samples.length - 1)];
                }
                send(NOTIFY, r);
            }
            // Packet 3 carries only the timestamp and closes the record.
            byte[] close = frame(0x2F, 20);
            close[1] = 3;
            put(close, 2, when);
            send(NOTIFY, close);
        }
        // The end frame always goes out, so with no measurement the answer is FF alone.
        byte[] end = frame(0x2F, 20);
        end[1] = (byte) 0xFF;
        send(NOTIFY, end);
    }

    /**
     * Workout index 0 is the last measurement: start, end and active seconds counted from the
     * tracker's epoch (31 Dec 1999, 00:00), then distance, calories (floats) and steps, all
     * little-endian; none is answered with FF.
     */
    private void sendMeasurementWorkout(int index) {
        int[] samples = measured;
        // Any index but 0, or no stopped measurement, is answered with FF.
        if (index != 0 || samples == null) {
            byte[] none = frame(0x75, 16);
            none[1] = (byte) 0xFF;
            send(NOTIFY, none);
            return;
        }
        Calendar epoch = clock();
        // Built from the tracker's clock so its time zone matches measuredFrom; day 0 of January
        // rolls back, Calendar being lenient by default, to the last day of the month before.
        epoch.set(2000, Calendar.JANUARY, 0, 0, 0, 0);
        epoch.set(Calendar.MILLISECOND, 0);
        // Whole seconds since that epoch; the division drops the start's milliseconds.
        int start = (int) ((measuredFrom - epoch.getTimeInMillis()) / 1000);
        // Ten seconds per sample: 18 samples give 180 seconds, so end is start + 180 and active
        // time 180.
        int seconds = samples.length * 10;
        byte[] first = frame(0x75, 16);
        put(first, 2, littleEndian(start, 4));
        put(first, 6, littleEndian(start + seconds, 4));
        put(first, 10, littleEndian(seconds, 4));
        byte[] second = frame(0x75, 16);
        second[1] = 1;
        // Distance and calories go as the bits of 0.0f; steps are not set here.
        put(second, 2, littleEndian(Float.floatToIntBits(0f), 4));
        put(second, 6, littleEndian(Float.floatToIntBits(0f), 4));
        // The first frame is always sent before the second.
        send(NOTIFY, first);
        send(NOTIFY, second);
    }
}
