package com.oplus.epona.ipc.local;

import com.oplus.epona.IRemoteTransfer;
import com.oplus.epona.ITransferCallback;
import com.oplus.epona.Prinodor;
import com.oplus.epona.Request;
import com.oplus.epona.Response;

import input.commit.MultiplexCallback;

/**
 * The binder PrinodorProvider hands to permitted callers: it runs their requests through this
 * process's interceptors.
 */
public final class RemoteTransfer extends IRemoteTransfer.Stub {
    private static volatile RemoteTransfer instance;

    public static RemoteTransfer getInstance() {
        if (instance == null) {
            synchronized (RemoteTransfer.class) {
                if (instance == null) {
                    instance = new RemoteTransfer();
                }
            }
        }
        return instance;
    }

    @Override
    public Response call(Request request) {
        return Prinodor.getInstance().newCall(request).execute();
    }

    /**
     * The response goes back through the caller's callback binder (MultiplexCallback's
     * TransferCallback side).
     */
    @Override
    public void asyncCall(Request request, ITransferCallback callback) {
        Prinodor.getInstance().newCall(request).asyncExecute(new MultiplexCallback(callback, 0));
    }
}
