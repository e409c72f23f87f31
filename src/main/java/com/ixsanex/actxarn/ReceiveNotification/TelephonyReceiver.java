/*
 * Watches phone call state and forwards caller labels to RemoteNotificationListenerService.
 * onReceive registers a PhoneStateListener with TelephonyManager. On ringing, the listener builds
 * a two-line label from the contact name or the number; it then sends an end update when that
 * ringing call is answered or goes idle. Both paths share the toDisplay fields and prev_state, and
 * sendIntentToService packs them into a "PHONE_DATA" bundle with an isEnd flag.
 */
package com.ixsanex.actxarn.ReceiveNotification;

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
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class TelephonyReceiver extends BroadcastReceiver {

    String toDisplay = "";
    String toDisplay2 = "";

    /**
     * Gate for the ringing branch: only the value 1 lets a label be built and sent.
     */
    int isPhonePermissionEnable = 0;
    /**
     * Records whether the last handled transition was ringing; the answer and idle branches act
     * only right after ringing.
     */
    int prev_state = 0;
    private Context mContext;
    private PhoneStateListener mListener;
    /**
     * Static so that a later receiver instance can unregister the listener of an earlier one.
     */
    private static PhoneStateListener sListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Each receiver registers its listener once; it replaces the listener of an earlier
        // receiver, so one listener per process remains.
        if (mListener != null) {
            return;
        }
        if (sListener != null) {
            // LISTEN_NONE unsubscribes the earlier listener, so two listeners never both send
            // updates for the same call.
            telephony.listen(sListener, PhoneStateListener.LISTEN_NONE);
        }
        telephony.listen(sListener = mListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);

                Log.d("APPAR TEST", "isPhonePermissionEnable" + isPhonePermissionEnable);

                if(state == TelephonyManager.CALL_STATE_RINGING) {
                    // Set before the permission gate, so an answer or idle that follows still
                    // sends an end update carrying whatever label the fields last held.
                    prev_state = state;
                    if(isPhonePermissionEnable != 1){
                        return;
                    }

                    int permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS);
                    Log.d("APPAR TEST", "permission: " + permission);
                    // A null or empty number, such as from a withheld caller, is shown as
                    // "Unknown".
                    if(incomingNumber != null && !incomingNumber.equals("")) {
                        if (permission == PackageManager.PERMISSION_GRANTED) {
                            toDisplay = senderName(mContext, incomingNumber);
                            if (toDisplay.equals(""))
                            {
                                toDisplay = incomingNumber;
                            }
                        }else {
                            toDisplay = incomingNumber;
                        }
                    }
                    else {
                        toDisplay = "Unknown";
                    }

                    // Uses the same split as the SMS path: at most 12 characters per line, and
                    // anything past 24 is dropped.
                    if(toDisplay.length() > 12) {
                        int charCount = toDisplay.length();
                        charCount = charCount > 24 ? 24 : charCount;
                        toDisplay2 = toDisplay.substring(12,charCount);
                        toDisplay = toDisplay.substring(0, 12);
                    }
                    else toDisplay2 = "";

                    Log.d("APPAR TEST","incomingCall...: ");

                    sendIntentToService(false);
                }
                else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if(prev_state == TelephonyManager.CALL_STATE_RINGING){
                        // Moving prev_state to off-hook means the later hang-up to idle sends
                        // nothing. Only ringing-to-idle reports a rejected or missed call, and
                        // outgoing calls, which go off-hook without ringing, are ignored.
                        prev_state = state;
                        Log.d("APPAR TEST","Call picked up");
                        sendIntentToService(true);
                    }
                }
                else if(state == TelephonyManager.CALL_STATE_IDLE) {
                    if(prev_state == TelephonyManager.CALL_STATE_RINGING){
                        prev_state = state;
                        Log.d("APPAR TEST","Call rejected/missed");
                        sendIntentToService(true);
                    }
                }
            }
        }

        , PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void sendIntentToService(boolean isEnd) {
        Intent CallIntent = new Intent(mContext, RemoteNotificationListenerService.class);
        Bundle callBundle = new Bundle();
        callBundle.putString("display1", toDisplay);
        callBundle.putString("display2", toDisplay2);
        callBundle.putBoolean("isEnd", isEnd);
        CallIntent.putExtra("PHONE_DATA", callBundle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(CallIntent);
        }
        else {
            mContext.startService(CallIntent);
        }
    }

    /**
     * Looks the number up through PhoneLookup, which matches by phone-number rules rather than by
     * exact text, and returns the first display name. With no match or a null cursor it returns
     * the number itself, so the caller falls back to the number only when the stored name is
     * empty.
     */
    public String senderName(Context context, String sender) {
        String name = sender;

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(sender));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return name;
    }

}
