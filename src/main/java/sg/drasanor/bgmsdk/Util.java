package sg.drasanor.bgmsdk;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Util class
 */
public class Util {

    /**
     * Gives the date in GMT in English, with a 12-hour hour and no AM/PM marker, such as "05 Mar
     * 2021 01:02:03 GMT".
     */
    public static String getXRequestTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm:ss", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(date) + " GMT";
    }

    /**
     * Hash the string to a zero-padded 32 character md5 hex string.
     * @param encrypStr the string to hash
     * @return the md5 hex string
     */
    public static String getMd5(String encrypStr) {

        String md5;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, so non-ASCII input can hash differently on
            // different devices.
            byte[] hash = digest.digest(encrypStr.getBytes());
            // Signum 1 keeps the value positive. toString drops leading zero bytes, and the loop
            // below puts them back.
            BigInteger bigInt = new BigInteger(1,hash);
            md5 = bigInt.toString(16);
            while(md5.length() < 32 ){
                md5 = "0"+md5;
            }

        } catch (NoSuchAlgorithmException e) {
            // MD5 is expected on every Java platform, so this is treated as an error that cannot
            // be recovered.
            throw new RuntimeException(e);
        }

        return md5;
    }
}
