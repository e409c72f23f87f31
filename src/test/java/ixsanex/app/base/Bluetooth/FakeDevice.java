// Test stand-in for a device's radio: what a Bluetooth LE peripheral (the Ixsanex tracker or the
// Sense scale, which are hardware and not rebuilt) does on its side of the link, played over
// Robolectric's Bluetooth shadows. FakeTracker and FakeScale fill in what each device says.
package ixsanex.app.base.Bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A peripheral near the phone, whose Bluetooth must be on. It advertises its name and one 16-bit
 * service (so a scan finds it), accepts a GATT connection (its service is discovered, the app
 * may subscribe to its characteristics) and hears what the app writes. Like a real device it acts
 * a little later, on its own thread, once the app has gone back to waiting for it.
 */
public abstract class FakeDevice {

    /**
     * The client characteristic configuration descriptor. Its written value is what send checks to
     * decide whether the app has subscribed.
     */
    static final UUID CCC = UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG);

    private final String address;
    private final BluetoothDevice device;
    private final BluetoothAdapter adapter;
    private final int advertisedService;
    /**
     * Synchronized because commands are added on the thread that delivers the write callback,
     * while the test reads them from its own thread.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A single thread, so the device's actions run one at a time in the order they were scheduled.
     * It is a daemon so that an action still waiting does not keep the test JVM alive.
     */
    private final ExecutorService radio = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "fake-device-radio");
            t.setDaemon(true);
            return t;
        }
    });

    // the current connection; touched on the radio thread only
    private BluetoothGatt gatt;
    /**
     * The app's own GATT callback, which send delivers notifications to directly.
     */
    private BluetoothGattCallback app;
    private BluetoothGattService service;

    /**
     * Subclasses get a device registered once and for all. Every connectGatt to this address
     * reaches accept through the interceptor, and a scan result at RSSI -60 is added to the
     * scanner's shadow so that scans started later report it.
     */
    protected FakeDevice(Context context, String address, String name, int advertisedService) {
        this.address = address;
        BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager)
                context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        this.adapter = adapter;
        this.advertisedService = advertisedService;
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement(name, advertisedService)), -60, 0L));
    }

    /** The device's GATT service, made new for each connection. */
    protected abstract BluetoothGattService service();

    /** What the device does with a command the app wrote; runs on the device's thread. */
    protected abstract void onCommand(byte[] command);

    /** The app subscribed to that characteristic; runs on the device's thread. */
    protected void onSubscribed(UUID characteristic) {
    }

    /**
     * From now on the device advertises under that name; as it advertises all the time, scans
     * already running hear the new advertisement too.
     */
    protected final void rename(String name) {
        shadowOf(device).setName(name);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement(name, advertisedService)), -60, 0L);
        // Iterates over a copy because a scan callback may stop its scan, which would change the
        // active-scan list during the loop.
        for (ShadowBluetoothLeScanner.ScanParams scan
                : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans())) {
            // A scan with no filters hears everything; otherwise one matching filter is enough.
            boolean matches = scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters()) {
                matches |= filter.matches(result);
            }
            if (matches && scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** Every command received, in hex, in order. */
    public List<String> received() {
        // The copy is taken under the list's own lock so that an add from the radio thread cannot
        // interleave with it.
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Sends a value on a characteristic, when the app has subscribed to it. */
    protected final void send(UUID characteristic, byte[] value) {
        // Must run after the connection has come up, since service and app are set only then. The
        // characteristic must also have been made by subscribable, since a characteristic without
        // the descriptor has nothing to check.
        BluetoothGattCharacteristic c = service.getCharacteristic(characteristic);
        byte[] subscription = c.getDescriptor(CCC).getValue();
        // Before any subscription the descriptor has no value or a disable value, so the
        // notification is dropped silently rather than queued.
        if (!Arrays.equals(subscription, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                && !Arrays.equals(subscription, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
            return;
        }
        c.setValue(value);
        // Called directly on the calling thread, normally the radio thread, not through the shadow
        // GATT.
        app.onCharacteristicChanged(gatt, c, value);
    }

    /** A characteristic the app may subscribe to, with its configuration descriptor. */
    protected static BluetoothGattCharacteristic subscribable(UUID uuid, int property) {
        // The descriptor added here is what makes accept allow notifications on this
        // characteristic and lets send check the subscription.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, property,
                BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /**
     * Write-only and without a descriptor, so accept never allows notifications on it.
     */
    protected static BluetoothGattCharacteristic writable(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    /** Whether the 16 bytes end with the J-Style check byte, the sum of the first 15. */
    protected static boolean checked(byte[] c) {
        // Example: if the first 15 bytes sum to 0x123, only the low byte counts, so the last byte
        // must be 0x23. Any length other than 16 fails.
        if (c.length != 16) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            sum += c[i] & 0xFF;
        }
        return (sum & 0xFF) == (c[15] & 0xFF);
    }

    // flags; complete list of 16-bit services; complete local name
    private static byte[] advertisement(String name, int serviceUuid) {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The service UUID is written low byte first.
        out.write(new byte[]{0x02, 0x01, 0x06, 0x03, 0x03, (byte) serviceUuid, (byte) (serviceUuid >> 8)}, 0, 7);
        // The length byte counts the type byte as well as the name, so a 6-character name gives 7.
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    /** A new GATT connection from the app: the device's service, then the link comes up. */
    private void accept(final BluetoothGatt newGatt) {
        // A fresh service object for every connection, so subscription values written in an
        // earlier connection do not carry over.
        final BluetoothGattService newService = service();
        final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        shadowGatt.addDiscoverableService(newService);
        for (BluetoothGattCharacteristic c : newService.getCharacteristics()) {
            // Notifications are allowed only on characteristics that carry the configuration
            // descriptor.
            if (c.getDescriptor(CCC) != null) {
                shadowGatt.allowCharacteristicNotification(c);
            }
        }
        // The app's callback is captured before it is replaced by the wrapper below, which
        // forwards every event to it.
        final BluetoothGattCallback appCallback = shadowGatt.getGattCallback();
        // Hears what the app writes; everything goes on to the app's callback.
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
            public void onDescriptorWrite(BluetoothGatt g, final BluetoothGattDescriptor descriptor, int status) {
                // The app hears the write completion first; the device's reaction is scheduled for
                // later.
                appCallback.onDescriptorWrite(g, descriptor, status);
                final UUID characteristic = descriptor.getCharacteristic().getUuid();
                later(new Runnable() {
                    @Override
                    public void run() {
                        onSubscribed(characteristic);
                    }
                });
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                appCallback.onCharacteristicWrite(g, c, status);
                // Cloned because the characteristic's value can change with the app's next write
                // before onCommand runs.
                final byte[] command = c.getValue().clone();
                // Recorded at once on the writing thread, so received() shows a command even
                // before the device has reacted to it.
                received.add(StringUtils.byteArrayToHexString(command));
                later(new Runnable() {
                    @Override
                    public void run() {
                        onCommand(command);
                    }
                });
            }
        });

        // The connection fields are set on the radio thread before the connection is reported.
        // Because that thread is single, any later send or onCommand sees them.
        later(new Runnable() {
            @Override
            public void run() {
                gatt = newGatt;
                app = appCallback;
                service = newService;
                shadowGatt.notifyConnection(address);
            }
        });
    }

    /**
     * Runs the device's part on its thread once the app's thread that caused it has gone back to
     * waiting (at most 2 s later), as it has long done when a real device answers: waiting on its
     * latch, asleep, or idle in its pool (the network thread a pairing's set-up runs on, once done).
     */
    private void later(final Runnable action) {
        // The thread whose call caused this action, usually the app's thread that made the GATT
        // call.
        final Thread cause = Thread.currentThread();
        radio.execute(new Runnable() {
            @Override
            public void run() {
                // Since the radio has one thread, a wait of up to 2 s here also delays every
                // action queued behind this one.
                awaitWaiting(cause);
                action.run();
            }
        });
    }

    private static void awaitWaiting(Thread thread) {
        // Actions scheduled from the radio thread itself would otherwise wait out the full 2 s for
        // a thread that is running them.
        if (thread == Thread.currentThread()) {
            return;
        }
        // After the deadline the action runs anyway, whatever the thread is doing.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            Thread.State state = thread.getState();
            // A finished thread will never wait, so the action need not hold back for it.
            if (state == Thread.State.TERMINATED) {
                return;
            }
            // BLOCKED and RUNNABLE do not count; the thread must be parked, sleeping or waiting on
            // a lock's condition.
            if (state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING) {
                return;
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * A zero-filled reply of that length with the command byte first. For example, frame(0x13, 16)
     * followed by r[1] = 80 is the battery answer.
     */
    protected static byte[] frame(int first, int length) {
        byte[] r = new byte[length];
        r[0] = (byte) first;
        return r;
    }

    /**
     * The bytes must fit from that offset; a longer array throws ArrayIndexOutOfBoundsException.
     */
    protected static void put(byte[] target, int at, byte[] bytes) {
        System.arraycopy(bytes, 0, target, at, bytes.length);
    }
}
