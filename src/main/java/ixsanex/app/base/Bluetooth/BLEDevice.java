/*
 * Wraps a scanned BluetoothDevice with a name and a signal reading, and keeps every reading in a
 * list. addRssi appends a reading and replaces rssi with the rounded mean, and compareTo sorts on
 * that rssi so the strongest device comes first. Parcelling writes only device, name and rssi, so
 * a restored object restarts its list from that single rssi.
 */
package ixsanex.app.base.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BLEDevice implements Comparable<BLEDevice>, Parcelable {

    private BluetoothDevice device;
    private String name;
    private int rssi;
    private byte[] scanRecord;
    private ArrayList<Integer> rssiList;

    /**
     * The list starts with the first reading so that later averages include it.
     */
    public BLEDevice(BluetoothDevice device, String name, int rssi) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
        this.rssiList = new ArrayList<>();
        this.rssiList.add(rssi);
    }

    /**
     * Reads must follow the order used in writeToParcel: device, then name, then rssi.
     */
    protected BLEDevice(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        name = in.readString();
        rssi = in.readInt();
        rssiList = new ArrayList<>();
        rssiList.add(rssi);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * Starting at -60 and adding -70 gives (-60 + -70) / 2 = -65. For [-60, -71] the mean is
     * -65.5, which Math.round turns into -65.
     */
    public void addRssi(int _rssi) {
        rssiList.add(_rssi);

        // Setting rssi as average AFTER we add rssi value to rssiList
        this.setRssi(calcAverageRssi());
    }

    /**
     * rssi keeps its last value until the next addRssi, and that call then averages only the
     * readings added after the clear.
     */
    public void clearRssiList() {
        rssiList.clear();
    }

    // Calculating average of all values in rssiList
    private int calcAverageRssi() {
        int sum = 0;
        for (int rssi : rssiList)
            sum += rssi;
        return (int) Math.round((double) sum / rssiList.size());
    }

    /**
     * Needs a non-empty list, because get(0) throws on an empty one.
     */
    private int calcBestRssi() {
        int max = rssiList.get(0);
        for (int rssi:rssiList) {
            if (rssi >= max)
                max = rssi;
        }
        return max;
    }

    public String summary() {
        String result = "";
        result += "\n";
        result += "********** -SUMMARY- **********\n";
        // Uses the device's own name rather than the stored name field, so device must not be
        // null.
        result += "** Device: " + device.getName() + " [" + device.getAddress() + "] \n";
        result += "** RSSI  : " + this.rssi + " \n";
        result += "** RSSI List: [";
        for (int rssi : rssiList) {
            result += rssi + ",";
        }
        result += "]\n";
        result += "*******************************";
        return result;
    }

    // Sorts devices with higher rssi first
    @Override
    public int compareTo(BLEDevice o) {
        // For this.rssi -50 against o.rssi -70 this returns -1, so -50 is placed first.
        return o.rssi > rssi ? 1 : o.rssi < rssi ? -1 : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeString(name);
        dest.writeInt(rssi);
    }

    public static final Creator<BLEDevice> CREATOR = new Creator<BLEDevice>() {
        @Override
        public BLEDevice createFromParcel(Parcel in) {
            return new BLEDevice(in);
        }

        @Override
        public BLEDevice[] newArray(int size) {
            return new BLEDevice[size];
        }
    };
}
