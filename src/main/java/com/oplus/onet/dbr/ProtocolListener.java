/*
 * Callback contract: onData carries a string, a Uri and an int, and onError carries a string and a
 * code.
 */
package com.oplus.onet.dbr;

import android.net.Uri;

public interface ProtocolListener {
    void onData(String str, Uri uri, int i);

    void onError(String str, int i);
}
