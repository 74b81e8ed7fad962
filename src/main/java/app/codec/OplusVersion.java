package app.codec;

import com.oplus.os.OplusBuild;

/** The vendor OS version; OS 13.1 is OplusOS version 27. */
public final class OplusVersion {
    /** True below OS 13.1, where the metis trigger is still in use. */
    public static boolean isOplusOsBelow27() {
        return OplusBuild.getOplusOSVERSION() < 27;
    }
}
