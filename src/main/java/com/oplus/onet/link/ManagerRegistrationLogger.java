/*
 * Logs each link manager entry it is given as "key,value" under the LinkManager tag and changes
 * nothing.
 */
package com.oplus.onet.link;

import com.oplus.onet.callback.ILinkManager;

import app.debug.AppUtils;

import java.util.function.BiConsumer;

/**
 * Logs a registered link manager entry
 */
public final class ManagerRegistrationLogger implements BiConsumer<Integer, ILinkManager> {
    @Override
    public void accept(Integer k,
                       ILinkManager v) {
        AppUtils.logDebug("LinkManager", k + "," + v);
    }
}
