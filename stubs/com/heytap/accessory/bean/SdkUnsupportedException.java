// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

public class SdkUnsupportedException extends Exception {
    public SdkUnsupportedException(String message) {
        super(message);
    }
}
