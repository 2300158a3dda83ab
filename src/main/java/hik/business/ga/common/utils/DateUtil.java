/*
 * Formats epoch milliseconds with a pattern in the default locale and reshapes ISO 8601 strings
 * for display.
 */
package hik.business.ga.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化.
 */
public class DateUtil {

    public static String formatTimestamp(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** ISO 8601时间（如"2024-03-07T09:05:03.000+08:00"）按其本身的时区显示为"yyyy-MM-dd HH:mm:ss". */
    public static String isoTimeToShowString(String isoTime) {
        // Null or input too short to hold date and time is returned unchanged.
        if (isoTime == null || isoTime.length() < 19) {
            return isoTime;
        }
        // Pure text slicing without parsing or time zone conversion: characters 0 to 9 and 11 to
        // 18 are kept, and the separator at index 10 becomes a space.
        return isoTime.substring(0, 10) + " " + isoTime.substring(11, 19);
    }
}
