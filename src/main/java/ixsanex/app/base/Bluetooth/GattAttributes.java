/*
 * Holds the UUID strings of the GATT services, characteristics and descriptors the app scans for,
 * connects to and subscribes on: one J-Style tracker service, one legacy DFU service and one Sense
 * scale service. All but the DFU service sit on the Bluetooth base UUID with a 16-bit short value,
 * so parseAdvertisedData can expand short advertised UUIDs onto that base and still match these
 * strings.
 */
package ixsanex.app.base.Bluetooth;

/**
 * GATT service, characteristic and descriptor UUIDs of the trackers and the Sense scale, written
 * in lower case as UUID.toString() gives them, because the scan code compares advertised UUIDs
 * with these strings by equals.
 */
public class GattAttributes {

    /** Client Characteristic Configuration descriptor, written to turn notifications on. */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    // J-Style trackers: one service, commands written to one characteristic, replies notified on
    // another.
    public static final String WEARABLE_JSTYLE_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    /**
     * Commands go to this characteristic; it is not listed for notifications.
     */
    public static final String WEARABLE_JSTYLE_WRITE = "0000fff6-0000-1000-8000-00805f9b34fb";
    /**
     * Replies arrive here once CLIENT_CHARACTERISTIC_CONFIG on it has notifications switched on.
     */
    public static final String WEARABLE_JSTYLE_NOTIFY = "0000fff7-0000-1000-8000-00805f9b34fb";

    /** Nordic (legacy) DFU service, advertised by a tracker that waits for a firmware update. */
    public static final String WEARABLE_DFU_SERVICE = "00001530-1212-efde-1523-785feabcd123";

    // Sense scale: commands written to one characteristic; replies notified, and user info,
    // weight and body composition indicated on their own characteristics.
    public static final String SCALE_JSCALE_SERVICE = "0000ffb0-0000-1000-8000-00805f9b34fb";
    /**
     * Every scale command is written here, whatever characteristic the reply comes back on.
     */
    public static final String SCALE_JSCALE_WRITE = "0000ffb1-0000-1000-8000-00805f9b34fb";
    public static final String SCALE_JSCALE_NOTIFY = "0000ffb2-0000-1000-8000-00805f9b34fb";
    public static final String SCALE_JSCALE_INDICATE_INFO = "0000ffb3-0000-1000-8000-00805f9b34fb";
    /**
     * Indicated characteristics are switched on through the same 2902 descriptor, with its
     * indication bit rather than its notification bit.
     */
    public static final String SCALE_JSCALE_INDICATE_WEIGHT = "0000ffb4-0000-1000-8000-00805f9b34fb";
    public static final String SCALE_JSCALE_INDICATE_BODY = "0000ffb5-0000-1000-8000-00805f9b34fb";
}
