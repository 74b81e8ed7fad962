package tasks;

import stats.ConnectStats;

/**
 * Records a changed senseless switch value in the statistics, off the main thread. kind 1 is the
 * senseless connection switch.
 */
public final class SwitchRunnable implements Runnable {
    public final int value;
    public final int kind;

    public SwitchRunnable(int value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ConnectStats.recordSenselessSwitch(value);
        }
    }
}
