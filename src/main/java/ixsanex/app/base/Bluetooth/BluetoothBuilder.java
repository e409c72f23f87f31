/*
 * Creates one Bluetooth manager per supported device model and starts the Android service behind
 * it. Each build method asks a BluetoothLeService factory for a service object that is already
 * linked to a new manager of the matching subclass. It then hands that manager a
 * ServiceConnection, binds the service class through the application context with automatic
 * creation, and returns the manager cast to its concrete type. The methods share no state, so
 * every call yields a new manager, a new connection and a new bind request.
 */
package ixsanex.app.base.Bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixsanex.ixsanex.view.home.MainApplication;

/**
 * Holds no fields; an instance only gives access to the build methods.
 */
public class BluetoothBuilder {

    public BluetoothBuilder() {
    }

    /**
     * Returns a new manager for the Swift tracker; the cast at the end succeeds because the
     * factory called here constructs exactly that subclass.
     */
    public SwiftTrackerBluetoothManager buildSwiftTrackerManager() {
        // The factory's private constructor also sets the manager's back-reference to this service
        // object, so that link exists before any bind is requested.
        BluetoothLeService mBluetoothLeService = BluetoothLeService.buildSwiftTrackerLeService();
        // Both callbacks take no action, so nothing here reacts when the bind completes or the
        // service goes away; the connection object is stored on the manager and passed to
        // bindService.
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // The manager is read back from the service object rather than built here, so it is the
        // same instance the service object references.
        BluetoothManager bleManager = mBluetoothLeService.getBluetoothManager();
        bleManager.setServiceConnection(serviceConnection);
        // The intent carries only the service class, which Android uses to find the declared
        // service component.
        Intent gattServiceIntent = new Intent(MainApplication.getInstance(), mBluetoothLeService.getClass());
        // Binding through the application context ties the bind to the process rather than to one
        // activity, and BIND_AUTO_CREATE creates the service if it is not already running;
        // bindService returns at once and its boolean result is not checked.
        MainApplication.getInstance().bindService(gattServiceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);

        // Returned straight away, before the asynchronous bind has completed.
        return (SwiftTrackerBluetoothManager) bleManager;
    }

    /**
     * Same steps as the Swift builder, using the Swift Plus factory and manager type.
     */
    public SwiftPlusTrackerBluetoothManager buildSwiftPlusTrackerManager() {
        BluetoothLeService mBluetoothLeService = BluetoothLeService.buildSwiftPlusTrackerLeService();
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        BluetoothManager bleManager = mBluetoothLeService.getBluetoothManager();
        bleManager.setServiceConnection(serviceConnection);
        Intent gattServiceIntent = new Intent(MainApplication.getInstance(), mBluetoothLeService.getClass());
        MainApplication.getInstance().bindService(gattServiceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);

        return (SwiftPlusTrackerBluetoothManager) bleManager;
    }

    /**
     * Same steps for the Spur tracker, with a fresh connection created on every call.
     */
    public SpurTrackerBluetoothManager buildSpurTrackerManager() {
        BluetoothLeService mBluetoothLeService = BluetoothLeService.buildSpurTrackerLeService();
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        BluetoothManager bleManager = mBluetoothLeService.getBluetoothManager();
        bleManager.setServiceConnection(serviceConnection);
        Intent gattServiceIntent = new Intent(MainApplication.getInstance(), mBluetoothLeService.getClass());
        MainApplication.getInstance().bindService(gattServiceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);

        return (SpurTrackerBluetoothManager) bleManager;
    }

    /**
     * Same steps for the Spur Plus tracker.
     */
    public SpurPlusTrackerBluetoothManager buildSpurPlusTrackerManager() {
        BluetoothLeService mBluetoothLeService = BluetoothLeService.buildSpurPlusTrackerLeService();
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        BluetoothManager bleManager = mBluetoothLeService.getBluetoothManager();
        bleManager.setServiceConnection(serviceConnection);
        Intent gattServiceIntent = new Intent(MainApplication.getInstance(), mBluetoothLeService.getClass());
        MainApplication.getInstance().bindService(gattServiceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);

        return (SpurPlusTrackerBluetoothManager) bleManager;
    }

    /**
     * Same steps for the Glo tracker.
     */
    public GloTrackerBluetoothManager buildGloTrackerManager() {
        BluetoothLeService mBluetoothLeService = BluetoothLeService.buildGloTrackerLeService();
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        BluetoothManager bleManager = mBluetoothLeService.getBluetoothManager();
        bleManager.setServiceConnection(serviceConnection);
        Intent gattServiceIntent = new Intent(MainApplication.getInstance(), mBluetoothLeService.getClass());
        MainApplication.getInstance().bindService(gattServiceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);

        return (GloTrackerBluetoothManager) bleManager;
    }

    /**
     * Same steps for the Spark tracker.
     */
    public SparkTrackerBluetoothManager buildSparkTrackerManager() {
        BluetoothLeService mBluetoothLeService = BluetoothLeService.buildSparkTrackerLeService();
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        BluetoothManager bleManager = mBluetoothLeService.getBluetoothManager();
        bleManager.setServiceConnection(serviceConnection);
        Intent gattServiceIntent = new Intent(MainApplication.getInstance(), mBluetoothLeService.getClass());
        MainApplication.getInstance().bindService(gattServiceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);

        return (SparkTrackerBluetoothManager) bleManager;
    }


    /**
     * Same steps for the Spark Plus tracker.
     */
    public SparkPlusTrackerBluetoothManager buildSparkPlusTrackerManager() {
        BluetoothLeService mBluetoothLeService = BluetoothLeService.buildSparkPlusTrackerLeService();
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        BluetoothManager bleManager = mBluetoothLeService.getBluetoothManager();
        bleManager.setServiceConnection(serviceConnection);
        Intent gattServiceIntent = new Intent(MainApplication.getInstance(), mBluetoothLeService.getClass());
        MainApplication.getInstance().bindService(gattServiceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);

        return (SparkPlusTrackerBluetoothManager) bleManager;
    }

    /**
     * Same steps for the Sense scale, the only builder here that returns a scale manager rather
     * than a tracker manager.
     */
    public SenseScaleBluetoothManager buildSenseScaleManager() {
        BluetoothLeService mBluetoothLeService = BluetoothLeService.buildSenseScaleLeService();
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        BluetoothManager bleManager = mBluetoothLeService.getBluetoothManager();
        bleManager.setServiceConnection(serviceConnection);
        Intent gattServiceIntent = new Intent(MainApplication.getInstance(), mBluetoothLeService.getClass());
        MainApplication.getInstance().bindService(gattServiceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);

        return (SenseScaleBluetoothManager) bleManager;
    }
}
