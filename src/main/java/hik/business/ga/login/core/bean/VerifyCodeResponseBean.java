/*
 * Pairs a verify-code id with its image; the id is sent back with the login request.
 */
package hik.business.ga.login.core.bean;

/**
 * 验证码：id与Base64的PNG图片.
 */
public class VerifyCodeResponseBean {
    public String verifyCodeId;
    public String base64Image;
}
