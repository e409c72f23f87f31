/*
 * Starts the notification listener service on any broadcast it receives, without checking the
 * action, and passes no extras.
 */
package com.ixsanex.actxarn.ReceiveNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent myServiceIntent = new Intent(context, RemoteNotificationListenerService.class);
        context.startService(myServiceIntent);
    }
}
