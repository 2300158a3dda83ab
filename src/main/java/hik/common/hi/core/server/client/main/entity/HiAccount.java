/*
 * Plain mutable holder of a login account's data; HiCoreServerClient reads the platform address,
 * user index code and CTGT from it to request a client token.
 */
package hik.common.hi.core.server.client.main.entity;

/**
 * 登录账号：平台地址、用户和登录后拿到的CTGT.
 */
public class HiAccount {
    private String accountName;
    private String platformAddress;
    /**
     * Sent as "userId" in the client-token request.
     */
    private String userIndexCode;
    private String multiRouteId;
    /**
     * Sent under the key "CTGT" in the client-token request.
     */
    private String CTGT;
    private String coreAddress;
    private String casAddress;
    private String personName;
    private String personId;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getPlatformAddress() {
        return platformAddress;
    }

    public void setPlatformAddress(String platformAddress) {
        this.platformAddress = platformAddress;
    }

    public String getUserIndexCode() {
        return userIndexCode;
    }

    public void setUserIndexCode(String userIndexCode) {
        this.userIndexCode = userIndexCode;
    }

    public void setMultiRouteId(String multiRouteId) {
        this.multiRouteId = multiRouteId;
    }

    public String getCTGT() {
        return CTGT;
    }

    public void setCTGT(String CTGT) {
        this.CTGT = CTGT;
    }

    public void setCoreAddress(String coreAddress) {
        this.coreAddress = coreAddress;
    }

    public void setCasAddress(String casAddress) {
        this.casAddress = casAddress;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }
}
