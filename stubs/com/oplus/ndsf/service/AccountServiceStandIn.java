// Stand-in for the account service (the ndsf sign-in service behind
// content://com.oplus.ndsf.security.stubmanager) and the user-centre provider
// (content://com.usercenter.authorities.provider.open). The account state is input: setAccount()
// logs an account in (a non-null id) or out (null). Every answer is computed from that state:
// status 130 logged in / 128 logged out, the 3-byte hash is the start of SHA-256 of the id, and a
// match compares the two sides' digests of the account id (each side makes its own session id, as
// in the OOBK exchange); outcomes and keys are kept per session id.
package com.oplus.ndsf.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.oplus.ndsf.common.IAccountStateListener;
import com.oplus.ndsf.common.IAccountUtil;
import com.oplus.ndsf.common.IUitlManager;
import com.oplus.ndsf.common.Result;
import com.oplus.ndsf.common.SessionResult;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class AccountServiceStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.oplus.ndsf.security.stubmanager";
    public static final Uri USER_CENTER_URI = Uri.parse("content://com.usercenter.authorities.provider.open");

    private static volatile String accountId;
    private static volatile int environment;
    private static final Set<IAccountStateListener> listeners = new CopyOnWriteArraySet<>();
    /** Session id -> {errorNum, peerAccountType} of a finished match. */
    private static final Map<String, int[]> sessions = new ConcurrentHashMap<>();
    private static final AccountUtil ACCOUNT_UTIL = new AccountUtil();
    private static final IUitlManager.Stub UTIL_MANAGER = new IUitlManager.Stub() {
        @Override
        public IBinder getAccountBinder() {
            return ACCOUNT_UTIL;
        }
    };

    /**
     * Logs the account with this id in, or out with null, tells the registered listeners and the
     * user-centre observers.
     */
    public static void setAccount(Context context, String id) {
        accountId = id;
        for (IAccountStateListener listener : listeners) {
            try {
                if (id != null) {
                    listener.onReady();
                } else {
                    listener.onLogout();
                }
            } catch (RemoteException e) {
                listeners.remove(listener);
            }
        }
        if (context != null) {
            context.getContentResolver().notifyChange(USER_CENTER_URI, null);
        }
    }

    /** What the account service of a device signed in with this id sends to open a match. */
    public static byte[] negotiationOf(String id) {
        return digest(id);
    }

    static byte[] digest(String... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (String part : parts) {
                md.update(part.getBytes(StandardCharsets.UTF_8));
                md.update((byte) 0);
            }
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"getIBinder".equals(method)) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putBinder("util_manager", UTIL_MANAGER);
        return bundle;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    static final class AccountUtil extends IAccountUtil.Stub {
        /** The sign-in screen of this service, for the environment set last. */
        @Override
        public Intent getAccountLoginIntent() {
            return new Intent("com.oplus.ndsf.action.ACCOUNT_LOGIN").putExtra("environment", environment);
        }

        @Override
        public Result getAccountHashData() {
            String id = accountId;
            if (id == null) {
                return new Result(256, null);
            }
            return new Result(255, Arrays.copyOf(digest(id), 3));
        }

        @Override
        public String getAccountId() {
            return accountId;
        }

        @Override
        public int getAccountStatus() {
            return accountId != null ? 130 : 128;
        }

        @Override
        public int getAccountStatusOnline() {
            return getAccountStatus();
        }

        /** 0 without an own account or data, 2 for this account's hash, 1 for another account. */
        @Override
        public int parsePeerAccountTypeByData(byte[] data) {
            String id = accountId;
            if (id == null || data == null || data.length == 0) {
                return 0;
            }
            byte[] own = Arrays.copyOf(digest(id), data.length);
            return Arrays.equals(own, data) ? 2 : 1;
        }

        @Override
        public void setEnvironment(int env) {
            environment = env;
        }

        /** The opening message: this side's digest of its account; 257 = more to come. */
        @Override
        public Result queryAccount(String sessionId) {
            String id = accountId;
            if (id == null) {
                return new Result(256, null);
            }
            sessions.put(sessionId + "#opened", new int[0]);
            return new Result(257, negotiationOf(id));
        }

        /**
         * The peer's digest decides the match; the answerer replies with its own digest, the
         * opener (who has sent before) ends with none.
         */
        @Override
        public Result queryWithPayload(String sessionId, byte[] payload) {
            String id = accountId;
            if (id == null) {
                sessions.put(sessionId, new int[] {256, 0});
                return new Result(256, null);
            }
            byte[] own = negotiationOf(id);
            boolean same = Arrays.equals(own, payload);
            boolean answerer = !sessions.containsKey(sessionId + "#opened");
            sessions.put(sessionId, new int[] {same ? 255 : 256, same ? 2 : 1});
            return new Result(same ? 255 : 256, answerer ? own : null);
        }

        @Override
        public SessionResult openSession(String sessionId) {
            int[] outcome = sessions.get(sessionId);
            if (outcome == null) {
                return new SessionResult(256, -1, null);
            }
            byte[] key = outcome[0] == 255 ? digest("key", sessionId, accountId == null ? "" : accountId) : null;
            return new SessionResult(outcome[0], outcome[1], key);
        }

        @Override
        public void registerStateListener(IAccountStateListener listener) {
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }

    /** The user-centre provider: one row whose accountStatus is 0 when logged in, -1 when out. */
    public static final class UserCenterProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"accountStatus"});
            cursor.addRow(new Object[] {accountId != null ? "0" : "-1"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
