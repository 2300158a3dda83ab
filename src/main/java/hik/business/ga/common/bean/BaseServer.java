/*
 * Holds shared server values: a default server address, the two URL scheme prefixes, and fixed
 * result labels for success and for each kind of request failure.
 */
package hik.business.ga.common.bean;

public class BaseServer {

    /**
     * The address is not final, so any code can reassign it at run time. Every reader sees
     * whichever value was set last.
     */
    public static String SERVER_IP = "https://127.0.0.1";

    public static String HTTP = "http://";
    public static String HTTPS = "https://";

    public static final String RESULT_OK_0 = "0";
    public static final String RESULT_ERROR_TIME_OUT = "TimeOut";
    public static final String RESULT_ERROR_HTTP_EXCEPTION = "HttpException";
    public static final String RESULT_ERROR_PARSE_EXCEPTION = "ParseException";
    public static final String RESULT_ERROR_SSL_EXCEPTION = "SSLException";
    public static final String RESULT_ERROR_CONNECT_EXCEPTION = "ConnectException";
    public static final String RESULT_ERROR_UNKNOWN = "Unknown";
}
