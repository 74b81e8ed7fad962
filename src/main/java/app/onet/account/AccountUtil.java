/*
 * Static helpers around the account service proxy from NdsfProxyManager. They read the account
 * hash, id and status, build and process negotiation sessions, and pack or unpack the account TLV
 * of the ability advert. Methods that use the proxy look it up on every call and turn a missing
 * proxy or a thrown exception into a logged fallback of null, 0 or -1. parseAccountAdv instead
 * throws on bad input.
 */
package app.onet.account;

import android.content.Context;

import app.codec.AppContext;
import app.debug.AppUtils;
import app.debug.DebugFormatter;

import com.oplus.ndsf.client.AccountProxy;
import com.oplus.ndsf.client.NdsfProxyManager;
import com.oplus.ndsf.common.Result;
import com.oplus.ndsf.common.SessionResult;

import logging.ErrorLogger;

import util.ByteArrayUtils;

import app.ability.AbilityQuerySetting;
import app.ability2.RusConstants;

import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

public final class AccountUtil {
    /**
     * Builds a 32-character id from the 62 letters and digits using SecureRandom, giving 62^32
     * possible ids. It serves as the negotiation session key that the reply reuses.
     */
    public static String generateSessionId() {
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(random.nextInt(62)));
        }
        return sb.toString();
    }

    /**
     * Returns result.msg from the account service. It returns null when no proxy exists, the
     * result is null, the status is 129 or 256, or the call throws.
     */
    public static byte[] getAccountHash() {
        AccountProxy accountProxy = getAccountProxy(AppContext.getContext());
        if (accountProxy == null) {
            AppUtils.logError("ONetAccountUtil", "getAccountHash:accountProxy = null");
            return null;
        }
        try {
            ByteArrayUtils.log("AccountProxy", "getAccountHashData length:3");
            Result result = accountProxy.getAccountUtil().getAccountHashData();
            if (result != null) {
                if (result.errorNum == 129) {
                    AppUtils.logDebug("ONetAccountUtil", "account is not ready.errorNum=129");
                    return null;
                } else if (result.errorNum != 256) {
                    return result.msg;
                }
            }
            AppUtils.logDebug("ONetAccountUtil", "Please check account is login.errorNum=256");
            return null;
        } catch (Exception e) {
            ErrorLogger.logException("getAccountHash:Exception = ", e, "ONetAccountUtil");
            return null;
        }
    }

    /**
     * Parses the service's decimal account id into a long. A null id, a missing proxy or text that
     * Long.parseLong rejects (caught as an exception) all give 0.
     */
    public static long getAccountId() {
        long j;
        AccountProxy accountProxy = getAccountProxy(AppContext.getContext());
        if (accountProxy == null) {
            AppUtils.logError("ONetAccountUtil", "getAccountId:accountProxy = null");
            return 0;
        }
        try {
            ByteArrayUtils.log("AccountProxy", "getAccountId");
            String accountIdString = accountProxy.getAccountUtil().getAccountId();
            AppUtils.logDebug("ONetAccountUtil", "getAccountId:accountIdSting = " + DebugFormatter.formatString(accountIdString));
            j = accountIdString != null ? Long.parseLong(accountIdString) : 0L;
        } catch (Exception e) {
            ErrorLogger.logException("getAccountId:Exception = ", e, "ONetAccountUtil");
            j = 0;
        }
        return j;
    }

    /**
     * Returns the service's status code, or -1 when no proxy exists or the call throws.
     */
    public static int getAccountStatus() {
        AccountProxy accountProxy = getAccountProxy(AppContext.getContext());
        int i = -1;
        try {
            if (accountProxy != null) {
                ByteArrayUtils.log("AccountProxy", "getAccountStatus");
                i = accountProxy.getAccountUtil().getAccountStatus();
            } else {
                AppUtils.logError("ONetAccountUtil", "getAccountStatus:accountProxy = null");
            }
            return i;
        } catch (Exception e) {
            ErrorLogger.logException("getAccountStatus:Exception = ", e, "ONetAccountUtil");
            return -1;
        }
    }

    /**
     * Looks up the proxy stored under the key "account" in the manager's services map. It returns
     * null for a null context, a null manager or entry, or an exception.
     */
    public static AccountProxy getAccountProxy(Context context) {
        AccountProxy accountProxy = null;
        if (context != null) {
            try {
                if (NdsfProxyManager.getInstance(context) != null) {
                    accountProxy = (AccountProxy) ((Map) NdsfProxyManager.getInstance(context).services).get("account");
                }
                return accountProxy;
            } catch (Exception e) {
                ErrorLogger.logException("getAccountProxy:e=", e, "ONetAccountUtil");
            }
        }
        return null;
    }

    /**
     * Fetches the session result that the service keeps for session id str, or null on a missing
     * proxy or an exception. handleExactMatchResult reads its peerAccountType and errorNum.
     */
    public static SessionResult getAccountPolicyById(String str) {
        try {
            AccountProxy accountProxy = getAccountProxy(AppContext.getContext());
            if (accountProxy != null) {
                return accountProxy.getSessionResult(str);
            }
            AppUtils.logError("ONetAccountUtil", "getAccountPolicyById:accountProxy = null");
            return null;
        } catch (Exception e) {
            ErrorLogger.logException("getAccountPolicyById:Exception = ", e, "ONetAccountUtil");
            return null;
        }
    }

    /**
     * Starts a session and returns its first bytes. A null result or status 256 gives null, as do
     * a missing proxy and an exception.
     */
    public static byte[] buildNegotiation(String str) {
        AccountProxy accountProxy = getAccountProxy(AppContext.getContext());
        if (accountProxy == null) {
            AppUtils.logError("ONetAccountUtil", "build:accountProxy = null");
            return null;
        }
        try {
            Result buildSession = accountProxy.buildSession(str);
            if (buildSession == null || buildSession.errorNum == 256) {
                AppUtils.logError("ONetAccountUtil", "getNegotiationData:build data failed");
                return null;
            }
            return buildSession.msg;
        } catch (Exception e) {
            ErrorLogger.logException("getNegotiationData:Exception = ", e, "ONetAccountUtil");
            return null;
        }
    }

    /**
     * Feeds a peer's bytes into session str and returns the service's Result as is, so callers
     * decide on msg and errorNum. It returns null only on a missing proxy or an exception.
     */
    public static Result processNegotiationData(String str, byte[] bArr) {
        try {
            AccountProxy accountProxy = getAccountProxy(AppContext.getContext());
            if (accountProxy != null) {
                return accountProxy.processSession(str, bArr);
            }
            AppUtils.logError("ONetAccountUtil", "ProcessNegotiationData:accountProxy = null");
            return null;
        } catch (Exception e) {
            ErrorLogger.logException("ProcessNegotiationData:Exception = ", e, "ONetAccountUtil");
            return null;
        }
    }

    /**
     * Account TLV of the ability advert: tag 1, length 4, the 3-byte account hash and the account
     * version. Null when the config turns the TLV off or no account hash is known.
     */
    public static byte[] getAccountAdvData() {
        AccountManager accountManager = AccountManager.InstanceHolder.INSTANCE;
        byte[] hash = accountManager.accountHash;
        // A hash shorter than three bytes also yields null, since the TLV holds exactly three hash
        // bytes.
        if (!RusConstants.supportAccountTlv || hash == null || hash.length < 3) {
            return null;
        }
        // Example: hash {a, b, c, d} with version 7 gives {1, 4, a, b, c, 7}. The length byte 4
        // counts three hash bytes plus the version, and hash bytes past the third are dropped.
        return new byte[] {1, 4, hash[0], hash[1], hash[2], accountManager.accountVersion};
    }

    /**
     * Reads the account TLV written by getAccountAdvData into the setting's account hash and
     * version; throws InvalidParameterException when the data is not such a TLV.
     */
    public static void parseAccountAdv(AbilityQuerySetting setting, byte[] data) {
        // Requires at least six bytes with tag 1 and length 4. Bytes after the sixth are ignored,
        // so a longer buffer still parses.
        if (data == null || data.length < 6 || data[0] != 1 || data[1] != 4) {
            throw new InvalidParameterException("account adv data is not an account TLV");
        }
        // A new array is built, so the setting does not share storage with data.
        setting.mAccountHash = new byte[] {data[2], data[3], data[4]};
        setting.mAccountVersion = data[5];
    }
}
