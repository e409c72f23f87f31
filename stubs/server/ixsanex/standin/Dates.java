// Part of the backend stand-in (stubs/server): the date forms the app sends and reads.
package ixsanex.standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

final class Dates {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);

    private Dates() {
    }

    /** "2019-01-26T09:05:11+0000", the form the app writes its own dates in. */
    static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    static String iso(LocalDate day) {
        return iso(day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
    }

    /**
     * The calendar day ("yyyy-MM-dd") of a date the app sent: its own local-time ISO dates start
     * with the day; a bare number is taken as epoch milliseconds (UTC). Null when unreadable.
     */
    static String day(String date) {
        if (date == null) {
            return null;
        }
        String s = date.trim();
        if (s.length() >= 10 && s.charAt(4) == '-' && s.charAt(7) == '-') {
            return s.substring(0, 10);
        }
        if (!s.isEmpty() && s.chars().allMatch(Character::isDigit)) {
            long value = Long.parseLong(s);
            if (s.length() <= 10) {
                value *= 1000L;
            }
            return Instant.ofEpochMilli(value).atZone(ZoneOffset.UTC).toLocalDate().toString();
        }
        return null;
    }

    static LocalDate localDay(String date) {
        String d = day(date);
        return d == null ? null : LocalDate.parse(d);
    }
}
