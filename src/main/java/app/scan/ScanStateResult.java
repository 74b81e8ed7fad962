/*
 * Extends ONetScanState with two flags, isRequestScanType and isCurrentChampion, and prints them
 * before the base state's own text. The copying constructor sets both flags to true. The
 * field-wise constructor passes type, start time, policy and recovering to the base and takes both
 * flags from the caller.
 */
package app.scan;

import com.oplus.onet.wrapper.ONetScanOption;
import com.oplus.onet.wrapper.ONetScanState;

public final class ScanStateResult extends ONetScanState {
    public boolean isRequestScanType;
    public boolean isCurrentChampion;

    public ScanStateResult(ONetScanState scanState) {
        super(scanState);
        this.isRequestScanType = true;
        this.isCurrentChampion = true;
    }

    @Override
    public String toString() {
        StringBuilder builder = logging.ErrorLogger.newBuilder("ScanStateResult{isRequestScanType=");
        builder.append(this.isRequestScanType);
        builder.append(", isCurrentChampion=");
        builder.append(this.isCurrentChampion);
        builder.append(", ONetScanState=");
        builder.append(super.toString());
        builder.append('}');
        return builder.toString();
    }

    public ScanStateResult(int scanType, long startScanTimeMillis, ONetScanOption.ScanPolicy scanPolicy, boolean recovering, boolean isRequestScanType, boolean isCurrentChampion) {
        super(scanType, startScanTimeMillis, scanPolicy, recovering);
        this.isRequestScanType = isRequestScanType;
        this.isCurrentChampion = isCurrentChampion;
    }
}
