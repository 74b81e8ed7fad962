/*
 * Hand-written binder contract for calling a component in another process. The Stub decodes
 * incoming transactions into call or asyncCall on an implementation, and the Proxy encodes them on
 * the caller's side. A Request goes out as a leading 1 and its fields, or a single 0 for null, and
 * call's Response comes back in the same form. The reply to asyncCall carries only the exception
 * header; its answer travels through the ITransferCallback binder sent with it.
 */
package com.oplus.epona;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder through which one process calls components of another: call answers at once, asyncCall
 * answers later through the given callback.
 */
public interface IRemoteTransfer extends IInterface {
    Response call(Request request) throws RemoteException;

    void asyncCall(Request request, ITransferCallback callback) throws RemoteException;

    /**
     * RemoteTransfer extends this Stub. attachInterface registers the object, so asInterface hands
     * it straight back to callers in the same process.
     */
    abstract class Stub extends Binder implements IRemoteTransfer {
        static final String DESCRIPTOR = "com.oplus.epona.IRemoteTransfer";
        /**
         * The Proxy sends these codes and onTransact matches them, so both sides must use the same
         * values.
         */
        static final int TRANSACTION_call = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_asyncCall = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when binder lives in this process, else a proxy; null for a null binder.
         */
        public static IRemoteTransfer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteTransfer) {
                return (IRemoteTransfer) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query carries no interface token, so it is answered
            // before any enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_call) {
                // Throws SecurityException when the caller's token is not DESCRIPTOR, before any
                // of the request is read.
                data.enforceInterface(DESCRIPTOR);
                Response response = call(readRequest(data));
                reply.writeNoException();
                // The response follows the no-exception header, in the 1-then-Response or single-0
                // form that Proxy.call reads.
                writeResponse(reply, response);
                return true;
            }
            if (code == TRANSACTION_asyncCall) {
                data.enforceInterface(DESCRIPTOR);
                Request request = readRequest(data);
                // A null callback binder reaches asyncCall as a null callback.
                asyncCall(request, ITransferCallback.Stub.asInterface(data.readStrongBinder()));
                // The reply goes out as soon as asyncCall returns and carries no result.
                reply.writeNoException();
                return true;
            }
            // Unknown codes fall through to Binder, which returns false for them.
            return super.onTransact(code, data, reply, flags);
        }

        // A parcel is preceded by 1, or is 0 alone for null.
        static Request readRequest(Parcel data) {
            return data.readInt() != 0 ? Request.CREATOR.createFromParcel(data) : null;
        }

        static void writeRequest(Parcel data, Request request) {
            if (request != null) {
                data.writeInt(1);
                request.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        static void writeResponse(Parcel reply, Response response) {
            if (response != null) {
                reply.writeInt(1);
                response.writeToParcel(reply, 0);
            } else {
                reply.writeInt(0);
            }
        }

        /**
         * Built by asInterface only when the binder lives in another process.
         */
        static final class Proxy implements IRemoteTransfer {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Response call(Request request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because onTransact enforces it before it reads the
                    // request.
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeRequest(data, request);
                    // Flags 0 make this a blocking call that returns once the serving side has
                    // written its reply.
                    remote.transact(TRANSACTION_call, data, reply, 0);
                    // Rethrows any exception the serving side wrote in place of the no-exception
                    // header.
                    reply.readException();
                    // A leading 0 means the server answered null.
                    return reply.readInt() != 0 ? Response.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both pooled parcels are recycled in finally, so they go back to the pool
                    // even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void asyncCall(Request request, ITransferCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeRequest(data, request);
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_asyncCall, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
