/*
 * Implements Consumer so a PeerAccessory can be handed straight to it. Each accept logs the
 * request with kind and then, if the manager's inner accessory manager is set, asks it to
 * disconnect the accessory by its address, transport type and UUID type.
 */
package app.nearby;

import com.heytap.accessory.bean.PeerAccessory;
import com.oplus.onet.manager.ONetAccessoryManager;

import app.debug.AppUtils;

import java.util.function.Consumer;

/**
 * Disconnects each accessory channel it is given, through the accessory manager. kind tells who
 * asks; 1 is a lost data-channel connection.
 */
public final class AccessoryDisconnector implements Consumer<PeerAccessory> {
    public final ONetAccessoryManager manager;
    public final int kind;

    public AccessoryDisconnector(ONetAccessoryManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void accept(PeerAccessory accessory) {
        AppUtils.logInfo("AccessoryManager", "disconnect accessory channel, kind=" + kind + ", accessory=" + accessory);
        // With no inner accessory manager there is nothing to disconnect through, so the call only
        // warns and returns.
        if (manager.accessoryManager == null) {
            AppUtils.logWarn("AccessoryManager", "disconnect accessory channel, but mAccessoryManager is null");
            return;
        }
        manager.accessoryManager.disconnect(accessory.getAddress(), accessory.getTransportType(), accessory.getUUIDType());
    }
}
