/*
 * Holds one event object whose role is chosen by the constructor used and by what the untyped
 * state and target fields hold. bindTo reads target as an Object[] of SQL arguments. updateRouter
 * and hasRoute read state as a TopologyBase and target as a RouterTable. processOobk reads state
 * as a session id String and target as an AccountMatchCallback. kind only changes equals, hashCode
 * and toString, so callers must fill state and target with the types the called method casts to,
 * or a ClassCastException follows.
 */
package app.callafen;

import android.text.TextUtils;
import android.util.Pair;

import app.codec.HexUtils2;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import app.onet.account.AccountManager;
import app.onet.account.AccountMatchCallback;
import app.onet.account.AccountUtil;
import app.util3.CommonUtils;
import com.heytap.accessory.discovery.OOBKManager;
import com.oplus.ndsf.common.Result;
import com.oplus.ndsf.common.SessionResult;
import com.oplus.onet.manager.ONetAccessoryManager;

import util.ByteArrayUtils;

import geometry.Box;

import onet.topology.WeightedGraph;

import logging.ErrorLogger;

import topology2.RouterSetData;
import topology2.RouterTable;
import topology2.TopologyBase;
import topology2.TopologySetData;

import binding.Bindable;
import androidx.sqlite.db.SupportSQLiteProgram;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class OobkRouterEvent implements Bindable {

    // Selects how equals, hashCode and toString behave
    public int kind;

    @Override
    public final void bindTo(final SupportSQLiteProgram binder) {
        // Binds every element of target in array order, choosing the bind call by runtime type,
        // e.g. {"a", null, true} gives bindString(1, "a"), bindNull(2), bindLong(3, 1); a null
        // target binds nothing.
        final Object[] args = (Object[]) target;
        if (args != null) {
            final SupportSQLiteProgram statementBinder = binder;
            final int length = args.length;
            int i = 0;

            while(i < length) {
                Object arg = args[i];
                // i is advanced before index is read, so array element 0 lands at binding index 1.
                ++i;
                // binding indices start at 1
                int index = i;
                if (arg == null) {
                    statementBinder.bindNull(index);
                } else if (arg instanceof byte[]) {
                    statementBinder.bindBlob(index, (byte[])arg);
                } else if (arg instanceof Float) {
                    // Float is widened to double, and Integer, Short and Byte are widened to long,
                    // so only three numeric bind calls are needed.
                    statementBinder.bindDouble(index, (double)((Float)arg).floatValue());
                } else if (arg instanceof Double) {
                    statementBinder.bindDouble(index, (Double)arg);
                } else if (arg instanceof Long) {
                    statementBinder.bindLong(index, (long)((Long)arg));
                } else if (arg instanceof Integer) {
                    statementBinder.bindLong(index, (long)((Integer)arg));
                } else if (arg instanceof Short) {
                    statementBinder.bindLong(index, (long)((Short)arg));
                } else if (arg instanceof Byte) {
                    statementBinder.bindLong(index, (long)((Byte)arg));
                } else if (arg instanceof String) {
                    statementBinder.bindString(index, (String)arg);
                } else {
                    // Boolean is tested last; any type not matched above throws, naming the value
                    // and its 1-based index.
                    if (!(arg instanceof Boolean)) {
                        throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index + " Supported types: null, byte[], float, double, long, int, short, byte, string");
                    }

                    statementBinder.bindLong(index, (Boolean)arg ? 1 : 0);
                }
            }
        }

    }

    /**
     * QUERY is set by the String constructor, PAIR switches equals, hashCode and toString to pair
     * behavior, and AABB switches only toString.
     */
    static final int QUERY = 1;
    static final int PAIR = 2;
    static final int AABB = 5;
    public Object target;
    public Object state;

    public OobkRouterEvent(int kind) {
        this.kind = kind;
    }
    public OobkRouterEvent(Object state, Object target, int kind) {
        this.kind = kind;
        this.state = state;
        this.target = target;
    }

    /**
     * Stores the session id in state with no target, so getSessionId returns it and equality stays
     * identity-based.
     */
    public OobkRouterEvent(String state) {
        this(state, null, QUERY);
    }

    /**
     * Starts an AABB event with two fresh Box values, which toString prints as state then target.
     */
    public OobkRouterEvent() {
        this(AABB);
        this.state = new Box();
        this.target = new Box();
    }

    public final boolean hasRoute(final String target) {
        // An entry whose nextHop is null or empty counts as no route, the same as a missing entry.
        final RouterSetData tmp = ((RouterTable)(this.target)).routerSetDataByName.get(target);
        if (tmp != null &&
                !TextUtils.isEmpty(tmp.nextHop)) {
            return true;
        }
        return false;
    }

    public final boolean updateRouter() {
        final ConcurrentHashMap<String, RouterSetData> concurrentHashMap = new ConcurrentHashMap();
        // Refreshes the shared local id as a hex string on every call before reading it, so routes
        // are always computed from the current device id.
        ByteArrayUtils.localOnetId = HexUtils2.bytesToHex(ONetAccessoryManager.getInstance().getLocalDeviceId());
        AppUtils.logDebugTagged("DBR_RoleManager", "DBR_TRACK", "getLocalOnetId, localOnetId=" + DebugFormatter.formatString(ByteArrayUtils.localOnetId));
        String localOnetId = ByteArrayUtils.localOnetId;
        final ConcurrentHashMap<String, TopologySetData> topologyTable = ((TopologyBase) state).mTopologyTable;
        // With no local id or an empty or missing topology table, the existing routes are left
        // untouched and false is returned.
        if (!TextUtils.isEmpty(localOnetId) && topologyTable != null && topologyTable.size() > 0) {
            AppUtils.logDebug("RouterFactory", "RouterFactory, createRouterTable onetId=" + DebugFormatter.formatString(localOnetId) + ", topologyTable=" + topologyTable);
            final WeightedGraph weightedGraph = new WeightedGraph();
            final ConcurrentHashMap<String, RouterSetData> routerTable;
            if (!weightedGraph.createGraph(topologyTable)) {
                routerTable = null;
            } else {
                routerTable = CommonUtils.computeShortestRoutes(weightedGraph, localOnetId);
            }
            // A null table here means either the graph could not be built or no routes came back;
            // both clear the old routes so no stale next hop stays.
            if (routerTable == null) {
                AppUtils.logDebug("DBR_RouterLayer", "updateRouter failed, clear router!");
                ((RouterTable)target).routerSetDataByName.clear();
                return false;
            }
            AppUtils.logDebugTagged("DBR_RouterLayer", "DBR_TRACK", "RouterTable updated, RouterTable=" + routerTable);
            ((RouterTable)target).routerSetDataByName = routerTable;
            return true;
        } else {
            AppUtils.logError("DBR_RouterLayer", "updateRouter failed, invalid argument!");
        }
        return false;
    }

    @Override
    public final String getSessionId() {
        // Casts state directly, so it only works for events whose state holds a String such as a
        // session id.
        return (String)state;
    }

    @Override
    public final boolean equals(Object obj) {
        // In PAIR mode the event compares against an android.util.Pair, matching target to first
        // and state to second; another OobkRouterEvent is never equal in this mode.
        if (kind == PAIR) {
            if (obj instanceof Pair) {
                return Objects.equals(((Pair)obj).first, target) && Objects.equals(((Pair) obj).second, state);
            }
            return false;
        }
        return super.equals(obj);
    }

    public final void processOobk(byte[] data) {
        try {
            // Generates a session id only when none is held, so repeated calls within a
            // negotiation reuse the same one.
            if (state == null) {
                state = AccountUtil.generateSessionId();
            }
            AppUtils.logDebug("SenselessProcessOobkEvent", "processOOBK:mSessionId=" + state);
            Result processNegotiationData = AccountUtil.processNegotiationData((String) state, data);
            if (processNegotiationData != null && processNegotiationData.msg != null) {
                AppUtils.logDebug("SenselessProcessOobkEvent", "processOOBK:onOOBKNegoReceived:result.errorNum=" + processNegotiationData.errorNum + ", result.msg=" + HexUtils2.bytesToHex(processNegotiationData.msg));
                if (processNegotiationData.msg.length > 0) {
                    // Sends any non-empty reply produced by the negotiation step before checking
                    // the outcome codes.
                    OOBKManager.getInstance().sendOOBKNego(6000, processNegotiationData.msg);
                }
            }
            // A null result or code 257 leaves state set, so the next call continues the same
            // session instead of starting a new one.
            if (processNegotiationData != null && processNegotiationData.errorNum != 257) {
                SessionResult sessionById = AccountUtil.getAccountPolicyById((String) state);
                if (sessionById != null) {
                    int peerAccountType = sessionById.peerAccountType;
                    byte[] accountKey = sessionById.sessionKey;
                    // Code 256 from either source ends the session early: state is cleared, a
                    // callback gets onMatchFail with the peer type, or without one the recorded
                    // type becomes -1, and the key is not set up.
                    if (processNegotiationData.errorNum == 256 || sessionById.errorNum == 256) {
                        state = null;
                        if (target != null){
                            ((AccountMatchCallback)target).onMatchFail(peerAccountType, new String());
                        } else {
                            AccountManager.InstanceHolder.INSTANCE.lastAccountTypeSenseless = -1;
                        }
                        return;
                    }
                    // Only when both codes are 255 is a match outcome reported; a positive peer
                    // type is a success and is recorded even without a callback, otherwise failure
                    // is reported with -1.
                    if (processNegotiationData.errorNum == 255 && sessionById.errorNum == 255) {
                        if (peerAccountType > 0) {
                            if (target != null) {
                                ((AccountMatchCallback)target).onMatchSuccess(peerAccountType, new String());
                            }
                            AccountManager.InstanceHolder.INSTANCE.lastAccountTypeSenseless = peerAccountType;
                        } else {
                            if (target != null) {
                                ((AccountMatchCallback)target).onMatchFail(-1, new String());
                            }
                            AccountManager.InstanceHolder.INSTANCE.lastAccountTypeSenseless = -1;
                        }
                    }
                    // The key setup runs whenever a session key exists, whether or not the 255
                    // branch reported an outcome.
                    if (accountKey != null) {
                        AppUtils.logDebug("SenselessProcessOobkEvent", "processOOBK:onOOBKNegoReceived:accountTypeSenseless=" + peerAccountType);
                        OOBKManager.getInstance().setupOOBK(accountKey);
                    }
                }
                // Clearing state after any handled result, including a missing session result,
                // makes the next call generate a new session id.
                state = null;
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed; if one is thrown before state is cleared, the
            // session id is kept for the next call.
            ErrorLogger.logException("processOOBK:RemoteException=", e, "SenselessProcessOobkEvent");
        }
    }

    @Override
    public final int hashCode() {
        // PAIR mode XORs the target and state hashes with null as 0, which matches the hash an
        // android.util.Pair(target, state) gives, so equal pairs hash alike; the same object in
        // both fields hashes to 0.
        if (kind == PAIR) {
            int targetHash;
            if (target == null) {
                targetHash = 0;
            } else {
                targetHash = target.hashCode();
            }

            int stateHash = 0;
            if (state != null) {
                stateHash = state.hashCode();
            }

            return targetHash ^ stateHash;
        }
        return super.hashCode();
    }

    @Override
    public final String toString() {
        // PAIR prints target then state as Pair{t s}; AABB prints the state box then the target
        // box as AABB[s . t]; other kinds use Object.toString.
        if (kind == PAIR) {
            StringBuilder sb = new StringBuilder();
            sb.append("Pair{");
            sb.append(String.valueOf(target));
            sb.append(" ");
            sb.append(String.valueOf(state));
            sb.append("}");
            return sb.toString();
        } else if (kind == AABB) {
            StringBuilder sb = new StringBuilder();
            sb.append("AABB[");
            sb.append((Box)state);
            sb.append(" . ");
            sb.append((Box)target);
            sb.append("]");
            return sb.toString();
        }
        return super.toString();
    }
}
