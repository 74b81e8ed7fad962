/*
 * Asks the platform compatibility layer to set autonomous group-owner mode on the given frequency,
 * only on API level 30 or later; on older levels it only logs. The unsupported-API exception and
 * any other exception are caught and logged, so failures of the call do not reach whatever runs
 * this task.
 */
package onet.p2p;

import android.os.Build;

import apicompat.UnsupportedApiVersionException;
import app.debug.AppUtils;
import wificompat.WifiP2pCompat;

public final class PcAutonomousGoTask implements Runnable {

    public final boolean autonomous;
    public final int frequency;

    public PcAutonomousGoTask(boolean autonomous, int frequency) {
        this.autonomous = autonomous;
        this.frequency = frequency;
    }

    @Override
    public final void run() {
        try {
            AppUtils.logDebug("WifiSetupManager", "setPcAutonomousGo " + autonomous + "  freq : " + frequency);
            if (Build.VERSION.SDK_INT >= 30) {
                WifiP2pCompat.setPcAutonomousGo(autonomous, frequency);
            }
        } catch (UnsupportedApiVersionException exception) {
            AppUtils.logError("WifiSetupManager", "setPcAutonomousGo UnSupportedApiVersionException " + exception.getMessage());
        } catch (Exception exception2) {
            AppUtils.logError("WifiSetupManager", "setPcAutonomousGo error " + exception2.getMessage());
        }
    }
}
