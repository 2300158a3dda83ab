/*
 * Parses ISO 8601 timestamps with or without milliseconds and reformats them with the offset of a
 * chosen time zone.
 */
package hik.common.hi.core.function.timeconvert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601时间的时区换算.
 */
public class TimeConvert {

    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    /**
     * ISO时间（如UTC的"...Z"）换成timeZone（""为本机时区）下的ISO时间.
     *
     * @param withMillis 是否保留毫秒
     */
    public static String LocalTimeToISOTime(String isoTime, String timeZone, boolean withMillis) {
        SimpleDateFormat out = new SimpleDateFormat(withMillis ? ISO : "yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        out.setTimeZone(timeZone == null || timeZone.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone));
        // The text becomes an instant first and is then printed in the target zone. For example,
        // ...T00:00:00.000Z with timeZone "GMT+08:00" and withMillis true gives
        // ...T08:00:00.000+08:00. Input that cannot be parsed prints timestamp 0 in that zone.
        return out.format(new Date(ISOTimeToUTCTime(isoTime)));
    }

    /** ISO时间的毫秒时间戳，无法解析时为0. */
    public static long ISOTimeToUTCTime(String isoTime) {
        String[] patterns = {ISO, "yyyy-MM-dd'T'HH:mm:ssXXX"};
        // The millisecond pattern is tried first, and text without a fraction falls through to the
        // second pattern. XXX accepts both "Z" and offsets such as "+08:00".
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(isoTime).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return 0;
    }
}
