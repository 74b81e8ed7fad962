/*
 * Starts an accessory P2P GO fetch from QR code data, passing 0 where ConnectRunnable passes a
 * channel type, and no result callback. The task only triggers the fetch, and nothing here sees
 * its outcome.
 */
package com.oplus.onet.link;

import com.oplus.onet.device.DeviceQrCodeBean;
import com.oplus.onet.manager.ONetAccessoryManager;

/**
 * 使用二维码信息调用fetchP2pGoMessage的任务。
 */
public final class QrCodeConnectTask implements Runnable {
    public final DeviceQrCodeBean qrCodeBean;
    public final String qrCodeText;
    public final int timeout;

    public QrCodeConnectTask(final DeviceQrCodeBean bean,
                             final String qrCodeText,
                             final int timeoutValue) {
        qrCodeBean = bean;
        this.qrCodeText = qrCodeText;
        timeout = timeoutValue;
    }

    @Override
    public void run() {
        ONetAccessoryManager.getInstance()
                .fetchP2pGoMessage(true, qrCodeBean, qrCodeText, timeout, 0, false, null);
    }

}
