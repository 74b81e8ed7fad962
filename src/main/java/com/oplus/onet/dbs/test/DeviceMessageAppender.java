/*
 * Appends one "sender : message" entry and a dashed separator to a TextView, then scrolls it so
 * the newest line shows. TestActivity posts it to the main looper so the view is touched on the UI
 * thread.
 */
package com.oplus.onet.dbs.test;

import android.widget.TextView;

public final class DeviceMessageAppender implements Runnable {
    public final TextView view;
    public final String sender;
    public final String message;

    @Override
    public final void run() {
        String original = this.view.getText().toString();
        StringBuilder builder = new StringBuilder(original);
        // The leading newline separates the new entry from the previous separator, which ends
        // without one.
        builder.append("\n");
        builder.append(this.sender + " : " + this.message + "\n");
        builder.append("--------------------------------------------------");
        this.view.setText(builder.toString());
        int lineCount = this.view.getLineCount();
        int lineHeight = this.view.getLineHeight();
        int totalHeight = lineCount * lineHeight;
        if (totalHeight > this.view.getHeight()) {
            this.view.scrollTo(0, totalHeight - this.view.getHeight());
        }

    }

    public DeviceMessageAppender(TextView view, String name, String data) {
        this.view = view;
        this.sender = name;
        this.message = data;
    }
}
