/*
 * Receives an account match outcome with an account type and a device id.
 */
package app.onet.account;

public interface AccountMatchCallback {
    void onMatchFail(int i, String str);

    void onMatchSuccess(int i, String str);
}
