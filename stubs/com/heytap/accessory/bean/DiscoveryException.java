// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

public class DiscoveryException extends Exception {
    public DiscoveryException(String message) {
        super(message);
    }
}
