/*
 * Supplies a WifiSetupCallback with no behaviour of its own, for dispatches that need a callback
 * object.
 */
package onet.p2p;

public class EmptyActionCallback implements WifiSetupCallback {

}
