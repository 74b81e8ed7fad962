package core;

import com.oplus.epona.AsyncCallDispatcher;
import com.oplus.epona.Prinodor;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.TransferCallback;

/**
 * One call of a request through Prinodor's interceptors: execute() on the calling thread,
 * asyncExecute() on the dispatcher's pool.
 */
public final class RealCall {
    public final Request request;

    public RealCall(Request request) {
        this.request = request;
    }

    /**
     * Returns the response the interceptors answered with on this thread, or null if an
     * interceptor answers later.
     */
    public Response execute() {
        final Response[] result = new Response[1];
        new MacConnectActionListener(Prinodor.getInstance().interceptors, 0, request, response -> result[0] = response, false).proceed();
        return result[0];
    }

    public void asyncExecute(TransferCallback callback) {
        // finished(call, false) queues the call and starts it when fewer than 64 are running.
        Prinodor.getInstance().dispatcher.finished(new AsyncCall(callback), false);
    }

    public final class AsyncCall implements Runnable {
        public final TransferCallback callback;

        public AsyncCall(TransferCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            AsyncCallDispatcher dispatcher = Prinodor.getInstance().dispatcher;
            try {
                new MacConnectActionListener(Prinodor.getInstance().interceptors, 0, request, callback, true).proceed();
            } finally {
                dispatcher.finished(this, true);
            }
        }
    }
}
