/*
 * Carries one connection state change as an old state, a new state and the device it concerns.
 */
package app.connect;

import com.oplus.onet.device.ONetInternalDevice;

public final class ConnectStateChangeEvent {
    public int mNewState;
    public int mOldState;
    public ONetInternalDevice mONetInternalDevice;

    public ConnectStateChangeEvent(int oldState, int newState, ONetInternalDevice oNetInternalDevice) {
        this.mOldState = oldState;
        this.mNewState = newState;
        this.mONetInternalDevice = oNetInternalDevice;
    }

    @Override
    public final String toString() {
        // Output looks like EventConnectStateChange{mOldState=1, mNewState=2,
        // mONetInternalDevice=...}, using the device's own toString.
        StringBuilder sb = new StringBuilder("EventConnectStateChange{mOldState=");
        sb.append(this.mOldState);
        sb.append(", mNewState=");
        sb.append(this.mNewState);
        sb.append(", mONetInternalDevice=");
        sb.append(this.mONetInternalDevice);
        sb.append('}');
        return sb.toString();
    }
}
