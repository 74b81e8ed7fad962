/*
 * Fills a data bus message's local source and destination, plus its destination list and size when
 * given, and returns the same message.
 */
package app.util;

import com.oplus.onet.dbr.DataBusMsg;

import java.util.List;

public final class DbrParams {
    public static DataBusMsg fillParams(DataBusMsg msg, String localSrc, String localDest, List<String> desList) {
        msg.mLocalSrc = localSrc;
        msg.mLocalDest = localDest;
        if (desList != null) {
            msg.mDesList = desList;
            msg.mDesSize = desList.size();
        }
        return msg;
    }
}
