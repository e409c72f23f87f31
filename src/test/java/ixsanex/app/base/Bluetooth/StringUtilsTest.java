/*
 * Checks the StringUtils helpers directly and through BluetoothManager.wrapCommand, comparing each
 * result with hex worked out by hand. Each test stands alone. The private helpers at the end build
 * the zero runs and the raw advertisement bytes that the expected values need.
 */
package ixsanex.app.base.Bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.UUID;

/**
 * The rules of StringUtils that every tracker and scale command rests on: the 16-byte J-Style
 * frame and its check byte, the scale's verify code and height marker, the hex fields of the
 * commands, and reading a raw advertisement.
 */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void commandsAreFramedToSixteenBytesWithTheSumAsCheckByte() {
        BluetoothManager manager = new SwiftTrackerBluetoothManager();

        // get device id: the command byte, 14 zero bytes, and the check byte
        assertEquals("42" + zeros(28) + "42", manager.wrapCommand(WearableCommands.GET_JSTYLE_DEVICE_ID));
        // pairing code "1234": 40 31 32 33 34 sum to 0x10A, of which the low byte is kept
        assertEquals("4031323334" + zeros(20) + "0A", manager.wrapCommand("4031323334"));
        // Only the low byte of the sum is kept: FF + FF + 01 = 0x1FF, which gives FF.
        assertEquals("FF", StringUtils.calculateCRC("FFFF01"));
        // set time: each field two decimal digits, yy MM dd HH mm ss
        String time = StringUtils.convertDateTimeToHexStringCommandJStyle("2020/01/31 08:05:00", "yyyy/MM/dd HH:mm:ss");
        // The year loses its century, and the digits are copied rather than converted, so 31 stays
        // 31 and does not become 1F.
        assertEquals("200131080500", time);
        String frame = manager.wrapCommand(WearableCommands.SET_JSTYLE_TIME + time);
        assertEquals(32, frame.length());
        // The time bytes 20+01+31+08+05+00 sum to 0x5F, so the check byte 60 also includes the
        // command byte's share of the sum.
        assertEquals("60", frame.substring(30));
    }

    @Test
    public void scaleVerifyCodeAndHeightMarker() {
        // the verify code is the password xor the scale's random number, digit by digit
        assertEquals("E5D43C4D", StringUtils.getVerifyCode("1A2B3C4D", "FFFF0000"));
        // a shorter operand counts as padded with leading zeros
        assertEquals("0E", StringUtils.getVerifyCode("E", "00"));
        // 175 cm goes out as 1750 = 06D6, low byte first, the high byte marked with D0 ...
        assertEquals("D6", StringUtils.getORHeight("06"));
        // ... and the scale's profile reply is read back by taking the marker off again
        assertEquals("06", StringUtils.getVerifyCode("D6", "D0"));
        // A single hex digit gives a single digit back: D xor F is 2, with no leading zero added.
        assertEquals("2", StringUtils.getVerifyCode("D", "F"));
    }

    @Test
    public void hexFieldsOfTheCommands() {
        // An odd-length string is read as if it had a leading zero, so B1A becomes 0B 1A.
        assertArrayEquals(new byte[]{0x0B, 0x1A}, StringUtils.hexStringToByteArray("B1A"));
        // Lower-case digits are accepted; 0xC8 needs a cast because it is outside Java's signed
        // byte range.
        assertArrayEquals(new byte[]{(byte) 0xC8, 0x0F}, StringUtils.hexStringToByteArray("c80f"));
        assertEquals("C80F", StringUtils.byteArrayToHexString(new byte[]{(byte) 0xC8, 0x0F}));
        // goals: steps take four bytes (a goal may pass 65535), the other fields two
        assertEquals("0001869E", StringUtils.intLongToHexString(99998, 0));
        assertEquals("059F", StringUtils.intLongToHexString(1439, 4));
        // the scale's little-endian fields: account id padded to four bytes, then turned round
        assertEquals("0000001F", StringUtils.padHexString("1F"));
        assertEquals("1F000000", StringUtils.reverseHexString(StringUtils.padHexString("1F")));
        // The reversal works on byte pairs, not characters: 10 27 00 becomes 00 27 10, which is
        // 0x2710 = 10000.
        assertEquals("002710", StringUtils.reverseHexString("102700"));
    }

    @Test
    public void advertisementsAreReadForServicesAndName() {
        byte[] name = "Swift".getBytes();
        // Each field is a length byte, counting the type byte and the data, followed by the type:
        // 0x03 lists 16-bit services, 0x07 a 128-bit one, and 0x09 the complete name. F0 FF and 0D
        // 18 are 0xFFF0 and 0x180D, low byte first.
        byte[] record = concat(
                new byte[]{0x02, 0x01, 0x06},                                  // flags
                new byte[]{0x05, 0x03, (byte) 0xF0, (byte) 0xFF, 0x0D, 0x18},  // 16-bit services
                new byte[]{0x11, 0x07},                                         // 128-bit service
                littleEndian(UUID.fromString(GattAttributes.WEARABLE_DFU_SERVICE)),
                new byte[]{(byte) (name.length + 1), 0x09}, name,               // complete name
                new byte[]{0x00, 0x00, 0x00});                                  // padding
        StringUtils.BleAdvertisedData data = StringUtils.parseAdvertisedData(record);
        // The 16-bit services come back as full UUIDs on the Bluetooth base, in record order,
        // followed by the 128-bit one; the zero padding adds nothing.
        assertEquals(Arrays.asList(UUID.fromString(GattAttributes.WEARABLE_JSTYLE_SERVICE),
                UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
                UUID.fromString(GattAttributes.WEARABLE_DFU_SERVICE)), data.getUuids());
        assertEquals("Swift", data.getName());

        // a field that runs past the record's end is not read
        StringUtils.BleAdvertisedData cut = StringUtils.parseAdvertisedData(
                new byte[]{0x03, 0x03, (byte) 0xB0, (byte) 0xFF, 0x09, 0x09, 'S', 'e'});
        assertEquals(Arrays.asList(UUID.fromString(GattAttributes.SCALE_JSCALE_SERVICE)), cut.getUuids());
        assertNull(cut.getName());

        StringUtils.BleAdvertisedData none = StringUtils.parseAdvertisedData(null);
        assertTrue(none.getUuids().isEmpty());
        assertNull(none.getName());
    }

    private static String zeros(int count) {
        char[] c = new char[count];
        Arrays.fill(c, '0');
        return new String(c);
    }

    /**
     * Lays out the UUID the way a 128-bit advertisement field carries it: the low half first,
     * least significant byte first, then the high half the same way. The result is the UUID's
     * big-endian bytes reversed.
     */
    private static byte[] littleEndian(UUID uuid) {
        byte[] b = new byte[16];
        long lsb = uuid.getLeastSignificantBits();
        long msb = uuid.getMostSignificantBits();
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (lsb >>> (8 * i));
            b[8 + i] = (byte) (msb >>> (8 * i));
        }
        return b;
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] p : parts) {
            length += p.length;
        }
        byte[] all = new byte[length];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, all, at, p.length);
            at += p.length;
        }
        return all;
    }
}
