package com.oplus.onet.callback;

import android.os.IInterface;

/**
 * A client's callback with what it was registered with: its settings (scan client context,
 * advertise setting or caller) and an extra object (the service's own callback for the request).
 */
public class ONetCallback<C extends IInterface, S, X> {
    public C mCallback;
    public S mSettings;
    public X mExtra;
    public Object mReserved;

    public ONetCallback(C callback, S settings, X extra, Object reserved) {
        mCallback = callback;
        mSettings = settings;
        mExtra = extra;
        mReserved = reserved;
    }

    @Override
    public String toString() {
        return "ONetCallback{mCallback=" + mCallback + ", mSettings=" + mSettings + ", mExtra=" + mExtra + '}';
    }
}
