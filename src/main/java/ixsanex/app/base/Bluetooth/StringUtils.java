/*
 * Converts between bytes, hex strings and binary strings, and builds the hex fields, check bytes
 * and date parameters of the tracker and scale commands. Most helpers pass through pad and the
 * HEX_DIGITS table, so the output is upper-case hex without separators. parseAdvertisedData is
 * separate from the command helpers: it walks a raw advertisement record and returns a
 * BleAdvertisedData holding the UUIDs and name it found. All methods are static and keep no state
 * between calls.
 */
package ixsanex.app.base.Bluetooth;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Hex helpers for the tracker and scale commands. Hex strings carry two characters per byte and
 * are written in upper case; parsing accepts either case. Multi-byte values go out big-endian, as
 * the trackers send them back; the scale's little-endian fields are turned round with
 * reverseHexString.
 */
public class StringUtils {

    /**
     * Indexed by a nibble value 0 to 15, so a nibble maps straight to its upper-case digit.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /** One byte as two hex digits, for example (byte) 0x0B gives "0B" and (byte) -1 gives "FF". */
    public static String byteToHexString(byte b) {
        // The byte is sign-extended to int before the shift, so the mask is needed: (byte) -1
        // shifted gives -1, and & 0x0F turns it into 15, the digit F.
        return new String(new char[]{HEX_DIGITS[(b >> 4) & 0x0F], HEX_DIGITS[b & 0x0F]});
    }

    /** Every byte as two hex digits, joined without separator. A null array gives "". */
    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(byteToHexString(b));
        }
        return sb.toString();
    }

    /**
     * "0B1A" gives {0x0B, 0x1A}. An odd number of digits is read as if a "0" stood in front, so
     * "B1A" gives {0x0B, 0x1A} too.
     */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        hex = hex.trim();
        // Padding at the front keeps the byte values right-aligned, so "B1A" reads as 0B 1A rather
        // than B1 A0.
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            // Values from 128 to 255 wrap into negative bytes, which is how Java holds unsigned
            // bytes: "FF" gives -1.
            data[i] = (byte) ((high << 4) + low);
        }
        return data;
    }

    /**
     * Repeats padString before (left) or after the text until it is at least length characters
     * long. Text already that long is returned unchanged.
     */
    public static String pad(String text, String padString, int length, boolean left) {
        if (text == null) {
            text = "";
        }
        // An empty pad string could never lengthen the text, so the loop below would never end
        // without this return.
        if (padString == null || padString.isEmpty()) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text);
        // Each pass adds the whole padString, so with a one-character pad the result is exactly
        // length characters.
        while (sb.length() < length) {
            if (left) {
                sb.insert(0, padString);
            } else {
                sb.append(padString);
            }
        }
        return sb.toString();
    }

    /**
     * A value as hex with an even number of digits, at least two: 10 gives "0A", 300 gives
     * "012C". Used for one-byte fields.
     */
    public static String intToHexString(int value) {
        // Negative values give eight digits of two's complement: -1 gives "FFFFFFFF".
        String hex = Integer.toHexString(value).toUpperCase(Locale.US);
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * A value as hex padded on the left with "0" to the given number of bytes, two digits each,
     * for example (255, 6) gives "0000000000FF", a six-byte tracker device id. A longer value
     * keeps all its digits.
     */
    public static String intToHexString(int value, int bytes) {
        // Unlike the one-argument form, the digit count here is fixed by bytes rather than made
        // even: (5, 2) gives "0005".
        return pad(Integer.toHexString(value).toUpperCase(Locale.US), "0", bytes * 2, true);
    }

    /**
     * A goal or threshold field of the J-Style goal and move-alert commands, big-endian. Field 0
     * (steps) takes four bytes, because a steps goal can pass 65535; the other fields (calories,
     * distance in hundredths, active minutes, the fixed 1439 minute field and the move-alert
     * threshold) take two bytes. For example (10000, 0) gives "00002710" and (1439, 4) gives
     * "059F".
     */
    public static String intLongToHexString(int value, int field) {
        int bytes = field == 0 ? 4 : 2;
        // The mask keeps the low four or two bytes, so a negative value is written as two's
        // complement: (-1, 1) gives "FFFF".
        long masked = value & (bytes == 4 ? 0xFFFFFFFFL : 0xFFFFL);
        return pad(Long.toHexString(masked).toUpperCase(Locale.US), "0", bytes * 2, true);
    }

    /**
     * Turns the byte order of a hex string round, keeping each byte's two digits together:
     * "102700" gives "002710". An odd leading digit is kept as a byte of its own.
     */
    public static String reverseHexString(String hex) {
        if (hex == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(hex.length());
        int end = hex.length();
        while (end > 0) {
            // Math.max stops start at 0, so an odd-length string ends on its single leading digit:
            // "ABC" gives "BCA".
            int start = Math.max(0, end - 2);
            sb.append(hex, start, end);
            end = start;
        }
        return sb.toString();
    }

    /**
     * A string of binary digits as hex without padding: "00111" gives "7", "10000000" gives "80".
     */
    public static String binaryToHex(String binary) {
        if (binary == null || binary.isEmpty()) {
            return "0";
        }
        // A character other than 0 or 1, or more than 63 significant digits, makes Long.parseLong
        // throw NumberFormatException to the caller.
        return Long.toHexString(Long.parseLong(binary, 2)).toUpperCase(Locale.US);
    }

    /**
     * The date and time as the J-Style set-time parameters: six bytes yy MM dd HH mm ss, each
     * written as two decimal digits (BCD), the way the trackers report their own time. For
     * example "2020/01/31 08:05:00" gives "200131080500". A date that does not match the pattern
     * falls back to the current time.
     */
    public static String convertDateTimeToHexStringCommandJStyle(String dateTime, String pattern) {
        // Starts at the current time, which is what stays when parsing fails.
        Calendar cal = Calendar.getInstance();
        try {
            // A new formatter per call, so the pattern can differ on every call.
            Date date = new SimpleDateFormat(pattern, Locale.US).parse(dateTime);
            if (date != null) {
                cal.setTime(date);
            }
        } catch (ParseException | NullPointerException e) {
            // keep the current time
        }
        // Each field is printed as two decimal digits, so the hex string reads as BCD; MONTH is
        // zero-based, hence + 1.
        return String.format(Locale.US, "%02d%02d%02d%02d%02d%02d",
                cal.get(Calendar.YEAR) % 100,
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));
    }

    /**
     * Exclusive-or of two hex strings, padded to the longer one's length: the scale's verify code
     * is its password xor the random number it sends, and the same xor takes the 0xD0 marker off
     * a height byte. For example ("D6", "D0") gives "06" and ("D", "F") gives "2".
     */
    public static String getVerifyCode(String first, String second) {
        // Both arguments must be non-null, since their lengths are read at once.
        int length = Math.max(first.length(), second.length());
        String a = pad(first, "0", length, true);
        String b = pad(second, "0", length, true);
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Xor works digit by digit because each hex digit is its own four bits: D xor D is 0
            // and 6 xor 0 is 6, giving "06".
            int x = Character.digit(a.charAt(i), 16) ^ Character.digit(b.charAt(i), 16);
            sb.append(HEX_DIGITS[x & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Sets the 0xD0 marker on the high byte of the height the scale is sent: "06" gives "D6".
     * The scale's profile reply is read back with getVerifyCode(byte, "D0").
     */
    public static String getORHeight(String heightByte) {
        // The OR only sets bits, so a byte that already has the D marker keeps it: "D6" gives "D6"
        // too.
        int value = Integer.parseInt(heightByte, 16) | 0xD0;
        // Masking to 0xFF and padding to two digits always yields exactly one byte, even for a
        // single-digit input such as "6".
        return pad(Integer.toHexString(value & 0xFF).toUpperCase(Locale.US), "0", 2, true);
    }

    /** Pads a hex account id on the left to eight digits (four bytes) for the scale. */
    public static String padHexString(String hex) {
        return pad(hex == null ? "" : hex, "0", 8, true);
    }

    /**
     * The J-Style check byte: the sum of the command's bytes, kept to its low byte, as two hex
     * digits. For example "0B" followed by zeros gives "0B".
     */
    public static String calculateCRC(String hexData) {
        int sum = 0;
        // hexStringToByteArray first puts a "0" in front of an odd-length string.
        for (byte b : hexStringToByteArray(hexData)) {
            sum += b & 0xFF;
        }
        // Only the low byte of the sum is kept: "0B" and "FF" add to 0x10A, which gives "0A".
        return byteToHexString((byte) (sum & 0xFF));
    }

    /**
     * Reads the service UUIDs and the local name out of a raw advertisement record (the legacy
     * scan callback's scanRecord): length-prefixed fields, 16-bit UUID lists (types 0x02, 0x03),
     * 128-bit UUID lists (0x06, 0x07, little-endian) and the short or complete name (0x08, 0x09).
     */
    public static BleAdvertisedData parseAdvertisedData(byte[] advertisedData) {
        List<UUID> uuids = new ArrayList<UUID>();
        String name = null;
        if (advertisedData == null) {
            return new BleAdvertisedData(uuids, name);
        }

        // Advertisement fields are little-endian, so getShort and getLong read UUIDs in the right
        // byte order.
        ByteBuffer buffer = ByteBuffer.wrap(advertisedData).order(ByteOrder.LITTLE_ENDIAN);
        // Each field needs at least a length byte and a type byte, so a tail of two bytes or fewer
        // is not read.
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            if (length == 0) {
                break;
            }
            // The length counts the type byte and the data; a field running past the end of the
            // record stops the walk rather than letting a read overflow the buffer.
            if (length > buffer.remaining()) {
                break;
            }
            byte type = buffer.get();
            // From here length counts only the data bytes still unread in this field.
            length -= 1;
            switch (type) {
                case 0x02:
                case 0x03:
                    while (length >= 2) {
                        int uuid16 = buffer.getShort() & 0xFFFF;
                        // A 16-bit UUID is placed on the Bluetooth base UUID, so 0xFFF0 gives the
                        // same string as GattAttributes.WEARABLE_JSTYLE_SERVICE.
                        uuids.add(UUID.fromString(String.format(Locale.US,
                                "%08x-0000-1000-8000-00805f9b34fb", uuid16)));
                        length -= 2;
                    }
                    break;
                case 0x06:
                case 0x07:
                    while (length >= 16) {
                        // In a little-endian 128-bit UUID the first eight bytes are the least
                        // significant half.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        uuids.add(new UUID(msb, lsb));
                        length -= 16;
                    }
                    break;
                case 0x08:
                case 0x09:
                    byte[] nameBytes = new byte[length];
                    buffer.get(nameBytes, 0, length);
                    length = 0;
                    // Trimming removes padding such as trailing spaces or zero bytes.
                    name = new String(nameBytes, StandardCharsets.UTF_8).trim();
                    break;
                default:
                    break;
            }
            // Skips the data of unknown field types and any leftover bytes, such as a lone odd
            // byte in a 16-bit list, so the next read starts on a length byte.
            if (length > 0) {
                buffer.position(buffer.position() + length);
            }
        }
        return new BleAdvertisedData(uuids, name);
    }

    /**
     * What parseAdvertisedData found in one advertisement: its service UUIDs (empty when none)
     * and its name (null when none).
     */
    public static class BleAdvertisedData {
        /**
         * Kept as given; parseAdvertisedData fills the list before building this object.
         */
        private final List<UUID> mUuids;
        private final String mName;

        public BleAdvertisedData(List<UUID> uuids, String name) {
            mUuids = uuids;
            mName = name;
        }

        public List<UUID> getUuids() {
            return mUuids;
        }

        public String getName() {
            return mName;
        }
    }
}
