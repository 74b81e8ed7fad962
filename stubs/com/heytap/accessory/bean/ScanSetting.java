// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

/**
 * What a scan looks for: scanType is a bit mask of discovery kinds (1 = BLE, 4 = NSD); the durations are per BLE power
 * mode and for NSD, in milliseconds.
 */
public class ScanSetting {
    private int scanType = 1;
    private int lowPowerDuration;
    private int balancedDuration;
    private int lowLatencyDuration;
    private int nsdDuration;
    private boolean forcedDiscovery;
    private boolean handleByService = true;

    public int getScanType() { return scanType; }
    public int getLowPowerDuration() { return lowPowerDuration; }
    public int getBalancedDuration() { return balancedDuration; }
    public int getLowLatencyDuration() { return lowLatencyDuration; }
    public int getNsdDuration() { return nsdDuration; }
    public boolean isForcedDiscovery() { return forcedDiscovery; }
    public boolean isHandleByService() { return handleByService; }

    public static class Builder {
        private final ScanSetting setting = new ScanSetting();

        public Builder setScanType(int scanType) { setting.scanType = scanType; return this; }
        public Builder setLowPowerDuration(int millis) { setting.lowPowerDuration = millis; return this; }
        public Builder setBalancedDuration(int millis) { setting.balancedDuration = millis; return this; }
        public Builder setLowLatencyDuration(int millis) { setting.lowLatencyDuration = millis; return this; }
        public Builder setNsdDuration(int millis) { setting.nsdDuration = millis; return this; }
        public Builder setForcedDiscovery(boolean forced) { setting.forcedDiscovery = forced; return this; }
        public Builder setHandleByService(boolean handle) { setting.handleByService = handle; return this; }

        public ScanSetting build() {
            ScanSetting copy = new ScanSetting();
            copy.scanType = setting.scanType;
            copy.lowPowerDuration = setting.lowPowerDuration;
            copy.balancedDuration = setting.balancedDuration;
            copy.lowLatencyDuration = setting.lowLatencyDuration;
            copy.nsdDuration = setting.nsdDuration;
            copy.forcedDiscovery = setting.forcedDiscovery;
            copy.handleByService = setting.handleByService;
            return copy;
        }
    }
}
