/*
 * Holds the parameters of a scan request, kept by ONetScanManager as scanRequest: policy, last
 * setting, filters, start time, state and a recovering flag. scanningType is a bit mask of active
 * scan types, which OafScanCallback.onCancel clears bit by bit. toString prints neither recovering
 * nor scanningType.
 */
package app.scan;

import com.heytap.accessory.bean.ScanSetting;
import com.heytap.accessory.discovery.IScanFilter;
import com.oplus.onet.wrapper.ONetScanOption;

import java.util.List;

import logging.ErrorLogger;

public final class ScanRecoverOption {
    public ONetScanOption.ScanPolicy scanPolicy;
    public ScanSetting lastSetting;
    public List<IScanFilter> scanFilters;
    public long startScanTimeMillis;
    public int scanState;
    public boolean recovering;

    public int scanningType;

    @Override
    public String toString() {
        StringBuilder builder = logging.ErrorLogger.newBuilder("ScanRecoverOption{mScanPolicy=");
        builder.append(this.scanPolicy);
        builder.append(", mLastSetting=");
        builder.append(this.lastSetting);
        builder.append(", mScanFilters=");
        builder.append(this.scanFilters);
        builder.append(", mStartScanTimeMillis=");
        builder.append(this.startScanTimeMillis);
        builder.append(", mScanState=");
        return ErrorLogger.appendIntEnd(builder, this.scanState, '}');
    }
}
