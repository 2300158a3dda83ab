/*
 * Reports the platform's answer to a logout request, with the platform message on failure.
 */
package hik.business.ga.login.entry.callback;

public interface LogoutCallback {

    void success();

    void failure(String msg);
}
