// Test stand-in for a device: the Ixsanex Stride Swift tracker (product code AX-A101-2, a J-Style
// band). The tracker is hardware and is not rebuilt; this plays its side of the Bluetooth link
// over Robolectric's Bluetooth shadows.
package ixsanex.app.base.Bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.ixsanex.ixsanex.R;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A Swift tracker near the phone. It advertises the J-Style service under the Swift name (so a
 * scan finds it), accepts a GATT connection (its service is discovered and the app can turn on
 * notifications), and answers every command the app writes with a notification in the J-Style
 * format the Swift manager reads: 16 bytes, the command byte first, and a check byte (the sum of
 * the other 15) at the end of each command it receives. A command with a wrong check byte or one
 * it does not know is answered with its error code (the command byte with the high bit set).
 *
 * <p>It keeps what a tracker keeps: its clock, a day record per day (today is day 0), its device
 * id, the pairing code and the five alarm slots. Like a real device it answers a little later, on
 * its own thread, once the app has gone back to waiting for the answer.
 */
public class FakeTracker {

    public static final String ADDRESS = "D3:5A:10:20:30:40";
    public static final String MODEL = "AX-A101-2";
    public static final String VERSION = "1.2.3";

    private static final UUID SERVICE = UUID.fromString(GattAttributes.WEARABLE_JSTYLE_SERVICE);
    private static final UUID WRITE = UUID.fromString(GattAttributes.WEARABLE_JSTYLE_WRITE);
    private static final UUID NOTIFY = UUID.fromString(GattAttributes.WEARABLE_JSTYLE_NOTIFY);
    private static final UUID CCC = UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG);

    private final String name;
    private final Calendar clock;
    private final Map<Integer, int[]> days = new HashMap<>();
    private final String[] alarms = new String[5];
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final ExecutorService radio = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "fake-tracker");
            t.setDaemon(true);
            return t;
        }
    });

    private volatile String deviceId = "A1B2C3D4E5F6";
    private volatile String pairingCode;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    /**
     * Puts the tracker in range of the phone, whose Bluetooth must be on. Its clock reads noon of
     * the phone's current day.
     */
    public FakeTracker(Context context) {
        name = context.getString(R.string.ixsanex_stride_swift);
        clock = Calendar.getInstance();
        clock.set(Calendar.HOUR_OF_DAY, 12);
        clock.set(Calendar.MINUTE, 0);
        clock.set(Calendar.SECOND, 0);

        BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager)
                context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60, 0L));
    }

    /** Sets the time of day on the tracker's clock. */
    public void setTime(int hour, int minute) {
        clock.set(Calendar.HOUR_OF_DAY, hour);
        clock.set(Calendar.MINUTE, minute);
    }

    /** Sets the record of the day daysAgo days before the tracker's today (0 is today). */
    public void setDay(int daysAgo, int steps, int calories, float distanceKm, int activeMinutes) {
        days.put(daysAgo, new int[]{steps, calories * 100, Math.round(distanceKm * 100), activeMinutes});
    }

    /** The tracker's date of the day daysAgo days back, as yyyy-MM-dd. */
    public String date(int daysAgo) {
        Calendar c = (Calendar) clock.clone();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** The four-digit pairing code the app last wrote, or null. */
    public String getPairingCode() {
        return pairingCode;
    }

    /** What the app wrote to alarm slot 0..4 (the bytes after the command byte, in hex), or null. */
    public String getAlarm(int slot) {
        return alarms[slot];
    }

    /** Every command received, in hex, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    // flags; complete list of 16-bit services (the J-Style service); complete local name
    private byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xF0, (byte) 0xFF}, 0, 7);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    /** A new GATT connection from the app: the tracker's service, then the link comes up. */
    private void accept(final BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic newNotify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        newNotify.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(newNotify);

        final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(newNotify);
        final BluetoothGattCallback appCallback = shadowGatt.getGattCallback();
        // Sees what the app writes; everything else goes on to the app's callback.
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                appCallback.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                appCallback.onCharacteristicWrite(g, c, status);
                receive(c.getValue().clone(), Thread.currentThread());
            }
        });

        final Thread connecting = Thread.currentThread();
        radio.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (FakeTracker.this) {
                    gatt = newGatt;
                    app = appCallback;
                    notify = newNotify;
                }
                awaitWaiting(connecting);
                shadowGatt.notifyConnection(ADDRESS);
            }
        });
    }

    private void receive(final byte[] command, Thread writer) {
        received.add(StringUtils.byteArrayToHexString(command));
        final List<byte[]> replies = answer(command);
        final Thread from = writer;
        radio.execute(new Runnable() {
            @Override
            public void run() {
                awaitWaiting(from);
                for (byte[] reply : replies) {
                    send(reply);
                }
            }
        });
    }

    /** The notifications the tracker sends back for one command. */
    private List<byte[]> answer(byte[] c) {
        int command = c[0] & 0xFF;
        int sum = 0;
        for (int i = 0; i < 15 && i < c.length; i++) {
            sum += c[i] & 0xFF;
        }
        if (c.length != 16 || (sum & 0xFF) != (c[15] & 0xFF)) {
            return Collections.singletonList(frame(command | 0x80));
        }
        byte[] r = frame(command);
        switch (command) {
            case 0x27: // version text, then model text
                put(r, 1, VERSION.getBytes(StandardCharsets.US_ASCII));
                put(r, 6, MODEL.getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x42: // device id in bytes 6..11
                put(r, 6, StringUtils.hexStringToByteArray(deviceId));
                break;
            case 0x05: // set device id
                deviceId = StringUtils.byteArrayToHexString(Arrays.copyOfRange(c, 1, 7));
                break;
            case 0x41: // clock, each field two decimal digits
                put(r, 1, bcd(clock.get(Calendar.YEAR) % 100, clock.get(Calendar.MONTH) + 1,
                        clock.get(Calendar.DAY_OF_MONTH), clock.get(Calendar.HOUR_OF_DAY),
                        clock.get(Calendar.MINUTE), clock.get(Calendar.SECOND)));
                break;
            case 0x01: // set clock
                clock.set(2000 + decimal(c[1]), decimal(c[2]) - 1, decimal(c[3]), decimal(c[4]),
                        decimal(c[5]), decimal(c[6]));
                break;
            case 0x48: { // today's totals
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
                Calendar date = (Calendar) clock.clone();
                date.add(Calendar.DAY_OF_MONTH, -index);
                byte[] when = bcd(date.get(Calendar.YEAR) % 100, date.get(Calendar.MONTH) + 1,
                        date.get(Calendar.DAY_OF_MONTH));
                put(r, 3, when);
                put(r, 6, number(d[0], 3));
                put(r, 12, number(d[1], 3));
                byte[] second = frame(command);
                second[1] = 1;
                put(second, 3, when);
                put(second, 6, number(d[2], 3));
                put(second, 9, number(d[3], 2));
                List<byte[]> both = new ArrayList<>();
                both.add(r);
                both.add(second);
                return both;
            }
            case 0x40: // pairing code, four ASCII digits
                pairingCode = new String(c, 1, 4, StandardCharsets.US_ASCII);
                break;
            case 0x23: // alarm slot
                alarms[c[1] & 0xFF] = StringUtils.byteArrayToHexString(Arrays.copyOfRange(c, 1, 15));
                break;
            case 0x37: // 12/24 hour display
            case 0x0F: // distance unit
            case 0x0B: // goals
            case 0x02: // user data
            case 0x04: // clear a day
            case 0x49: // sleep / activity mode
                break;
            default:
                r = frame(command | 0x80);
        }
        return Collections.singletonList(r);
    }

    private int[] day(int index) {
        int[] d = days.get(index);
        return d != null ? d : new int[4];
    }

    private void send(byte[] value) {
        BluetoothGatt g;
        BluetoothGattCallback callback;
        BluetoothGattCharacteristic n;
        synchronized (this) {
            g = gatt;
            callback = app;
            n = notify;
        }
        BluetoothGattDescriptor ccc = n.getDescriptor(CCC);
        // Only a client that turned notifications on hears the tracker.
        if (!Arrays.equals(ccc.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        n.setValue(value);
        callback.onCharacteristicChanged(g, n, value);
    }

    /**
     * Waits (at most 2 s) until the thread that wrote has gone back to waiting for the answer, as
     * it has long done when a real tracker's answer arrives.
     */
    private static void awaitWaiting(Thread writer) {
        if (writer == Thread.currentThread()) {
            return;
        }
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            Thread.State state = writer.getState();
            if (state == Thread.State.TERMINATED) {
                return;
            }
            if (state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING) {
                for (StackTraceElement e : writer.getStackTrace()) {
                    if (e.getClassName().equals(CountDownLatch.class.getName())
                            || (e.getClassName().equals(Thread.class.getName()) && e.getMethodName().startsWith("sleep"))) {
                        return;
                    }
                }
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static byte[] frame(int command) {
        byte[] r = new byte[16];
        r[0] = (byte) command;
        return r;
    }

    private static void put(byte[] target, int at, byte[] bytes) {
        System.arraycopy(bytes, 0, target, at, bytes.length);
    }

    /** value as an unsigned big-endian number of the given bytes. */
    private static byte[] number(int value, int bytes) {
        byte[] b = new byte[bytes];
        for (int i = bytes - 1; i >= 0; i--) {
            b[i] = (byte) (value & 0xFF);
            value >>= 8;
        }
        return b;
    }

    /** Each value as one byte holding two decimal digits: 31 is 0x31. */
    private static byte[] bcd(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) ((values[i] / 10) << 4 | values[i] % 10);
        }
        return b;
    }

    private static int decimal(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }
}
