/*
 * Android service that hands a binder to bound clients and closes its Bluetooth manager when the
 * clients unbind. Static factories each build a service object paired with one device-specific
 * manager, and the pairing runs both ways: the service keeps the manager, and the manager is given
 * the service.
 */
package ixsanex.app.base.Bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class.getSimpleName();

    private final IBinder mBinder = new LocalBinder();
    private BluetoothManager bluetoothManager;


    /**
     * Binder handed to bound clients; gives access to this service.
     */
    public class LocalBinder extends Binder {
        /**
         * Package-private, so only code in this package can reach the service through the binder.
         */
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Used when Android creates the service itself; bluetoothManager then stays null, which
     * onUnbind checks for.
     */
    public BluetoothLeService() {
    }

    /**
     * Sets the back-reference here, so every manager built by a factory already knows its service
     * when the factory returns.
     */
    private BluetoothLeService(BluetoothManager bluetoothManager) {
        this.bluetoothManager = bluetoothManager;
        this.bluetoothManager.setmBluetoothLeService(this);
    }

    public BluetoothManager getBluetoothManager() {
        return bluetoothManager;
    }

    public static BluetoothLeService buildSwiftTrackerLeService() {
        return new BluetoothLeService(new SwiftTrackerBluetoothManager());
    }

    public static BluetoothLeService buildSwiftPlusTrackerLeService() {
        return new BluetoothLeService(new SwiftPlusTrackerBluetoothManager());
    }

    public static BluetoothLeService buildSpurTrackerLeService() {
        return new BluetoothLeService(new SpurTrackerBluetoothManager());
    }

    public static BluetoothLeService buildSpurPlusTrackerLeService() {
        return new BluetoothLeService(new SpurPlusTrackerBluetoothManager());
    }

    public static BluetoothLeService buildGloTrackerLeService() {
        return new BluetoothLeService(new GloTrackerBluetoothManager());
    }

    public static BluetoothLeService buildSparkTrackerLeService() {
        return new BluetoothLeService(new SparkTrackerBluetoothManager());
    }

    public static BluetoothLeService buildSparkPlusTrackerLeService() {
        return new BluetoothLeService(new SparkPlusTrackerBluetoothManager());
    }

    public static BluetoothLeService buildSenseScaleLeService() {
        return new BluetoothLeService(new SenseScaleBluetoothManager());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Closes the manager only if one was set. The value returned by super, false by default, means
     * onRebind is not requested.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if(bluetoothManager != null){
            bluetoothManager.close();
        }
        return super.onUnbind(intent);
    }
}
