/*
 * Ordered so that each constant's ordinal equals its value; VeritationPanel relies on this when it
 * indexes values().
 */
package hik.business.ga.login.modify;

/**
 * 密码强度等级，与平台的密码等级同一取值.
 */
public enum PasswordStrength {
    RISK(0), WEAK(1), MID(2), HEIGHT(3);

    private final int val;

    PasswordStrength(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
