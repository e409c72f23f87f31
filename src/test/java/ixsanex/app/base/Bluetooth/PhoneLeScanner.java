// Test stand-in for a part of the phone: its Bluetooth LE scanner as Android runs it. A scan with
// an empty filter list reports every device on a phone (no filter), where Robolectric's scanner
// reports none; this shadow passes such a scan on as unfiltered. Tests name it in @Config(shadows).
package ixsanex.app.base.Bluetooth;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.List;

@Implements(BluetoothLeScanner.class)
public class PhoneLeScanner extends ShadowBluetoothLeScanner {

    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        // Null and an empty list both become null, which Robolectric's shadow treats as no filter.
        // A list with filters passes on unchanged, together with the settings and the callback.
        super.startScan(filters == null || filters.isEmpty() ? null : filters, settings, callback);
    }
}
