/*
 * Scores a password from 0 to 3 using its length, whether it contains the user name, and how many
 * character classes it uses.
 */
package hik.business.ga.login.modify;

/**
 * 密码强度校验.
 */
public class VeritationPanel {

    public static final int MIN_LENGTH = 8;

    /**
     * 少于8位、含用户名或只有一类字符为风险；数字、小写、大写、其它字符中含两类为弱，三类为中，四类为强.
     *
     * @return PasswordStrength的值
     */
    public static int vertiation(String pwd, String userName) {
        // The user-name check ignores case, and a null or empty user name skips it.
        if (pwd.length() < MIN_LENGTH
                || (userName != null && !userName.isEmpty() && pwd.toLowerCase().contains(userName.toLowerCase()))) {
            return PasswordStrength.RISK.getVal();
        }
        boolean digit = false, lower = false, upper = false, other = false;
        for (char c : pwd.toCharArray()) {
            if (c >= '0' && c <= '9') {
                digit = true;
            } else if (c >= 'a' && c <= 'z') {
                lower = true;
            } else if (c >= 'A' && c <= 'Z') {
                upper = true;
            } else {
                // Anything other than ASCII digits and letters, including non-ASCII letters,
                // counts as other.
                other = true;
            }
        }
        int kinds = (digit ? 1 : 0) + (lower ? 1 : 0) + (upper ? 1 : 0) + (other ? 1 : 0);
        // kinds is at least 1 here, since the password has at least eight characters. For example,
        // "Abcdefg1" has a digit, lowercase and uppercase, so values()[2] is MID, value 2.
        return PasswordStrength.values()[kinds - 1].getVal();
    }
}
