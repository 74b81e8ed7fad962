package stats;

/**
 * Statistics of a client scan that stopped: while today's device-scan count is not recorded yet,
 * records it with the stopped scan type (1 BLE, 4 NSD, 5 both) as its stage.
 */
public final class ScanStopStatsTask implements Runnable {
    public final int scanType;

    public ScanStopStatsTask(int scanType) {
        this.scanType = scanType;
    }

    @Override
    public void run() {
        if (!ConnectStats.isRecordedToday("onet_daily_devicescan_count")) {
            ConnectStats.recordStage(scanType);
        }
    }
}
