/*
 * Maps result codes to user-facing error strings from resources.
 */
package hik.business.ga.common.utils;

import android.content.Context;

import hik.business.ga.common.R;

/**
 * 错误码到提示文字.
 */
public class TransFormUtil {

    public static final int CODE_NO_DATA = 201;

    public static final int CODE_TIME_OUT = 408;

    public static final int CODE_CONNECT_FAILED = 503;

    public static String getErrorDecByCode(Context context, int code) {
        switch (code) {
            case CODE_NO_DATA:
                return context.getString(R.string.list_empty_describe);
            case CODE_TIME_OUT:
                return context.getString(R.string.connect_time_out);
            case CODE_CONNECT_FAILED:
                return context.getString(R.string.connect_failed);
            default:
                // Unknown codes appear in hexadecimal inside the generic failure text: code 500
                // shows as "1f4", and -1 as "ffffffff".
                return context.getString(R.string.list_fail_code, Integer.toHexString(code));
        }
    }
}
