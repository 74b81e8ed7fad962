// Stand-in for the ndsf account SDK's account binder interface (the account service behind
// content://com.oplus.ndsf.security.stubmanager): only the members this app calls. The service
// side is AccountServiceStandIn; a binder from another process is not served here.
package com.oplus.ndsf.common;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAccountUtil extends IInterface {
    String DESCRIPTOR = "com.oplus.ndsf.common.IAccountUtil";

    /** The account hash; errorNum 129 while the service is not ready, 256 when logged out. */
    Result getAccountHashData() throws RemoteException;

    String getAccountId() throws RemoteException;

    /** 128 logged out, 129 not ready, 130 logged in. */
    int getAccountStatus() throws RemoteException;

    int getAccountStatusOnline() throws RemoteException;

    /** The relation of a peer's account hash to this account: 0 unknown, 1 other account, 2 same. */
    int parsePeerAccountTypeByData(byte[] data) throws RemoteException;

    void setEnvironment(int environment) throws RemoteException;

    /** Builds the first negotiation message of a session. */
    Result queryAccount(String sessionId) throws RemoteException;

    /** Answers a peer's negotiation message of a session. */
    Result queryWithPayload(String sessionId, byte[] payload) throws RemoteException;

    /** The outcome of a finished session. */
    SessionResult openSession(String sessionId) throws RemoteException;

    void registerStateListener(IAccountStateListener listener) throws RemoteException;

    /** The intent that opens the account service's sign-in screen. */
    Intent getAccountLoginIntent() throws RemoteException;

    abstract class Stub extends Binder implements IAccountUtil {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service object of a binder from this process; a foreign binder throws. */
        public static IAccountUtil asInterface(IBinder binder) throws RemoteException {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAccountUtil) {
                return (IAccountUtil) local;
            }
            throw new RemoteException("account service binder is not local");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
