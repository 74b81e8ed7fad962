// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

import android.os.Bundle;
import android.os.Parcel;

public class ConnectMessage extends Message {
    public ConnectMessage(int code, Bundle bundle) {
        super(code, bundle);
    }

    protected ConnectMessage(Parcel in) {
        super(in);
    }

    public static final Creator<ConnectMessage> CREATOR = new Creator<ConnectMessage>() {
        @Override
        public ConnectMessage createFromParcel(Parcel in) {
            return new ConnectMessage(in);
        }

        @Override
        public ConnectMessage[] newArray(int size) {
            return new ConnectMessage[size];
        }
    };
}
