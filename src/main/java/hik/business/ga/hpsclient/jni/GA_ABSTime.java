package hik.business.ga.hpsclient.jni;

/**
 * An absolute time as the native stream client reads it (UTC fields).
 */
public class GA_ABSTime {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
}
