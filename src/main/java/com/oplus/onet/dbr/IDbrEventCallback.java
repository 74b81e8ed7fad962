/*
 * Carries eleven event calls from a DBR service to a client across binder. Each is a synchronous
 * two-way transaction with no return value. Stub.asInterface gives the caller the local
 * implementation when the binder is in this process, and a Proxy otherwise. Each Proxy method
 * writes the interface token and then its arguments in declaration order, and Stub.onTransact,
 * keyed by the transaction number, reads them back in that same order before calling the
 * implementation. Three calls take a list of strings and three take a string and an int. The other
 * five take a string first, followed by nothing, another string, a string and an int, a byte array
 * or a file descriptor.
 */
package com.oplus.onet.dbr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.List;

/**
 * DBR events for a test client: neighbours, reachable devices, files, messages, streams and routes.
 */
public interface IDbrEventCallback extends IInterface {
    /**
     * Written as the first item of every Proxy parcel and checked by enforceInterface on arrival;
     * the receiving Stub must use exactly this string.
     */
    String DESCRIPTOR = "com.oplus.onet.dbr.IDbrEventCallback";

    /** A device was disconnected (ONetCoreManager sends DBR's onNeighborsUpdated here). */
    void onFilesListed(List<String> list) throws RemoteException;

    /** Devices became reachable (connected). */
    void onItemsUpdated(List<String> list) throws RemoteException;

    /** A received file is complete: file id, its uri, the result (0 = success). */
    void onConnectionEvent(String onetId, String path, int errorCode) throws RemoteException;

    /** A peer asks to send a stream: its stream id. */
    void onNameChanged(String onetId) throws RemoteException;

    /** A stream transfer is complete: stream id, result. */
    void onErrorCode(String onetId, int status) throws RemoteException;

    /** A peer offers a file: file id, file name. */
    void onPropertyChanged(String onetId, String value) throws RemoteException;

    /** A DBR message for this device: the origin's onet id, the payload. */
    void onDataReceived(String onetId, byte[] data) throws RemoteException;

    /** Stream data arrives: stream id, the read end. */
    void onFileOpened(String onetId, ParcelFileDescriptor fd) throws RemoteException;

    /** Progress of a file transfer: file id, percent. */
    void onStateChanged(String onetId, int state) throws RemoteException;

    /** An error: the device (or text) it concerns, the DBR error code. */
    void onProgress(String onetId, int value) throws RemoteException;

    /** Devices out of range after a topology change. */
    void onListChanged(List<String> list) throws RemoteException;

    abstract class Stub extends Binder implements IDbrEventCallback {
        /**
         * The codes run from FIRST_CALL_TRANSACTION + 0 through + 10 in declaration order.
         * Inserting or reordering a method shifts every code after it and breaks any peer built
         * with the old order.
         */
        static final int TRANSACTION_onFilesListed = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onItemsUpdated = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onConnectionEvent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onNameChanged = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onErrorCode = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onPropertyChanged = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onDataReceived = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onFileOpened = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onListChanged = IBinder.FIRST_CALL_TRANSACTION + 10;

        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface find this object through
            // queryLocalInterface, so in-process callers invoke it directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in this process, otherwise a Proxy that calls across the binder.
         */
        public static IDbrEventCallback asInterface(IBinder obj) {
            // A null binder gives null rather than a Proxy, so callers must check before invoking
            // any event.
            if (obj == null) {
                return null;
            }
            // When obj belongs to this process, this returns the object attached by the Stub
            // constructor, and calls then skip parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDbrEventCallback) {
                return (IDbrEventCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // Stub is its own binder; the Proxy instead returns the remote one.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only method codes require the token; INTERFACE_TRANSACTION is answered without one.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onFilesListed: {
                    // createStringArrayList returns null when the Proxy wrote a null list, and a
                    // new ArrayList otherwise, so the implementation may keep or change it without
                    // touching the sender's list.
                    List<String> _arg0 = data.createStringArrayList();
                    this.onFilesListed(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onItemsUpdated: {
                    List<String> _arg0 = data.createStringArrayList();
                    this.onItemsUpdated(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnectionEvent: {
                    // These three reads must follow the Proxy's write order of string, string,
                    // int; swapping any of them misreads every later field.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    this.onConnectionEvent(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNameChanged: {
                    String _arg0 = data.readString();
                    this.onNameChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onErrorCode: {
                    String _arg0 = data.readString();
                    // The three string-and-int calls share this exact wire shape, so only the
                    // transaction code distinguishes them.
                    int _arg1 = data.readInt();
                    this.onErrorCode(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPropertyChanged: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.onPropertyChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDataReceived: {
                    String _arg0 = data.readString();
                    // createByteArray returns a new array of the sent length, or null when the
                    // Proxy wrote null.
                    byte[] _arg1 = data.createByteArray();
                    this.onDataReceived(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFileOpened: {
                    String _arg0 = data.readString();
                    // In a cross-process call the implementation receives its own duplicate
                    // descriptor and is responsible for closing it.
                    ParcelFileDescriptor _arg1 = data.readTypedObject(ParcelFileDescriptor.CREATOR);
                    this.onFileOpened(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStateChanged: {
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.onStateChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProgress: {
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.onProgress(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onListChanged: {
                    // Same list decoding as the first two cases; a null list written by the Proxy
                    // arrives as null.
                    List<String> _arg0 = data.createStringArrayList();
                    this.onListChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not listed above, including the binder's system transactions, go to
                    // Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDbrEventCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so the callback can be handed on or linked for death
                // notification.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onFilesListed(List<String> list) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeStringList writes the size, or -1 for a null list, and then each
                    // element; createStringArrayList in onTransact reads it back the same way.
                    _data.writeStringList(list);
                    // Flags 0 make this blocking: the caller waits until the client's
                    // implementation returns, and a dead client makes transact throw a
                    // RemoteException.
                    mRemote.transact(Stub.TRANSACTION_onFilesListed, _data, _reply, 0);
                    // Rethrows on this side any exception that the Stub recorded in the reply
                    // instead of writeNoException.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both pooled parcels even when the call fails.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onItemsUpdated(List<String> list) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(list);
                    mRemote.transact(Stub.TRANSACTION_onItemsUpdated, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onConnectionEvent(String onetId, String path, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(onetId);
                    _data.writeString(path);
                    // The int goes last, after both strings, which is the order onTransact reads
                    // for this code.
                    _data.writeInt(errorCode);
                    mRemote.transact(Stub.TRANSACTION_onConnectionEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onNameChanged(String onetId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The lone string is the only argument; the Stub reads exactly one string for
                    // this code.
                    _data.writeString(onetId);
                    mRemote.transact(Stub.TRANSACTION_onNameChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onErrorCode(String onetId, int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(onetId);
                    _data.writeInt(status);
                    mRemote.transact(Stub.TRANSACTION_onErrorCode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPropertyChanged(String onetId, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(onetId);
                    _data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_onPropertyChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDataReceived(String onetId, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(onetId);
                    // writeByteArray writes the length (-1 for null) and then the bytes inline, so
                    // the payload counts against the binder transaction size limit.
                    _data.writeByteArray(data);
                    mRemote.transact(Stub.TRANSACTION_onDataReceived, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFileOpened(String onetId, ParcelFileDescriptor fd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(onetId);
                    // Flags 0 omit PARCELABLE_WRITE_RETURN_VALUE, so writing does not close fd;
                    // the caller keeps its own descriptor and still has to close it.
                    _data.writeTypedObject(fd, 0);
                    mRemote.transact(Stub.TRANSACTION_onFileOpened, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStateChanged(String onetId, int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(onetId);
                    // The string-and-int calls all write the string first and the int second,
                    // matching the reads in onTransact.
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_onStateChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgress(String onetId, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(onetId);
                    _data.writeInt(value);
                    mRemote.transact(Stub.TRANSACTION_onProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onListChanged(List<String> list) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The list is written in the same format as the other two list calls, so a
                    // null list arrives as null.
                    _data.writeStringList(list);
                    mRemote.transact(Stub.TRANSACTION_onListChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    // Recycled in finally like every other method here, whether or not transact
                    // succeeds.
                    _data.recycle();
                }
            }
        }
    }
}
