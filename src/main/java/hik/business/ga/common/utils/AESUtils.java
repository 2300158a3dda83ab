/*
 * Encrypts a string with AES in CFB mode, using a 16-character key and a 16-character initial
 * vector, and returns the raw cipher bytes. encrypt checks the content, the key and then the
 * vector; each check throws IllegalArgumentException on bad input. Any exception from those checks
 * or from the cipher is caught, printed and turned into a null result.
 */
package hik.business.ga.common.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密工具类
 * AESUtils
 *
 */
public class AESUtils {
    //加密算法名
    private static final String AES_ALGORITHM = "AES";
    //采用加密反馈模式
    private static final String AES_CIPHER = "AES/CFB/PKCS5Padding";

    /**
     * 加密字符串
     *
     * @param content      需要加密的内容
     * @param secretKey    密钥
     * @param ivParameter 偏移量
     * @return 加密后的字节数组，失败时为null
     */
    public static byte[] encrypt(String content, String secretKey, String ivParameter) {
        try {
            ensureSrcNotNull(content);
            ensureKeyIsRight(secretKey);
            ensureIvParameterIsRight(ivParameter);
            // The vector is UTF-8 encoded. A 16-character ASCII string gives the 16 bytes that AES
            // needs.
            IvParameterSpec ips = new IvParameterSpec(ivParameter.getBytes(Charset.forName("UTF-8")));
            // A 16-character ASCII key becomes 16 bytes, which selects AES-128.
            SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), AES_ALGORITHM);
            Cipher cipher = Cipher.getInstance(AES_CIPHER);
            byte[] byteContent = content.getBytes("utf-8");
            // 初始化
            cipher.init(Cipher.ENCRYPT_MODE, key, ips);
            return cipher.doFinal(byteContent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static void ensureSrcNotNull(String src) {
        // An empty string is rejected like null, so encrypt returns null for "" instead of
        // encrypting zero bytes.
        if (src == null || src.equals("")) {
            throw new IllegalArgumentException("string content is empty.");
        }
    }

    private static void ensureKeyIsRight(String secretKey) {
        if (secretKey == null) {
            throw new IllegalArgumentException("secret key is empty.");
        }
        // This checks character count, not byte count. For example, "abcdefghijklmnop" passes and
        // a 15-character key is rejected.
        if (secretKey.length() != 16) {
            throw new IllegalArgumentException("secret key length is not 16");
        }
    }

    private static void ensureIvParameterIsRight(String ivParameter) {
        if (ivParameter == null) {
            throw new IllegalArgumentException("ivParameter is empty.");
        }
        if (ivParameter.length() != 16) {
            throw new IllegalArgumentException("Vector长度不是16位");
        }
    }
}
