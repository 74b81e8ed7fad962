package app.util;

import app.debug.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a received stream into out on its own thread, then closes both ends. Closing out is what
 * the reader on the other end sees as end of stream.
 */
public final class StreamCopyTask extends Thread {
    private static final String TAG = "StreamCopyTask";
    private final InputStream in;
    private final int connectionType;
    private final OutputStream out;

    public StreamCopyTask(InputStream in, int connectionType, OutputStream out) {
        super("StreamCopyTask-" + connectionType);
        this.in = in;
        this.connectionType = connectionType;
        this.out = out;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[8192];
        long total = 0;
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
            }
            out.flush();
        } catch (IOException e) {
            AppUtils.logError(TAG, "copy stream failed, connectionType=" + connectionType + ", e=" + e.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            try {
                out.close();
            } catch (IOException ignored) {
            }
            AppUtils.logDebug(TAG, "copy stream done, connectionType=" + connectionType + ", bytes=" + total);
        }
    }
}
