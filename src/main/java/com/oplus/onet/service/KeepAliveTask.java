/*
 * Runnable that turns keep-alive on; ONetService submits it on each SDK bind.
 */
package com.oplus.onet.service;

import app.util3.CommonUtils;

public final class KeepAliveTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        CommonUtils.setKeepAlive2(true);
    }
}
