/*
 * Validates server address text.
 */
package hik.business.ga.common.utils;

import java.util.regex.Pattern;

/**
 * 文本校验.
 */
public class TextUtil {

    private static final Pattern HTTP_URL =
            Pattern.compile("^(https?://)?[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(:\\d{1,5})?/?$");

    /** 是否为服务器地址：host或host:port，可带http://或https://. */
    public static boolean isHttpUrl(String text) {
        return text != null && HTTP_URL.matcher(text.trim()).matches();
    }
}
