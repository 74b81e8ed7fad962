// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

public class UnSupportException extends Exception {
    public UnSupportException(String message) {
        super(message);
    }
}
