// Test stand-in for a device: the Ixsanex Stride Swift Plus tracker (product code AX-A101-1, a
// J-Style band like the Swift). The tracker is hardware and is not rebuilt; this plays its side of
// the Bluetooth link over Robolectric's Bluetooth shadows (through FakeTracker and FakeDevice).
package ixsanex.app.base.Bluetooth;

import android.content.Context;

import com.ixsanex.ixsanex.R;

/**
 * A Swift Plus near the phone, advertising under the Swift's name (the app adds the "+" for its
 * model, as the Swift Plus manager finds it among the Swift names). It speaks the Swift's
 * protocol (FakeTracker: clock, days, device id, pairing code, alarms, settings); its version
 * reply (0x27) names its own model, AX-A101-1, which the Swift Plus manager pairs.
 */
public class FakeSwiftPlus extends FakeTracker {

    public static final String MODEL = "AX-A101-1";

    public FakeSwiftPlus(Context context) {
        // Advertises the same string resource name as FakeTracker's public constructor, so a scan
        // cannot tell the two apart by name.
        super(context, context.getString(R.string.ixsanex_stride_swift));
    }

    /**
     * Overriding getModel is what changes the 0x27 reply, because FakeTracker.onCommand writes
     * getModel() there; every other answer is the parent's.
     */
    @Override
    public String getModel() {
        return MODEL;
    }
}
