/*
 * Filters notifications from WhatsApp, LINE, Skype and Telegram by title, text and category. Each
 * validate method takes an incoming verdict in result and returns FALSE (0) to drop the
 * notification; otherwise it returns TRUE or result unchanged. A result of 0 always ends as 0.
 * ValidationMap holds the fixed strings these methods compare against using case-insensitive
 * equality, substring or prefix checks.
 */
package com.ixsanex.actxarn.ReceiveNotification;

class ValidationSchema {
    static int TRUE = 1;
    static  int FALSE = 0;

    static int validateWhatsAppNotification(final String title, final  String text, final String category, int result) {
        if(result == 0) {
            return FALSE;
        }

        // text must be non-null from here on, because matchesFirstSentence reads its length.
        if(ValidationMap.WHATSAPPWEB.equalsIgnoreCase(text)) {
            return FALSE;
        }

        if(ValidationMap.WHATSAPPWEB_REGEX.matchesFirstSentence(text)) {
            return FALSE;
        }

        // Notifications without a category pass unless their title is exactly the backup banner or
        // the bare app name.
        if(category == null) {
            return ValidationMap.BACKUPINPROGRESS.equalsIgnoreCase(title)
                    || ValidationMap.WHATSAPP.equalsIgnoreCase(title) ? FALSE : TRUE;
        }

        // Call notifications pass only for incoming voice or video calls, so text such as "Ongoing
        // voice call" is dropped; message-category notifications are always dropped.
        if(ValidationMap.CALL.equalsIgnoreCase(category)) {
            return ValidationMap.WHATSAPPINCOMINGVOICECALL.containsIgnoreCase(text)
                    || ValidationMap.WHATSAPPINCOMINGVIDEOCALL.containsIgnoreCase(text) ? TRUE : FALSE;
        } else if(ValidationMap.MESSAGE.equalsIgnoreCase(category)) {
            return FALSE;
        }

        return result;
    }

    static int validateLineNotification(final String title, final  String text, final String category, int result) {
        if(result == 0) {
            return FALSE;
        }

        // In the message category, outgoing-call and missed-call texts are dropped; every other
        // category keeps result.
        if(ValidationMap.MESSAGE.equalsIgnoreCase(category)) {
            return ValidationMap.LINEOUTGOINGVOICECALL.containsIgnoreCase(text)
                    || ValidationMap.LINEOUTGOINGVIDEOCALL.containsIgnoreCase(text)
                    || ValidationMap.LINEMISSEDCALL.containsIgnoreCase(text) ? FALSE : result;
        }
        return result;
    }

    static int validateSkypeNotification(final String category, int result) {
        return ValidationMap.SERVICE.equalsIgnoreCase(category) ? FALSE : result;
    }

    static int validateTelegramNotification(final String title, final  String text, final String category, int result) {
        if(result == 0) {
            return FALSE;
        }

        // Message notifications pass unless they mention a missed call, and call notifications
        // keep result; any other category, null included, is dropped.
        if(ValidationMap.MESSAGE.equalsIgnoreCase(category)) {
            if(ValidationMap.TELEGRAMMISSEDCALL.containsIgnoreCase(text)) {
                return FALSE;
            }
        }else if(!ValidationMap.CALL.equalsIgnoreCase(category)) {
            return FALSE;
        }
        return result;
    }

    enum ValidationMap {
        WHATSAPPWEB("WhatsApp Web"),
        BACKUPINPROGRESS("Backup in progress"),
        WHATSAPP("WhatsApp"),
        ONGOINGVIDEOCALL("Ongoing video call"),
        ONGOINGVOICECALL("Ongoing voice call"),
        WHATSAPPOUTGOINGCALLCALLING("Calling"),
        WHATSAPPOUTGOINGCALLRINGING("Ringing"),
        WHATSAPPMISSEDCALL("Missed call from"),
        WHATSAPPMULTIPLEMISSEDVOICECALL("missed voice calls"),
        WHATSAPPMISSEDVIDEOCALL("Missed video call from"),
        WHATSAPPMULTIPLEMISSEDVIDEOCALL("missed video calls"),
        WHATSAPPMULTIPLEMISSEDCALLS("Missed Calls"),
        WHATSAPPINCOMINGVOICECALL("Incoming voice call"),
        WHATSAPPINCOMINGVIDEOCALL("Incoming video call"),
        CALL("call"),
        MESSAGE("msg"),
        SERVICE("service"),
        LINEOUTGOINGVOICECALL("Making a LINE voice call"),
        LINEOUTGOINGVIDEOCALL(" Making a LINE video call"),
        LINEINCOMINGVOICECALL("Incoming LINE voice call"),
        LINEMISSEDCALL("Missed LINE call"),
        TELEGRAMMISSEDCALL("Missed Call"),
        WHATSAPPWEB_REGEX("Syncing with WhatsApp on");


        private final String value;
        ValidationMap(final String text) {
            value = text;
        }

        @Override
        public String toString() {
            return value;
        }

        public boolean equalsIgnoreCase(final String msg) {
            return toString().equalsIgnoreCase(msg);
        }

        /**
         * Case-sensitive prefix test that needs msg to be strictly longer than the value: "Syncing
         * with WhatsApp on desktop" matches, but the bare phrase alone does not.
         */
        public boolean matchesFirstSentence(final String msg) {
            if( msg.length() <= toString().length())
                return false;
            return msg.substring(0, value.length()).equals(toString()) ? true : false;
        }

        public boolean containsIgnoreCase(final String msg) {
            return msg.toLowerCase().contains(toString().toLowerCase());
        }

    }
}
