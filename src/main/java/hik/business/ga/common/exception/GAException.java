/*
 * Checked exception carrying a platform error code, which BaseNetCallback.onError passes on to
 * onFail.
 */
package hik.business.ga.common.exception;

/**
 * 平台返回的业务错误.
 */
public class GAException extends Exception {

    private final String code;

    public GAException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
