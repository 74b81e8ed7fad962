/*
 * Predicate with two modes. Mode 0 tests a map entry whose TopologySetData contains the target id
 * as a key. Any other mode asks the device manager in target for a device's scan-type flags and
 * tests them.
 */
package topology2;

import app.nearby.DeviceManager;

import com.oplus.onet.device.ONetInternalDevice;

import java.util.Map;
import java.util.function.Predicate;

public final class TopologyPredicate implements Predicate {
    public final int mode;
    public final Object target;

    public TopologyPredicate(Object target, int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }

    public boolean test(Object item) {
        switch (this.mode) {
            case 0: {
                Map.Entry entry = (Map.Entry)item;
                TopologySetData data = (TopologySetData)entry.getValue();
                // Only the inner set's keys are checked, and the entry's own key is ignored.
                return data.mTopologySet.containsKey((String)this.target);
            }
            default: {
                // Accepts devices whose link flags contain bit 1 or bit 4
                int flags = ((DeviceManager)this.target).getScanTypeIfDeviceAged2((ONetInternalDevice)item);
                // Examples: flags 5 pass, 2 fails because neither tested bit is set, and 0 fails.
                return !(flags == 0 || (flags & 1) == 0 && (flags & 4) == 0);
            }
        }
    }
}
