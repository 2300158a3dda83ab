/*
 * Reports the result of a token refresh; LoginModel delivers it on the main thread.
 */
package hik.business.ga.login.entry.callback;

public interface RefreshCallback {

    void success(String token);

    void failure(String msg);
}
