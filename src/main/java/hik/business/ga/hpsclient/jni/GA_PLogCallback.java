package hik.business.ga.hpsclient.jni;

/**
 * Log output of the native stream client (initLibEx).
 */
public interface GA_PLogCallback {

    void onLog(int level, String msg);
}
