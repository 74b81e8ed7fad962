// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

import android.os.Bundle;

public class AuthenticateMessage extends Message {
    public AuthenticateMessage(int code, Bundle bundle) {
        super(code, bundle);
    }
}
