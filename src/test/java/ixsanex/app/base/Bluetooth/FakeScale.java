// Test stand-in for a device: the Ixsanex Sense scale (product code AW-S100). The scale is
// hardware and is not rebuilt; this plays its side of a weigh-in over Robolectric's Bluetooth
// shadows (through FakeDevice).
package ixsanex.app.base.Bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.Calendar;
import java.util.UUID;

/**
 * A Sense scale with one person standing on it, after it was paired. While someone stands on it,
 * it advertises the scale service under a name whose part after the sixth character is that
 * person's account id, low byte first. A weigh-in then goes:
 * <ul>
 * <li>once the app subscribes to its notifications, it sends a random number (A1, four bytes,
 * low byte first);</li>
 * <li>the app answers with the verify code (command 20): the paired password xor the random
 * number, low byte first; the scale confirms it (83 and the user number);</li>
 * <li>after the app sets the time (command 02), a verified scale sends the person's profile (C0:
 * user number, gender code, age, height in tenths of a centimetre with the high byte marked D0);
 * </li>
 * <li>when the app lets it go (command 22), it sends the weight (0F: kilograms x 100 and the
 * time in seconds since 2010, low byte first) and the body composition (fat, water, muscle and
 * bone x 10, low byte first).</li>
 * </ul>
 */
public class FakeScale extends FakeDevice {

    public static final String ADDRESS = "C0:FF:EE:00:00:01";
    /** The password as the app keeps it after pairing, high byte first. */
    public static final String PASSWORD = "1A2B3C4D";

    private static final UUID SERVICE = UUID.fromString(GattAttributes.SCALE_JSCALE_SERVICE);
    private static final UUID WRITE = UUID.fromString(GattAttributes.SCALE_JSCALE_WRITE);
    private static final UUID NOTIFY = UUID.fromString(GattAttributes.SCALE_JSCALE_NOTIFY);
    private static final UUID INFO = UUID.fromString(GattAttributes.SCALE_JSCALE_INDICATE_INFO);
    private static final UUID WEIGHT = UUID.fromString(GattAttributes.SCALE_JSCALE_INDICATE_WEIGHT);
    private static final UUID BODY = UUID.fromString(GattAttributes.SCALE_JSCALE_INDICATE_BODY);

    private static final byte[] RANDOM = {0x5A, 0x11, (byte) 0xC3, 0x07};

    private final int userNo;
    private final int genderCode;
    private final int age;
    private final int heightCm;
    private float weightKg;
    private float fat, water, muscle, bone;
    private long measuredAt;
    private volatile boolean verified;

    /**
     * The person with that account id and profile (as stored on the scale at pairing) standing on
     * the scale.
     */
    public FakeScale(Context context, String accountId, int userNo, int genderCode, int age, int heightCm) {
        super(context, ADDRESS, "SENSE_" + lowByteFirst(accountId), 0xFFB0);
        this.userNo = userNo;
        this.genderCode = genderCode;
        this.age = age;
        this.heightCm = heightCm;
    }

    /** What the scale measures; taken at that local date and time. */
    public void setReading(float weightKg, float fat, float water, float muscle, float bone,
                           int year, int month, int day, int hour, int minute) {
        this.weightKg = weightKg;
        this.fat = fat;
        this.water = water;
        this.muscle = muscle;
        this.bone = bone;
        Calendar since = Calendar.getInstance();
        since.clear();
        since.set(2010, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar at = Calendar.getInstance();
        at.clear();
        at.set(year, month - 1, day, hour, minute, 0);
        measuredAt = (at.getTimeInMillis() - since.getTimeInMillis()) / 1000;
    }

    @Override
    protected BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(writable(WRITE));
        service.addCharacteristic(subscribable(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.addCharacteristic(subscribable(INFO, BluetoothGattCharacteristic.PROPERTY_INDICATE));
        service.addCharacteristic(subscribable(WEIGHT, BluetoothGattCharacteristic.PROPERTY_INDICATE));
        service.addCharacteristic(subscribable(BODY, BluetoothGattCharacteristic.PROPERTY_INDICATE));
        return service;
    }

    @Override
    protected void onSubscribed(UUID characteristic) {
        if (characteristic.equals(NOTIFY)) {
            byte[] a1 = frame(0xA1, 5);
            put(a1, 1, RANDOM);
            send(NOTIFY, a1);
        }
    }

    @Override
    protected void onCommand(byte[] c) {
        if (!checked(c)) {
            return;
        }
        switch (c[0] & 0xFF) {
            case 0x20: { // verify code
                long expected = (Long.parseLong(PASSWORD, 16) ^ littleEndian(RANDOM, 0, 4)) & 0xFFFFFFFFL;
                verified = littleEndian(c, 1, 4) == expected;
                if (verified) {
                    byte[] ok = frame(0x83, 2);
                    ok[1] = (byte) userNo;
                    send(NOTIFY, ok);
                }
                break;
            }
            case 0x02: // time offset
                if (verified) {
                    int tenths = heightCm * 10;
                    byte[] profile = frame(0xC0, 20);
                    profile[2] = (byte) userNo;
                    profile[3] = (byte) genderCode;
                    profile[4] = (byte) age;
                    profile[5] = (byte) tenths;
                    profile[6] = (byte) ((tenths >> 8) | 0xD0);
                    send(INFO, profile);
                }
                break;
            case 0x22: // done: the reading
                if (verified) {
                    byte[] weight = frame(0x0F, 20);
                    put(weight, 1, lowFirst(Math.round(weightKg * 100), 3));
                    put(weight, 5, lowFirst(measuredAt, 4));
                    send(WEIGHT, weight);
                    byte[] body = frame(0x10, 20);
                    put(body, 1, lowFirst(measuredAt, 4));
                    put(body, 8, lowFirst(Math.round(fat * 10), 2));
                    put(body, 10, lowFirst(Math.round(water * 10), 2));
                    put(body, 12, lowFirst(Math.round(muscle * 10), 2));
                    put(body, 14, lowFirst(Math.round(bone * 10), 2));
                    send(BODY, body);
                }
                break;
            default:
                break;
        }
    }

    private static String lowByteFirst(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            sb.insert(0, hex.substring(i, Math.min(i + 2, hex.length())));
        }
        return sb.toString();
    }

    private static long littleEndian(byte[] b, int from, int count) {
        long v = 0;
        for (int i = count - 1; i >= 0; i--) {
            v = (v << 8) | (b[from + i] & 0xFF);
        }
        return v;
    }

    private static byte[] lowFirst(long value, int bytes) {
        byte[] b = new byte[bytes];
        for (int i = 0; i < bytes; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }
}
