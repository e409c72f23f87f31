/*
 * Forwards each incoming call to NotificationService once, then a matching end notice when the
 * call leaves the ringing state. Static fields carry this state from one broadcast to the next.
 * onReceive filters the action, updates previousState and lastDisplay, and calls
 * sendIntentToService, which splits the text into two bundle lines and starts the service.
 * senderName resolves a number through the contacts provider, and SMSReceiver uses both static
 * helpers as well. Both registrations share the static state, so the order in which broadcasts
 * arrive decides what gets sent.
 */
package com.ixsanex.ixsanex.util;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.ixsanex.ixsanex.IxsanexCache;

import ixsanex.app.base.model.tracker.NotificationData;
import ixsanex.app.base.model.tracker.NotificationType;

/**
 * Declared in the manifest for phone-state broadcasts (and registered by NotificationService
 * too once that runs): while the member has phone calls
 * switched on, an incoming call is sent to the service as "PHONE_DATA" with the caller's name (or
 * number) split over two 12-character lines,
 * and answering, rejecting or missing that call sends the end event (isEnd). The React Native
 * tree has its own receiver that feeds RemoteNotificationListenerService instead.
 */
public class TelephonyReceiver extends BroadcastReceiver {

    /**
     * Width of each display line; any text beyond twice this length is dropped.
     */
    private static final int LINE_LENGTH = 12;

    /**
     * The previous call state; only a call that rang gets an end event, so outgoing calls (which
     * go straight to off-hook) are not forwarded. Static, as Android makes a new manifest
     * receiver for each broadcast.
     */
    private static String previousState = TelephonyManager.EXTRA_STATE_IDLE;

    /**
     * What was shown for the ringing call; the end event carries it too, since the service only
     * stops a call notification that names the caller.
     */
    private static String lastDisplay = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state == null) {
            return;
        }

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // A second RINGING after one that already set lastDisplay is ignored. A second RINGING
            // while lastDisplay is still empty goes on, which is how the numbered broadcast that
            // follows a number-less one gets through.
            if (state.equals(previousState) && !lastDisplay.equals("")) {
                return; // already forwarded by the other registration
            }
            // previousState is updated before the permission and switch checks, so a refused or
            // number-less ring still makes the next OFFHOOK or IDLE see rang as true. With
            // lastDisplay empty, no end event follows.
            previousState = state;
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (number == null || number.equals("")) {
                // From Android 9 the ringing broadcast comes twice, the number only in the second
                // one (the call-log permission forwarding needs); the caller is sent from that one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    return;
                }
                // Before Android 9 a missing number is kept as empty and is later shown as
                // "Unknown".
                number = "";
            }
            if (GeneralUtil.getInstance().checkNotifyPermitted(context, NotificationType.Phone.ordinal()) != 1) {
                Logger.info(TelephonyReceiver.class, "incoming call not forwarded: no phone permission");
                return;
            }
            // The member's "Phone Calls" switch of the tracker notifications.
            NotificationData phone = IxsanexCache.getInstance().getNotificationData(NotificationType.Phone.ordinal());
            if (phone == null || phone.getEnabled() == null || phone.getEnabled() != 1) {
                Logger.info(TelephonyReceiver.class, "incoming call not forwarded: phone calls switched off");
                return;
            }
            lastDisplay = number.equals("") ? "Unknown" : senderName(context, number);
            sendIntentToService(context, "PHONE_DATA", lastDisplay, false);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)
                || TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // Trace of an answered call: RINGING sends the caller, OFFHOOK sends the end and
            // clears lastDisplay, and the later IDLE sends nothing. An outgoing call goes from
            // IDLE to OFFHOOK, so rang is false and nothing is sent.
            boolean rang = TelephonyManager.EXTRA_STATE_RINGING.equals(previousState);
            previousState = state;
            if (rang && !lastDisplay.equals("")) {
                sendIntentToService(context, "PHONE_DATA", lastDisplay, true);
                lastDisplay = "";
            }
        }
    }

    /** Starts NotificationService with toDisplay in two 12-character lines under that extra. */
    static void sendIntentToService(Context context, String extra, String toDisplay, boolean isEnd) {
        String line1 = toDisplay;
        String line2 = "";
        // A 30-character text gives line1 from characters 0 to 11 and line2 from 12 to 23, and the
        // last 6 characters are dropped. Text of 12 characters or fewer stays whole in line1, with
        // line2 empty.
        if (toDisplay.length() > LINE_LENGTH) {
            int end = Math.min(toDisplay.length(), LINE_LENGTH * 2);
            line1 = toDisplay.substring(0, LINE_LENGTH);
            line2 = toDisplay.substring(LINE_LENGTH, end);
        }

        Bundle callBundle = new Bundle();
        callBundle.putString("display1", line1);
        callBundle.putString("display2", line2);
        callBundle.putBoolean("isEnd", isEnd);

        Intent callIntent = new Intent(context, NotificationService.class);
        // The bundle goes under the caller's extra name, which is "PHONE_DATA" or "SMS_DATA" in
        // the shown callers.
        callIntent.putExtra(extra, callBundle);
        Logger.info(TelephonyReceiver.class, extra + " forwarded, end: " + isEnd);
        // From API 26 a service started from the background must be started as a foreground
        // service, and it must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(callIntent);
        } else {
            context.startService(callIntent);
        }
    }

    /**
     * The contact name for a number, or the number when there is no match or no contacts
     * permission.
     */
    static String senderName(Context context, String number) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return number;
        }
        String name = number;
        // PhoneLookup matches the number against contacts' numbers; the number is encoded because
        // it becomes a path segment of the URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            // Only the first matching contact's name is used; a null name keeps the number.
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }
}
