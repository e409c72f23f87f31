/*
 * Provides one shared helper, created when the class loads, that holds the device's Bluetooth
 * adapter and unregisters broadcast receivers. It also picks devices out of a set of scan results:
 * the strongest signal, the DFU-named devices, or the scale whose name matches a given number.
 */
package ixsanex.app.base.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.MainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothHelper {

    private static Logger logger= Logger.getInstance();
    /**
     * Created eagerly, so the constructor runs on first use of the class and needs
     * MainApplication.getInstance() to return a live context by then.
     */
    private static BluetoothHelper instance =  new BluetoothHelper();


    private boolean isBluetoothStateReceiverRegistered = false;
    private BroadcastReceiver mBluetoothBroadcastReceiver;
    private BluetoothAdapter mBluetoothAdapter = null;

    public BluetoothHelper() {
        final android.bluetooth.BluetoothManager mBluetoothManager = (android.bluetooth.BluetoothManager) MainApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth, so the stored adapter may be
        // null.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
    }

    public static BluetoothHelper getInstance() {
        return instance;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that exception is swallowed, so repeated calls are harmless. The flag is cleared in either
     * case, and a null receiver leaves it unchanged.
     */
    public void removeBluetoothReceiver(BroadcastReceiver bluetoothReceiver){
        if(bluetoothReceiver != null){
            try {
                MainApplication.getInstance().unregisterReceiver(bluetoothReceiver);
            }catch (IllegalArgumentException ex){
            }
            isBluetoothStateReceiverRegistered=false;
        }
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public void setBluetoothAdapter(BluetoothAdapter mBluetoothAdapter) {
        this.mBluetoothAdapter = mBluetoothAdapter;
    }

    /**
     * Keeps the device with the highest RSSI, and a tie keeps the one seen first. For RSSI values
     * -70, -55 and -80 it returns the -55 device; an empty set returns null.
     */
    public BLEDevice getNearestDevice(Set<BLEDevice> customScanResults){
        int largestRSSI = -999;
        String address = "";
        String name = "";
        BLEDevice device = null;

        for(Object obj: customScanResults) {
            if(((BLEDevice) obj).getRssi() > largestRSSI) {
                largestRSSI = ((BLEDevice) obj).getRssi();
                name = ((BLEDevice) obj).getName();
                address = ((BLEDevice) obj).getDevice().getAddress();
                Logger.info(BluetoothHelper.class, "scanned: "+name+" - "+address+", rssi: "+largestRSSI);
                device =((BLEDevice) obj);
            }
        }

        return device;
    }

    /**
     * Matches names containing dfu in any case and compares each address only with the one added
     * just before, so a duplicate that is not adjacent stays in the list. Returns null, not an
     * empty list, when nothing matches.
     */
    public List<BLEDevice> getDFUDevice(Set<BLEDevice> customScanResults){
        List<BLEDevice> devices = new ArrayList<>();
        String address = "";
        String name = "";
        String lastAddress = "";

        for(Object obj: customScanResults){
            if(((BLEDevice) obj).getName().toLowerCase().contains(("dfu"))) {
                name = ((BLEDevice) obj).getName();
                address = ((BLEDevice) obj).getDevice().getAddress();
                Logger.info(BluetoothHelper.class, "scanned: "+name+", "+address);

                // skip a device whose address repeats the one just added
                if(lastAddress.equalsIgnoreCase("") || !lastAddress.equalsIgnoreCase(((BLEDevice) obj).getDevice().getAddress())) {
                    lastAddress = ((BLEDevice) obj).getDevice().getAddress();
                    devices.add( (BLEDevice)obj);
                }
            }
        }

        if(devices.size() == 0)
            return null;
        else
            return devices;
    }

    /**
     * Drops the first six characters of each name, passes the rest through
     * StringUtils.reverseHexString, and compares the result with reverseNumber ignoring case.
     * Returns the first match in iteration order, or null if none matches.
     */
    public BLEDevice getUserScaleDevice(Set<BLEDevice> customScanResults, String reverseNumber){
        for(Object obj: customScanResults){
            String scannedUserReverseCode = ((BLEDevice) obj).getName().substring(6);
            scannedUserReverseCode = StringUtils.reverseHexString(scannedUserReverseCode);

            if(scannedUserReverseCode.equalsIgnoreCase(reverseNumber)) {
                return (BLEDevice)obj;
            }
        }

        return null;
    }

}
