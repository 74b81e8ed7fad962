/*
 * Appends a snapshot of the DbsManager singleton's state to the device-message view, between two
 * dashed separator lines, and keeps the text already shown above it. It is posted to the main
 * looper from the state-dump button. It reads the sessions queried with 1 and 2, which are
 * labelled local publishers and local subscribers, then the remote publish and subscribe topics,
 * and finally scrolls the view to its end.
 */
package com.oplus.onet.dbs.test;

import app.debug.AppUtils;

import com.oplus.onet.dbs.DbsManager;

public final class DbsStateDumper implements Runnable {
    public final TestActivity activity;

    @Override
    public final void run() {
        String originalText = this.activity.deviceMsg.getText().toString();
        StringBuilder builder = new StringBuilder();
        builder.append(originalText + "\n");
        builder.append("----------------------------------------------------------\n");
        DbsManager dbs = DbsManager.Holder.instance;
        // Each empty section is skipped, so when there are no sessions or topics only the two
        // separators are added.
        if (!dbs.getSessionInfos(1).isEmpty()) {
            builder.append("LocalPublisherMap : \n" + dbs.getSessionInfos(1) + "\n");
        }

        if (!dbs.getSessionInfos(2).isEmpty()) {
            builder.append("LocalSubscriberMap : \n" + dbs.getSessionInfos(2) + "\n");
        }

        if (!dbs.getRemotePubTopics().isEmpty()) {
            builder.append("RemotePublisherMap : \n" + dbs.getRemotePubTopics() + "\n");
            // The remote topic maps also go to the debug log, while the local session maps appear
            // only in the view.
            AppUtils.logDebug("DBS_TestActivity", "RemotePublisherMap: " + dbs.getRemotePubTopics());
        }

        if (!dbs.getRemoteSubTopics().isEmpty()) {
            builder.append("RemoteSubscriberMap : \n" + dbs.getRemoteSubTopics() + "\n");
            AppUtils.logDebug("DBS_TestActivity", "RemoteSubscriberMap: " + dbs.getRemoteSubTopics());
        }

        builder.append("----------------------------------------------------------\n");
        this.activity.deviceMsg.setText(builder.toString());
        int lineCount = this.activity.deviceMsg.getLineCount();
        int lineHeight = this.activity.deviceMsg.getLineHeight();
        int totalHeight = lineCount * lineHeight;
        if (totalHeight > this.activity.deviceMsg.getHeight()) {
            this.activity.deviceMsg.scrollTo(0, totalHeight - this.activity.deviceMsg.getHeight());
        }

    }

    public DbsStateDumper(TestActivity activity) {
        this.activity = activity;
    }
}
