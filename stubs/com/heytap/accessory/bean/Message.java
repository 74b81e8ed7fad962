// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

import android.os.Bundle;

/** A result or request the framework hands to a callback: a code and its extras. */
public class Message {
    private final int code;
    private final Bundle bundle;

    public Message(int code, Bundle bundle) {
        this.code = code;
        this.bundle = bundle;
    }

    public int getCode() { return code; }
    public Bundle getBundle() { return bundle; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", bundle=" + bundle + "}";
    }
}
