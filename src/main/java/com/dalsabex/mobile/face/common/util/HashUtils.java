/*
 * Hashes the UTF-8 bytes of a text with the MessageDigest algorithm the caller names, and returns
 * lowercase hex with two digits per byte.
 */
package com.dalsabex.mobile.face.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /** 文本的摘要（如"MD5"），小写十六进制. */
    public static String getHashResult(String text, String algorithm) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros, so byte 0x0A becomes "0a" and an MD5 digest always
                // gives 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unsupported algorithm name becomes an unchecked exception that carries that name.
            throw new IllegalArgumentException(algorithm, e);
        }
    }
}
