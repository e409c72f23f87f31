/*
 * Callbacks for live Bluetooth data: each received BluetoothData, and errors with or without an
 * ErrorInfo.
 */
package com.ixsanex.ixsanex.listener;

import ixsanex.app.base.Bluetooth.BluetoothData;

import com.ixsanex.ixsanex.model.ErrorInfo;

public interface RealtimeBLEDataListener
{
	void onDataReceived(BluetoothData bluetoothData);
    void onError(ErrorInfo errorInfo);
    void onError();
}
