/*
 * Reports the outcome of one send: success, or failure with a message string and an int code.
 */
package app.datachannel;

public interface SendCallback {

    void onSuccess();

    void onFailure(String str, int i2);

}
