/*
 * Stateless helpers: a static generator of random alphanumeric passwords, and two instance methods
 * that turn epoch seconds into a Date and check that a day lies strictly inside a range.
 */
package velnotra.ixsanex.com.cryptowallet.helper;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class Utils {
    /**
     * 62 characters: uppercase, lowercase, then digits.
     */
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * @param len
     * @return random password Data [A-Z0-9a-z]
     */
    public static String generateRandomPassword(int len) {
        Random random = new SecureRandom();
        StringBuilder stringBuilder = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            stringBuilder.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        return stringBuilder.toString();
    }

    public Date getDate(long milliSeconds) {
        Date date = null;
        try {

            Calendar calendar = Calendar.getInstance();
            // The input is treated as seconds and scaled to milliseconds, so 1 becomes 1000 ms;
            // very large inputs overflow the multiplication without any error.
            calendar.setTimeInMillis(milliSeconds * 1000);
            date = calendar.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public boolean isValidDate(String startDate, String endDate, String currentDate) {
        boolean isValid = false;
        try {
            // Despite their names, startEndDate holds startDate and startEventDate holds endDate.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date startEndDate = simpleDateFormat.parse(startDate);
            Date startEventDate = simpleDateFormat.parse(endDate);
            Date currentDateFormat = simpleDateFormat.parse(currentDate);
            // All comparisons are strict, so a current date equal to either bound is invalid, as
            // is any range where end does not fall after start.
            if (startEventDate.after(startEndDate) && currentDateFormat.after(startEndDate) && currentDateFormat.before(startEventDate)) {
                isValid = true;
            }
        } catch (Exception e) {

        }
        // Stays false when any string fails to parse, since the exception is swallowed.
        return isValid;
    }
}
