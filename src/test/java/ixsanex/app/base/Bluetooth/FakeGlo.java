// Test stand-in for a device: the Ixsanex Glo tracker (product code AX-B100-00, a J-Style band
// that measures blood glucose from its heart-rate sensor). The tracker is hardware and is not
// rebuilt; this plays its side of the Bluetooth link over Robolectric's Bluetooth shadows (through
// FakeDevice), for what the Glo manager sends in a blood-glucose measurement and a firmware update.
package ixsanex.app.base.Bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.ixsanex.ixsanex.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A Glo near the phone, under its name and the J-Style service. It answers in the J-Style format
 * the Glo manager reads (the command byte first): its serial number (0x45), its device id (0x42),
 * its battery level (0x13), the blood-glucose mode commands (0x78, status 0 in byte 1: done).
 * Once the app turns the glucose mode on, it streams the heart-rate samples it measured, two in
 * each 0x33 packet (a packet id in bytes 1-2, then one sample every 8 bytes from byte 3). Told to
 * enter its update mode (0x47), it restarts as its boot loader ({@link Bootloader}).
 * A command it does not know is answered with its error code (the command byte with the high bit).
 */
public class FakeGlo extends FakeDevice {

    public static final String ADDRESS = "D3:5A:10:20:30:41";
    public static final String MODEL = "AX-B100-00";
    public static final String VERSION = "1.0.0";

    private static final UUID SERVICE = UUID.fromString(GattAttributes.WEARABLE_JSTYLE_SERVICE);
    private static final UUID WRITE = UUID.fromString(GattAttributes.WEARABLE_JSTYLE_WRITE);
    private static final UUID NOTIFY = UUID.fromString(GattAttributes.WEARABLE_JSTYLE_NOTIFY);

    private final Context context;
    private final String serialNumber;
    private final String deviceId = "0B1C2D3E4F50";
    private final List<Integer> samples = new ArrayList<>();
    private volatile Bootloader bootloader;

    /**
     * Puts a Glo with that serial number in range of the phone. Its heart-rate samples are the
     * beat-to-beat intervals (ms) of a steady pulse of 75 a minute: 800 and 812, in turn.
     */
    public FakeGlo(Context context, String serialNumber) {
        super(context, ADDRESS, context.getString(R.string.ixsanex_glo), 0xFFF0);
        this.context = context;
        this.serialNumber = serialNumber;
        for (int i = 0; i < 12; i++) {
            samples.add(800 + (i % 2) * 12);
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** The samples it streams in a glucose measurement, in order. */
    public List<Integer> samples() {
        return Collections.unmodifiableList(samples);
    }

    /** Its boot loader, once the app has put it in its update mode; else null. */
    public Bootloader bootloader() {
        return bootloader;
    }

    @Override
    protected BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(writable(WRITE));
        service.addCharacteristic(subscribable(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        return service;
    }

    @Override
    protected void onCommand(byte[] c) {
        int command = c[0] & 0xFF;
        byte[] r = frame(command, 16);
        switch (command) {
            case 0x45: // serial number, ASCII from byte 1
                put(r, 1, serialNumber.getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x42: // device id in bytes 6..11
                put(r, 6, StringUtils.hexStringToByteArray(deviceId));
                break;
            case 0x13: // battery level, percent
                r[1] = 80;
                break;
            case 0x78: // glucose mode: 1 on, 3 off, 4 progress, 2 result
                send(NOTIFY, r);
                if (c[1] == 1) {
                    for (int i = 0; i < samples.size(); i += 2) {
                        byte[] p = frame(0x33, 20);
                        p[2] = (byte) (i / 2);
                        put(p, 3, new byte[]{(byte) (samples.get(i) >> 8), samples.get(i).byteValue()});
                        put(p, 11, new byte[]{(byte) (samples.get(i + 1) >> 8), samples.get(i + 1).byteValue()});
                        send(NOTIFY, p);
                    }
                }
                return;
            case 0x47: // update mode: acknowledges, then restarts as its boot loader
                send(NOTIFY, r);
                bootloader = new Bootloader(context);
                return;
            default:
                r = frame(command | 0x80, 16);
        }
        send(NOTIFY, r);
    }

    /**
     * The Glo in its update mode: its boot loader advertises under a DFU name at the next address
     * and accepts a connection, but offers no firmware transfer service, so a transfer is refused.
     */
    public static class Bootloader extends FakeDevice {

        public static final String ADDRESS = "D3:5A:10:20:30:42";

        Bootloader(Context context) {
            super(context, ADDRESS, "DfuGlo", 0x1530);
        }

        @Override
        protected BluetoothGattService service() {
            // Generic Access only: no DFU service
            return new BluetoothGattService(UUID.fromString("00001800-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
        }

        @Override
        protected void onCommand(byte[] command) {
        }
    }
}
