package net.lanranor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    /**
     * Formats a time in milliseconds in the given zone; an empty or unknown zone gives the
     * default one.
     */
    public static String format(long millis, String pattern, String timeZoneId) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (timeZoneId != null && !timeZoneId.isEmpty()) {
            TimeZone zone = TimeZone.getTimeZone(timeZoneId);
            if (zone.getID().equals(timeZoneId)) {
                format.setTimeZone(zone);
            }
        }
        return format.format(new Date(millis));
    }

    /**
     * Writes the 12-hour markers in lower case, as in "9:00 am".
     */
    public static String correctTime(String time) {
        return time.replace("AM", "am").replace("PM", "pm");
    }
}
