/*
 * Holds per-type scan bookkeeping for one request. The constructor stamps the start time and sets
 * the duration and end time for each bit of scanType. The setters take a bitmask and update both
 * types when given 5. The getters take a single type: getState reads any type other than 4 as BLE,
 * and getScanDuration and getEndTime return 0 for anything but 1 or 4. The copy constructor copies
 * field by field, so a snapshot can then change on its own.
 */
package com.oplus.onet.wrapper;

/**
 * The scan state of one request, per scan type (1 BLE, 4 NSD): its duration, end time and state
 * (0 running, 1 waiting for the running scan of another client, 2 stopped).
 */
public class ONetScanState {
    public int scanType;
    public long startTime;
    public ONetScanOption.ScanPolicy scanMode;
    public boolean handleByService;
    /**
     * A duration stays 0 for a type the request did not include.
     */
    public long bleDuration;
    public long nsdDuration;
    public long bleEndTime;
    public long nsdEndTime;
    /**
     * Both states start at 0 (running), so a fresh state is active even for a type it did not
     * request.
     */
    public int bleState;
    public int nsdState;

    /**
     * A state of the given types that lasts scanDuration from now.
     */
    public ONetScanState(int scanType, long scanDuration, ONetScanOption.ScanPolicy scanMode, boolean handleByService) {
        this.scanType = scanType;
        // Wall-clock milliseconds. For example, type 5 with duration 10000 started at 1000 gives
        // both end times 11000.
        this.startTime = System.currentTimeMillis();
        this.scanMode = scanMode;
        this.handleByService = handleByService;
        if ((scanType & 1) != 0) {
            bleDuration = scanDuration;
        }
        if ((scanType & 4) != 0) {
            nsdDuration = scanDuration;
        }
        setEndTime(startTime + scanDuration, scanType);
    }

    public ONetScanState(ONetScanState other) {
        scanType = other.scanType;
        startTime = other.startTime;
        scanMode = other.scanMode;
        handleByService = other.handleByService;
        bleDuration = other.bleDuration;
        nsdDuration = other.nsdDuration;
        bleEndTime = other.bleEndTime;
        nsdEndTime = other.nsdEndTime;
        bleState = other.bleState;
        nsdState = other.nsdState;
    }

    /**
     * getState(5) returns bleState, not a combined state.
     */
    public int getState(int type) {
        return type == 4 ? nsdState : bleState;
    }

    /**
     * setState(s, 5) sets both states; a type without bit 1 or 4 changes nothing.
     */
    public void setState(int state, int type) {
        if ((type & 1) != 0) {
            bleState = state;
        }
        if ((type & 4) != 0) {
            nsdState = state;
        }
    }

    public boolean isActive(int type) {
        return getState(type) == 0;
    }

    /**
     * A combined mask such as 5 returns 0 here, not either duration.
     */
    public long getScanDuration(int type) {
        if (type == 1) {
            return bleDuration;
        }
        return type == 4 ? nsdDuration : 0L;
    }

    public long getEndTime(int type) {
        if (type == 1) {
            return bleEndTime;
        }
        return type == 4 ? nsdEndTime : 0L;
    }

    public void setEndTime(long endTime, int type) {
        if ((type & 1) != 0) {
            bleEndTime = endTime;
        }
        if ((type & 4) != 0) {
            nsdEndTime = endTime;
        }
    }

    @Override
    public String toString() {
        return "ONetScanState{scanType=" + scanType + ", startTime=" + startTime + ", scanMode=" + scanMode
                + ", handleByService=" + handleByService + ", bleDuration=" + bleDuration + ", nsdDuration="
                + nsdDuration + ", bleEndTime=" + bleEndTime + ", nsdEndTime=" + nsdEndTime + ", bleState="
                + bleState + ", nsdState=" + nsdState + '}';
    }
}
