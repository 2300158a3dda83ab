/*
 * Holds the login response that LoginModel stores as JSON and reads back later to refresh the
 * token from the saved session.
 */
package hik.business.ga.login.core.bean;

/**
 * 登录结果.
 */
public class LoginResponseBean {
    public String userId;
    public long multiRouteId;
    public String ctgt;
    public String coreAddr;
    public String casAddr;
    public String personName;
    public String personId;
    /** 已连续失败的次数 */
    public int loginFailTimes;
    /** 失败多少次后锁定 */
    public int lockTime;
}
