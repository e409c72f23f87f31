/*
 * Forwards system Bluetooth adapter power changes to a QNBleStateListener, reporting only the
 * final on and off states.
 */
package app.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleStateListener;

public class BleStateReceiver extends BroadcastReceiver {

    private QNBleStateListener listener;

    public void setListener(QNBleStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1, which matches no case, so that broadcast is ignored.
        int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,-1);

        switch (blueState){

            case BluetoothAdapter.STATE_TURNING_ON:
                break;
            case BluetoothAdapter.STATE_ON:
                // With no listener set, the change is dropped and is not replayed later. A
                // listener set afterwards only hears about the next on or off.
                if(listener==null)
                    return;

                listener.onBleSystemState(QNBLEState.PoweredOn);

                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                break;
            case BluetoothAdapter.STATE_OFF:
                if(listener==null)
                    return;

                listener.onBleSystemState(QNBLEState.PoweredOff);
                break;
        }
    }
}
