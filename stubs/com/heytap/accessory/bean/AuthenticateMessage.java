// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

import android.os.Bundle;
import android.os.Parcel;

public class AuthenticateMessage extends Message {
    public AuthenticateMessage(int code, Bundle bundle) {
        super(code, bundle);
    }

    protected AuthenticateMessage(Parcel in) {
        super(in);
    }

    public static final Creator<AuthenticateMessage> CREATOR = new Creator<AuthenticateMessage>() {
        @Override
        public AuthenticateMessage createFromParcel(Parcel in) {
            return new AuthenticateMessage(in);
        }

        @Override
        public AuthenticateMessage[] newArray(int size) {
            return new AuthenticateMessage[size];
        }
    };
}
