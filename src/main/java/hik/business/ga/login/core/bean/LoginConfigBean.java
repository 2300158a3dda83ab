package hik.business.ga.login.core.bean;

/**
 * 平台的登录配置.
 */
public class LoginConfigBean {
    /** 密码是否加密传输 */
    public boolean pwdEncrypt;
    /** 平台要求的密码强度等级（PasswordStrength的值） */
    public int pwdLevel;
}
