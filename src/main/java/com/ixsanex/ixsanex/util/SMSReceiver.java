/*
 * Turns an incoming-SMS broadcast into one notice for NotificationService, after checking the
 * app's SMS permission and the member's cached SMS switch. It reuses TelephonyReceiver's helpers
 * to look up the sender's display name and to split and send it. NotificationService therefore
 * receives SMS and call notices in the same bundle shape.
 */
package com.ixsanex.ixsanex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.ixsanex.ixsanex.IxsanexCache;

import ixsanex.app.base.model.tracker.NotificationData;
import ixsanex.app.base.model.tracker.NotificationType;

/**
 * Declared in the manifest for incoming SMS: while the member has SMS switched on, the sender's
 * contact name (or number) is sent to NotificationService as "SMS_DATA", over two 12-character
 * lines as TelephonyReceiver sends a caller. The React Native tree has its own receiver that feeds
 * RemoteNotificationListenerService instead.
 */
public class SMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0 || messages[0] == null) {
            return;
        }
        // Any result other than 1 stops forwarding here.
        if (GeneralUtil.getInstance().checkNotifyPermitted(context, NotificationType.SMS.ordinal()) != 1) {
            Logger.info(SMSReceiver.class, "SMS not forwarded: no SMS permission");
            return;
        }
        // The member's "SMS" switch of the tracker notifications.
        NotificationData sms = IxsanexCache.getInstance().getNotificationData(NotificationType.SMS.ordinal());
        // The switch counts as on only when its enabled value is exactly 1; a missing notification
        // record or a null value counts as off.
        if (sms == null || sms.getEnabled() == null || sms.getEnabled() != 1) {
            Logger.info(SMSReceiver.class, "SMS not forwarded: SMS switched off");
            return;
        }
        // The parts of a long SMS come in one broadcast from one sender: one notice for them all.
        String sender = messages[0].getOriginatingAddress();
        // A null sender address is shown as "MESSAGE"; otherwise the contact lookup may still
        // return the address itself. The final false marks this as a start notice, never an end
        // event.
        TelephonyReceiver.sendIntentToService(context, "SMS_DATA",
                sender == null ? "MESSAGE" : TelephonyReceiver.senderName(context, sender), false);
    }
}
