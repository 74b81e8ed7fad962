package com.oplus.onet.wrapper;

/**
 * The scan state of one client (keyed by its pid in SessionManager), made from its scan option:
 * each requested type runs for that type's duration from now, the others are stopped (state 2).
 */
public class ScanState extends ONetScanState {
    public int clientId;

    public ScanState(ONetScanOption option, int pid) {
        super(option.getScanType() & 1, option.getScanDuration(), option.getScanPolicy(), false);
        clientId = pid;
        scanType = option.getScanType();
        if ((scanType & 4) != 0) {
            nsdDuration = option.getNsdScanDuration();
            setEndTime(startTime + nsdDuration, 4);
        }
        // A type the client did not ask for is stopped from the start (as processScanRequest sets
        // it for a client's repeated request), so it never counts as pending or as a champion.
        if ((scanType & 1) == 0) {
            bleState = 2;
        }
        if ((scanType & 4) == 0) {
            nsdState = 2;
        }
    }

    @Override
    public String toString() {
        return "ScanState{clientId=" + clientId + ", " + super.toString() + '}';
    }
}
