package app.dice.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the server sends them (ISO 8601 in UTC), the day and week keys of the database's
 * daily nodes, and the countdown texts. A new formatter is built on every call because
 * SimpleDateFormat is not thread-safe.
 */
public final class DateParser {

    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSX";
    private static final String DAY_FORMAT = "yyyy-MM-dd";

    private DateParser() {
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** A server timestamp such as 2024-05-01T12:30:00.000Z. */
    public static Date parse(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("no date", 0);
        }
        return utc(SERVER_FORMAT).parse(date);
    }

    /** A plain day such as 2024-05-01, at midnight UTC. */
    public static Date parseDate(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("no date", 0);
        }
        return utc(DAY_FORMAT).parse(date);
    }

    public static String formatDate(Date date) {
        return utc(DAY_FORMAT).format(date);
    }

    public static String formatDay(Date date) {
        return utc(DAY_FORMAT).format(date);
    }

    public static String getDateKey(Date date) {
        return utc(DAY_FORMAT).format(date);
    }

    /** The week of the year, such as 2024-W18. */
    public static String getWeekKey(Date date) {
        return utc("YYYY-'W'ww").format(date);
    }

    /** Time left as days, hours, minutes and seconds, such as "2d 03:04:05". */
    public static String formatRemaining(long millis) {
        long seconds = Math.max(0, millis / 1000);
        long days = seconds / 86400;
        String time = formatDuration((seconds % 86400) * 1000);
        return days > 0 ? days + "d " + time : time;
    }

    /** A duration as hours, minutes and seconds, such as "03:04:05". */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
