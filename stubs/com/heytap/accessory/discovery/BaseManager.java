// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.discovery;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.api.IDiscoveryNativeService;

/** A manager bound to the framework's ScanService; the service binder is handed to the sub-class as IDiscoveryNativeService. */
public abstract class BaseManager implements ServiceConnection {

    /** Makes sure the framework service knows this app (its neighbourhood is read on first use). */
    protected void initAFMAccessory(Context context) {
        AccessoryHost.get().attach(context);
    }

    public String getPackageName() {
        return null;
    }

    public abstract void onSubBindService(Context context);

    public abstract void onSubServiceConnected(IDiscoveryNativeService nativeService);

    public abstract void onSubServiceDisconnected();

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        onSubServiceConnected(IDiscoveryNativeService.Stub.asInterface(service));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        onSubServiceDisconnected();
    }
}
