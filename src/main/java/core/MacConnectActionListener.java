package core;

import com.oplus.epona.Interceptor;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.TransferCallback;

import java.util.List;

/**
 * The interceptor chain of one call: proceed() hands the call to the interceptor at index, with a
 * chain that continues after it. When every interceptor has passed, the callback gets the default
 * error response.
 */
public final class MacConnectActionListener implements Interceptor.Chain {
    public final List<Interceptor> interceptors;
    public final int index;
    public final Request request;
    public final TransferCallback callback;
    public final boolean async;

    public MacConnectActionListener(List<Interceptor> interceptors, int index, Request request, TransferCallback callback, boolean async) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.callback = callback;
        this.async = async;
    }

    @Override
    public void proceed() {
        if (index >= interceptors.size()) {
            callback.onResponse(Response.defaultErrorResponse());
            return;
        }
        interceptors.get(index).intercept(new MacConnectActionListener(interceptors, index + 1, request, callback, async));
    }
}
