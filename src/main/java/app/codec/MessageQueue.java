package app.codec;

import android.os.Handler;
import android.os.HandlerThread;

/** A shared background thread for delayed link work; callers post to its handler. */
public final class MessageQueue {
    public static volatile MessageQueue instance;
    public final Handler handler;

    public MessageQueue(int id) {
        HandlerThread thread = new HandlerThread("MessageQueue-" + id);
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }
}
