// Test stand-in for a device: the Ixsanex Sense scale (product code AW-S100). The scale is
// hardware and is not rebuilt; this plays its side of pairing, of taking a user and of a weigh-in
// over Robolectric's Bluetooth shadows (through FakeDevice).
package ixsanex.app.base.Bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A Sense scale. It keeps up to eight users by user number, each with the account id the app gave
 * it and the profile the app set, and advertises the scale service under a name of six characters
 * starting with 1, then the account id of the person standing on it, low byte first (zeros while
 * nobody stands on it). Once the app subscribes to its notifications:
 * <ul>
 * <li>switched on with nobody on it (to be paired), it sends its password (A0, four bytes, low
 * byte first); when the app then names an account (command 21: the account id, low byte first),
 * it sends a random number (A1, four bytes, low byte first);</li>
 * <li>with someone standing on it, it sends the random number at once, for that person's
 * account;</li>
 * <li>the app answers with the verify code (command 20): the password xor the random number, low
 * byte first; the scale confirms it (83 and the account's user number, 08 while the account has
 * no user on the scale yet);</li>
 * <li>a verified app may give the account a user number and name (command 03: user number, name
 * in ASCII) and set that user's profile (51 07: user number, gender and activity code, age, height
 * in tenths of a centimetre, low byte first, the high byte marked D0);</li>
 * <li>after the app sets the time (command 02), it sends the profile of the person standing on it
 * (C0: user number and the profile as set);</li>
 * <li>when the app lets it go (command 22), it sends that person's weight (0F: kilograms x 100 and
 * the time in seconds since 2010, low byte first) and body composition (fat, water, muscle and
 * bone x 10, low byte first).</li>
 * </ul>
 */
public class FakeScale extends FakeDevice {

    /**
     * Both constructors advertise under this one address, so a test sees the same scale whether it
     * starts unpaired or with a user kept.
     */
    public static final String ADDRESS = "C0:FF:EE:00:00:01";
    /** The password as the app keeps it after pairing, high byte first. */
    public static final String PASSWORD = "1A2B3C4D";

    private static final UUID SERVICE = UUID.fromString(GattAttributes.SCALE_JSCALE_SERVICE);
    private static final UUID WRITE = UUID.fromString(GattAttributes.SCALE_JSCALE_WRITE);
    private static final UUID NOTIFY = UUID.fromString(GattAttributes.SCALE_JSCALE_NOTIFY);
    private static final UUID INFO = UUID.fromString(GattAttributes.SCALE_JSCALE_INDICATE_INFO);
    private static final UUID WEIGHT = UUID.fromString(GattAttributes.SCALE_JSCALE_INDICATE_WEIGHT);
    private static final UUID BODY = UUID.fromString(GattAttributes.SCALE_JSCALE_INDICATE_BODY);

    /** A user kept on the scale. */
    private static class User {
        /**
         * Kept high byte first, the same form as standing and account, so the String equality in
         * userNo and in the 02 and 22 checks can match them.
         */
        String accountId;
        String name;
        // gender and activity code, age, height low byte, height high byte marked D0
        byte[] profile = new byte[4];
    }

    /**
     * Keyed by user number; a second command 03 with the same number replaces the user kept there.
     */
    private final Map<Integer, User> users = new ConcurrentHashMap<>();
    /**
     * Fills the four random bytes anew for every A1, so a verify code matches only the latest
     * random number sent.
     */
    private final SecureRandom randomSource = new SecureRandom();
    // account id (high byte first) of the person standing on the scale, or null
    private volatile String standing;
    // this connection's account, random number and verification
    private volatile String account;
    /**
     * Kept in the order sent, low byte first, so sendRandom writes it as is and case 0x20 reads it
     * back with littleEndian.
     */
    private final byte[] random = new byte[4];
    /**
     * Cleared on every subscription to NOTIFY, so each connection must send a fresh verify code
     * before 03, 51, 02 and 22 take effect.
     */
    private volatile boolean verified;
    /**
     * Set only by setReading; until then a reading goes out as zeros with time zero.
     */
    private float weightKg;
    private float fat, water, muscle, bone;
    private long measuredAt;

    /** A scale switched on to be paired, with nobody on it and no users. */
    public FakeScale(Context context) {
        // A zero account id in the name means nobody stands on it; 0xFFB0 is passed on to
        // FakeDevice as given.
        super(context, ADDRESS, name(null), 0xFFB0);
    }

    /**
     * A scale that keeps the person with that account id and profile (as stored at pairing) as
     * that user number; the person stands on it.
     */
    public FakeScale(Context context, String accountId, int userNo, int genderCode, int age, int heightCm) {
        super(context, ADDRESS, name(accountId), 0xFFB0);
        User u = new User();
        u.accountId = accountId;
        // Example: 175 cm gives 1750 tenths, 0x06D6, so the profile holds D6 as the low byte and
        // 06 | D0 = D6 as the marked high byte.
        int tenths = heightCm * 10;
        u.profile = new byte[]{(byte) genderCode, (byte) age, (byte) tenths, (byte) ((tenths >> 8) | 0xD0)};
        users.put(userNo, u);
        // Standing is set here too, so the first subscription sends A1 at once instead of the
        // password.
        standing = accountId;
    }

    /** The person kept as that user number steps on the scale. */
    public void stepOn(int userNo) {
        // The user number must already be kept, by the second constructor or a command 03, or get
        // returns null and this throws.
        standing = users.get(userNo).accountId;
        // The advertised name now carries the standing account id, low byte first.
        rename(name(standing));
    }

    /** The person standing on the scale steps off. */
    public void stepOff() {
        // Only clears who stands on it; a verified connection keeps its account, but 02 and 22
        // stop answering because account no longer equals standing.
        standing = null;
        rename(name(null));
    }

    /** The account id kept for that user number (high byte first), or null. */
    public String accountId(int userNo) {
        User u = users.get(userNo);
        return u == null ? null : u.accountId;
    }

    /** The name kept for that user number, or null. */
    public String userName(int userNo) {
        User u = users.get(userNo);
        return u == null ? null : u.name;
    }

    /** What the scale measures; taken at that local date and time. */
    public void setReading(float weightKg, float fat, float water, float muscle, float bone,
                           int year, int month, int day, int hour, int minute) {
        this.weightKg = weightKg;
        this.fat = fat;
        this.water = water;
        this.muscle = muscle;
        this.bone = bone;
        // Both calendars are cleared, so milliseconds and unset fields are zero and the difference
        // is whole seconds in the default time zone.
        Calendar since = Calendar.getInstance();
        since.clear();
        since.set(2010, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar at = Calendar.getInstance();
        at.clear();
        // The month parameter is 1-based and becomes Calendar's 0-based month here.
        at.set(year, month - 1, day, hour, minute, 0);
        // Example: a reading exactly one day after the start of the time base gives 86400.
        measuredAt = (at.getTimeInMillis() - since.getTimeInMillis()) / 1000;
    }

    @Override
    protected BluetoothGattService service() {
        // Commands arrive on the one writable characteristic; pairing replies go on NOTIFY, the
        // profile on INFO and the reading on WEIGHT and BODY.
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
        // Only the NOTIFY subscription starts an exchange; subscribing to INFO, WEIGHT or BODY
        // sends nothing.
        if (characteristic.equals(NOTIFY)) {
            // Each subscription starts over: verification is dropped and the account is whoever
            // stands on it now, or null to go through pairing.
            verified = false;
            account = standing;
            if (account == null) {
                byte[] a0 = frame(0xA0, 5);
                // Bytes 1-4 carry the password low byte first; a password of 11223344 would go as
                // 44 33 22 11.
                put(a0, 1, lowFirst(Long.parseLong(PASSWORD, 16), 4));
                send(NOTIFY, a0);
            } else {
                sendRandom();
            }
        }
    }

    private void sendRandom() {
        randomSource.nextBytes(random);
        byte[] a1 = frame(0xA1, 5);
        put(a1, 1, random);
        send(NOTIFY, a1);
    }

    @Override
    protected void onCommand(byte[] c) {
        // A frame whose checksum fails is dropped with no answer.
        if (!summed(c)) {
            return;
        }
        // Masked so command bytes compare as unsigned values against the cases.
        switch (c[0] & 0xFF) {
            case 0x21: // account id
                // Read low byte first and printed as eight hex digits high first, the form
                // standing and users keep; bytes 78 56 34 12 give 12345678. It replaces any
                // account taken at subscription.
                account = String.format("%08X", littleEndian(c, 1, 4));
                sendRandom();
                break;
            case 0x20: { // verify code
                // The random number is read back low byte first, as it was sent, and the result
                // masked to 32 bits; a password 0000FFFF and random 0000F00F would give 00000FF0.
                long expected = (Long.parseLong(PASSWORD, 16) ^ littleEndian(random, 0, 4)) & 0xFFFFFFFFL;
                // A wrong code, or a code before any account is known, leaves the connection
                // unverified and sends nothing.
                verified = account != null && littleEndian(c, 1, 4) == expected;
                if (verified) {
                    byte[] ok = frame(0x83, 2);
                    // userNo gives 8 when the account has no user yet, so a new account is
                    // answered 83 08.
                    ok[1] = (byte) userNo(account);
                    send(NOTIFY, ok);
                }
                break;
            }
            case 0x03: // connect user: user number, name
                if (verified) {
                    User u = new User();
                    u.accountId = account;
                    // The name runs from byte 2 up to but not including the checksum; trim removes
                    // every leading and trailing character at or below the space, zero-byte
                    // padding included.
                    u.name = new String(c, 2, c.length - 3, StandardCharsets.US_ASCII).trim();
                    users.put((int) c[1], u);
                }
                break;
            case 0x51: // user profile
                // Only sub-code 07 for a user number already kept changes anything; bytes 3 to 6
                // become the profile, in the order the constructor builds.
                if (verified && (c[1] & 0xFF) == 0x07 && users.containsKey((int) c[2])) {
                    users.get((int) c[2]).profile = Arrays.copyOfRange(c, 3, 7);
                }
                break;
            case 0x02: // time offset
                // Answered only to the verified account standing on the scale; that account must
                // already have a user number kept, since the profile is looked up through it.
                if (verified && account.equals(standing)) {
                    byte[] profile = frame(0xC0, 20);
                    // The user number goes in byte 2 and the four profile bytes in 3 to 6; byte 1
                    // stays as frame leaves it.
                    profile[2] = (byte) userNo(account);
                    put(profile, 3, users.get(userNo(account)).profile);
                    send(INFO, profile);
                }
                break;
            case 0x22: // done: the reading
                if (verified && account.equals(standing)) {
                    byte[] weight = frame(0x0F, 20);
                    // Example: 72.35 kg rounds to 7235, 0x001C43, sent as 43 1C 00 in bytes 1-3;
                    // bytes 5-8 carry the time.
                    put(weight, 1, lowFirst(Math.round(weightKg * 100), 3));
                    put(weight, 5, lowFirst(measuredAt, 4));
                    send(WEIGHT, weight);
                    // The body frame repeats the time in bytes 1-4; each value is times ten in two
                    // bytes, so fat 21.4 becomes 214, sent as D6 00.
                    byte[] body = frame(0x10, 20);
                    put(body, 1, lowFirst(measuredAt, 4));
                    put(body, 8, lowFirst(Math.round(fat * 10), 2));
                    put(body, 10, lowFirst(Math.round(water * 10), 2));
                    put(body, 12, lowFirst(Math.round(muscle * 10), 2));
                    put(body, 14, lowFirst(Math.round(bone * 10), 2));
                    // Weight always goes out before body, each on its own indicate characteristic.
                    send(BODY, body);
                }
                break;
            default:
                break;
        }
    }

    /** The user number kept for the account, or 8 when the account has none yet. */
    private int userNo(String accountId) {
        // Iteration stops at the first user whose account matches.
        for (Map.Entry<Integer, User> e : users.entrySet()) {
            if (e.getValue().accountId.equals(accountId)) {
                return e.getKey();
            }
        }
        return 8;
    }

    /** Whether the last byte is the sum of the others (a command may be longer than 16 bytes). */
    private static boolean summed(byte[] c) {
        int sum = 0;
        for (int i = 0; i < c.length - 1; i++) {
            // Bytes are masked to unsigned before adding and only the low 8 bits of the sum count;
            // 21 78 56 34 12 sums to 0x135, so the checksum byte must be 35.
            sum += c[i] & 0xFF;
        }
        // A frame of one byte or none is rejected, as there is nothing to check.
        return c.length > 1 && (sum & 0xFF) == (c[c.length - 1] & 0xFF);
    }

    private static String name(String accountId) {
        // Example: account 12345678 gives 1SENSE78563412; nobody standing gives 1SENSE00000000.
        return "1SENSE" + lowByteFirst(accountId == null ? "00000000" : accountId);
    }

    private static String lowByteFirst(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            // Inserting each pair at the front reverses the pair order while keeping the digits
            // within a pair; an odd last digit goes to the front alone.
            sb.insert(0, hex.substring(i, Math.min(i + 2, hex.length())));
        }
        return sb.toString();
    }

    private static long littleEndian(byte[] b, int from, int count) {
        long v = 0;
        for (int i = count - 1; i >= 0; i--) {
            // Reads from the last byte down, so b[from] ends as the lowest byte; 44 33 22 11 gives
            // 0x11223344.
            v = (v << 8) | (b[from + i] & 0xFF);
        }
        return v;
    }

    private static byte[] lowFirst(long value, int bytes) {
        byte[] b = new byte[bytes];
        for (int i = 0; i < bytes; i++) {
            // Bytes beyond the count are dropped; lowFirst(0x1234567, 3) gives 67 45 23.
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }
}
