/*
 * Posted to the main looper by TestActivity, it rewrites the connected-devices view as a header
 * line plus one device id per line, then scrolls the view so the last line shows.
 */
package com.oplus.onet.dbs.test;

import java.util.Iterator;
import java.util.List;

public final class ConnectedDevicesUpdater implements Runnable {
    public final TestActivity activity;
    public final List devices;

    @Override
    public final void run() {
        StringBuilder builder = new StringBuilder();
        builder.append("已连接：\n");
        Iterator iterator = this.devices.iterator();

        while (iterator.hasNext()) {
            String ip = (String) iterator.next();
            builder.append(ip + "\n");
        }

        this.activity.connectedIp.setText(builder.toString());
        int lineCount = this.activity.connectedIp.getLineCount();
        int lineHeight = this.activity.connectedIp.getLineHeight();
        int totalHeight = lineCount * lineHeight;
        // Scrolls only when the text is taller than the view: 10 lines of 40 px in a 300 px view
        // scroll to y = 100.
        if (totalHeight > this.activity.connectedIp.getHeight()) {
            this.activity.connectedIp.scrollTo(0, totalHeight - this.activity.connectedIp.getHeight());
        }

    }

    public ConnectedDevicesUpdater(TestActivity activity, List devices) {
        this.activity = activity;
        this.devices = devices;
    }
}
