/*
 * Turns each incoming SMS PDU into a two-line label and passes it to
 * RemoteNotificationListenerService. onReceive decodes the "pdus" array from the broadcast. When
 * READ_CONTACTS is granted, senderName resolves the sender to a contact name; otherwise the raw
 * originating address is used. The label is split into two pieces of at most 12 characters and
 * sent in an "SMS_DATA" bundle. Email-gateway messages only set a local string and start no
 * service.
 */
package com.ixsanex.actxarn.ReceiveNotification;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class SMSReceiver extends BroadcastReceiver {

    /**
     * Label state kept across loop iterations; each non-email PDU overwrites both fields before
     * they are sent.
     */
    String toDisplay = "";
    String toDisplay2 = "";

    @Override
    public void onReceive(Context context, Intent intent){

        String smsMessageStr = "";
        Bundle bundle = intent.getExtras();
        Object[] pdus = (Object[]) bundle.get("pdus"); //pdu => Protocol Data Unit
        SmsMessage[] messages = new SmsMessage[pdus.length];

        // Starts the service once per non-email PDU, so a message delivered in several parts
        // produces several updates.
        for (int i = 0; i < messages.length; i++)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String format = bundle.getString("format");
                messages[i] = SmsMessage.createFromPdu((byte[])pdus[i], format);
            }
            else{
                messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
            }

            if (messages[i].isEmail()) {
                smsMessageStr = "Email From: " + messages[i].getEmailFrom();
            }else{
                int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
                Log.d("APPAR TEST", "permission: " + permission);

                // An empty senderName result means no exact match, so the raw address is used
                // instead.
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    toDisplay = senderName(context, messages[i].getOriginatingAddress());
                    if(toDisplay.equals("")){
                        toDisplay = messages[i].getOriginatingAddress();
                    }
                }else{
                    toDisplay = messages[i].getOriginatingAddress();
                }

                Log.d("APPAR TEST","SMS received...");

                // A null originating address arrives here as null from both branches, because
                // senderName returns "" for a null number and the fallback is then null.
                if (toDisplay == null){
                    toDisplay ="MESSAGE";
                }

                // A 30-character label gives characters 0–11 on the first line and 12–23 on the
                // second; the last 6 are dropped.
                if(toDisplay.length() > 12) {
                    int charCount = toDisplay.length();
                    charCount = charCount > 24 ? 24 : charCount;
                    toDisplay2 = toDisplay.substring(12,charCount);
                    toDisplay = toDisplay.substring(0, 12);
                }
                else toDisplay2 = "";

                Intent msgIntent = new Intent(context, RemoteNotificationListenerService.class);
                Bundle msgBundle = new Bundle();
                msgBundle.putString("display1", toDisplay);
                msgBundle.putString("display2", toDisplay2);
                msgIntent.putExtra("SMS_DATA", msgBundle);

                // From API 26 a service started from a broadcast must be started as a foreground
                // service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(msgIntent);
                }
                else {
                    context.startService(msgIntent);
                }
            }

        }
    }

    /**
     * Scans every phone row and returns the display name of the first row whose NUMBER equals
     * senderNumber exactly, so differently formatted numbers do not match. Returns "" when nothing
     * matches, the cursor is null or the number is null.
     */
    public String senderName(Context context, String senderNumber){
        Cursor contactCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null,null, null);
        if(contactCursor == null)   return "";

        while (contactCursor.moveToNext()){

            String nomeDoContacto = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String telefoneDoContacto = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            if (telefoneDoContacto != null && senderNumber != null) {
                if (telefoneDoContacto.equals(senderNumber)) {
                    contactCursor.close();
                    return nomeDoContacto;
                }
            }
        }
        contactCursor.close();
        return "";
    }
}
