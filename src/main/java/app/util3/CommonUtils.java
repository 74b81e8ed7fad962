/*
 * Collects static helpers shared by device discovery and connection code, its animation loader and
 * its Kotlin runtime support, plus one instance that serves as a Gson map constructor, a
 * scaled-float value reader and a card-background helper. Network code turns transport masks into
 * link costs, builds a next-hop route table from a weighted graph, and packs and unpacks the
 * two-byte-header ability query frames, with getAbilityPayloadLength fixing the expected size on
 * both sides. Key checking decodes a base64 blob, rebuilds the signed message from the package
 * name and its SHA1 digest, and verifies it with ECDSA against the embedded public keys. Animation
 * JSON flows from parseShapeContent through parseKeyframeList into linkKeyframes. Two process-wide
 * caches, whether the app is the service package and the service's version code, are filled on
 * first use. The null checks trim this class's own frames from their stack traces through
 * recoverStackTrace.
 */
package app.util3;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.WithHint;
import androidx.cardview.widget.CardView$a;

import app.ability.AbilityQuerySetting;

import b4.n_2;
import b4.o_2;

import com.google.android.material.internal.ViewUtils;
import com.google.gson.internal.ObjectConstructor;
import com.heytap.accessory.bean.ClassScanFilter;
import com.heytap.accessory.bean.ConnectMessage;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.PeerAccessory;
import com.heytap.accessory.bean.PeerAgent;
import com.oplus.anim.q_2;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.ndsf.common.NdsfLog;
import com.oplus.onet.callback.ONetConnectMessage;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.manager.ONetAccessoryManager;
import com.oplus.onet.manager.ONetAdvManager;
import com.oplus.onet.wrapper.ONetScanOption;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.EventLoop;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobImpl;
import kotlinx.coroutines.ThreadLocalEventLoop;
import kotlinx.coroutines.UndispatchedCoroutine;
import kotlinx.coroutines.internal.CoroutineExceptionHandlerImpl_commonKt;
import kotlinx.coroutines.internal.DispatchedContinuation;
import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.internal.ThreadContextKt;

import kotlin.LazyKt;
import kotlin.Lazy;
import kotlin.Result;
import kotlin.UninitializedPropertyAccessException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.reflect.KClass;

import coroutines.TransformedResult;

import app.codec.AppContext;
import env.MemoryUtils;
import env.OafManagerProvider;
import env.OafStateUtils;
import app.codec.PermissionChecker;

import logging.ErrorLogger;


import onet.topology.WeightedGraph;

import animation.trace.AnimationTrace;
import keyframe.Keyframe;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapePath;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.util.ObjectsCompat;

import keys.PublicKeyEntry;

import app.codec.HexUtils2;
import app.debug.DebugFormatter;
import app.debug.AppUtils;

import compat.OsVersionUtils;

import app.datachannel.DataChannelInfo;

import topology2.RouterSetData;

import settings.ContentSettingsReader;

import android.util.Base64;
import shield.SignatureDigest;

import app.onet.account.AccountManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Apart from the card helpers, applyInitialPosition and the two overrides, every member is static;
 * the instance methods let one object act as a Gson ObjectConstructor, as the e4.e_2 reader that
 * parseKeyframeList accepts, and as the card padding logic.
 */
public class CommonUtils implements ObjectConstructor, e4.e_2 {
    /**
     * Shared instance for the instance-method roles; the class has no instance fields, so one
     * object can serve every caller.
     */
    public static final CommonUtils INSTANCE = new CommonUtils();
    /**
     * Named kotlinx Symbol markers, each created once per process so that all code using a name
     * sees the same object.
     */
    public static final Symbol REUSABLE_CLAIMED_SENTINEL = new Symbol("REUSABLE_CLAIMED");
    public static final Symbol CLOSED_EMPTY_SENTINEL = new Symbol("CLOSED_EMPTY");
    public static final Symbol UNDEFINED_SENTINEL = new Symbol("UNDEFINED");
    public static final Symbol REMOVED_TASK_SENTINEL = new Symbol("REMOVED_TASK");
    /**
     * Outer pad: 64 equal bytes, one per byte of the SHA-256 input block, XORed with the
     * zero-padded key in computeKeyedHash to key the second hash.
     */
    public static final byte[] HMAC_OUTER_PAD = {92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92};
    /**
     * Inner pad of the same length; XORed with the padded key to prefix the first hash over the
     * two message parts.
     */
    public static final byte[] HMAC_INNER_PAD = {54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54};
    /**
     * Cached answer of isOnetService; meaningful only once onetPackageChecked has left -1.
     */
    public static boolean isOnetPackage;
    /**
     * Stays -1 until isOnetService first runs and is 1 afterwards, so the package-name comparison
     * is done once per process.
     */
    public static int onetPackageChecked = -1;
    /**
     * -1 means not read yet; compareServiceVersion fills it on its first call, with 0 if the
     * package lookup failed, and does not look it up again once it holds 0 or more.
     */
    public static int serviceVersionCode = -1;
    /** The XYZ scratch array isLightColor fills, one per thread (as ColorUtils keeps its own). */
    private static final ThreadLocal<double[]> TEMP_XYZ = new ThreadLocal<>();

    /**
     * Adds exception as suppressed on th through the Kotlin platform implementation, skipping the
     * case where both are the same object, because Throwable.addSuppressed rejects
     * self-suppression with IllegalArgumentException.
     */
    public static final void addSuppressed(Throwable th, Throwable exception) {
        checkParameterNotNull(th, "<this>");
        checkParameterNotNull(exception, "exception");
        if (th != exception) {
            kotlin.internal.PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(th, exception);
        }
    }

    /**
     * Null-safe equality: two nulls are equal, a null and a non-null never are, otherwise
     * obj.equals decides.
     */
    public static boolean areEqual(Object obj, Object obj2) {
        return obj == null ? obj2 == null : obj.equals(obj2);
    }

    /**
     * Returns a HashMap capacity that holds i entries without a resize at the 0.75 load factor.
     * Below 3 it adds one (2 gives 3); up to 2^30 it divides by 0.75 and adds one, truncating (12
     * gives 17); at 2^30 or more it saturates at Integer.MAX_VALUE. A negative count passes both
     * branches and is returned unchanged.
     */
    public static final int calculateHashCapacity(int i) {
        if (i >= 0) {
            if (i < 3) {
                return i + 1;
            }
            if (i < 1073741824) {
                i = (int) ((i / 0.75f) + 1.0f);
            } else {
                return Integer.MAX_VALUE;
            }
        }
        return i;
    }

    /**
     * Throws a message-less IllegalArgumentException when the condition is false; the neighbouring
     * check helpers follow the same shape with a message, a returned value or a
     * NullPointerException.
     */
    public static void checkArgumentSimple(boolean z) {
        if (!z) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * String.valueOf turns a null message into the text null instead of failing.
     */
    public static void checkArgumentWithMessage(boolean z, Object obj) {
        if (!z) {
            throw new IllegalArgumentException(String.valueOf(obj));
        }
    }

    /**
     * Returns i so the check can wrap an expression; zero passes and any negative value throws.
     */
    public static int checkNonNegative(int i) {
        if (i >= 0) {
            return i;
        }
        throw new IllegalArgumentException();
    }

    public static int checkNonNegativeWithMessage(int i, String str) {
        if (i >= 0) {
            return i;
        }
        throw new IllegalArgumentException(str);
    }

    /**
     * Throws a NullPointerException whose stack trace starts at the caller, because
     * recoverStackTrace drops every frame up to the last one belonging to this class.
     */
    public static void checkNotNull(Object obj) {
        if (obj == null) {
            NullPointerException exception = new NullPointerException();
            recoverStackTrace(exception, CommonUtils.class.getName());
            throw exception;
        }
    }

    public static void checkNotNullWithMessage(Object obj, String str) {
        if (obj == null) {
            NullPointerException exception = new NullPointerException(logging.ErrorLogger.concat(str, " must not be null"));
            recoverStackTrace(exception, CommonUtils.class.getName());
            throw exception;
        }
    }

    public static void checkNotNullWithName(Object obj, String str) {
        if (obj == null) {
            NullPointerException exception = new NullPointerException(str);
            recoverStackTrace(exception, CommonUtils.class.getName());
            throw exception;
        }
    }

    /**
     * Kotlin-style parameter check that, on null, names the method that received the null. The
     * stack is scanned to the first frame of this class and then past all consecutive frames of
     * this class, so the frame reached is the caller of the outermost helper. Example: for a null
     * passed to addSuppressed, the trace holds the VM's own frames, checkParameterNotNull,
     * addSuppressed, then the app method, and the message names that app method.
     */
    public static void checkParameterNotNull(Object obj, String str) {
        if (obj == null) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String name = CommonUtils.class.getName();
            int i2 = 0;
            // Skips the thread and VM frames that sit above this class's frames in the captured
            // trace.
            while (!stackTrace[i2].getClassName().equals(name)) {
                i2++;
            }
            // Skips this class's own frames, so helpers that call this method, such as
            // createFailure, are passed over together with it.
            while (stackTrace[i2].getClassName().equals(name)) {
                i2++;
            }
            StackTraceElement stackTraceElement = stackTrace[i2];
            String className = stackTraceElement.getClassName();
            String methodName = stackTraceElement.getMethodName();
            StringBuilder sb = new StringBuilder("Parameter specified as non-null is null: method ");
            sb.append(className);
            sb.append(".");
            sb.append(methodName);
            sb.append(", parameter ");
            sb.append(str);
            NullPointerException exception = new NullPointerException(sb.toString());
            recoverStackTrace(exception, CommonUtils.class.getName());
            throw exception;
        }
    }

    /**
     * With ignoreCase set, chars match when their uppercase forms are equal or when the lowercase
     * of those uppercase forms are equal; the second step catches characters whose uppercase forms
     * differ while their lowercase forms agree.
     */
    public static final boolean charEqualsIgnoreCase(char c, char c2, boolean z) {
        if (c == c2) {
            return true;
        }
        if (!z) {
            return false;
        }
        char upperCase = Character.toUpperCase(c);
        char upperCase2 = Character.toUpperCase(c2);
        return upperCase == upperCase2 || Character.toLowerCase(upperCase) == Character.toLowerCase(upperCase2);
    }

    /**
     * HMAC-style keyed SHA-256 over bArr2 followed by bArr3 with key bArr, truncated to the first
     * 8 bytes of the outer digest. The key is zero-padded to 64 bytes; a key longer than 64 bytes
     * or a null argument makes a call throw, and every exception is logged and turned into null,
     * so callers must check for null.
     */
    public static byte[] computeKeyedHash(byte[] bArr, byte[] bArr2, byte[] bArr3) {
        try {
            byte[] bArr4 = new byte[64];
            System.arraycopy(bArr, 0, bArr4, 0, bArr.length);
            // Both pads are applied to the same padded key; xorBytes walks the key's 64 bytes, so
            // each pad array must be at least that long.
            byte[] xorBytes = xorBytes(bArr4, HMAC_OUTER_PAD);
            byte[] xorBytes2 = xorBytes(bArr4, HMAC_INNER_PAD);
            // Inner hash input is the inner-padded key followed by the two message parts in
            // argument order; swapping bArr2 and bArr3 changes the result.
            byte[] concatBytes = concatBytes(xorBytes2, bArr2, bArr3);
            byte[] concatBytes2 = concatBytes(xorBytes, MessageDigest.getInstance("SHA-256").digest(concatBytes));
            // The outer hash covers the outer-padded key followed by the 32-byte inner digest;
            // only bytes 0 to 7 of it are returned.
            return Arrays.copyOfRange(MessageDigest.getInstance("SHA-256").digest(concatBytes2), 0, 8);
        } catch (Exception e) {
            Log.e("e", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Builds a next-hop route table from srcDeviceId. A positive linkCosts entry marks an edge and
     * its weight; each reachable destination other than the source maps to a RouterSetData with
     * the first hop after the source and the summed cost of the path. Returns null when the source
     * is not a vertex; unreachable vertices are left out of the map. Example: edges A-B cost 2 and
     * B-C cost 4 give, from A, B mapped to (B, 2) and C to (B, 6).
     */
    public static ConcurrentHashMap computeShortestRoutes(WeightedGraph graph, String srcDeviceId) {
        AppUtils.logDebug("DBR_SpfExecuter",
                logging.ErrorLogger.newBuilder("Calculate router table !  src deviceId ").append(DebugFormatter.maskString(srcDeviceId))
                .append(", graph=").append(graph.toString()).toString());
        Integer foundIndex = graph.vertexIndex.get(srcDeviceId);
        // An unknown source id maps to -1 and ends the computation with null rather than an empty
        // map.
        int sourceIndex = foundIndex == null ? -1 : foundIndex;
        if (sourceIndex == -1) {
            return null;
        }
        int vertexCount = graph.size;
        int[] distances = new int[vertexCount];
        int[] predecessors = new int[vertexCount];
        boolean[] visited = new boolean[vertexCount];
        // Every distance starts at MAX_VALUE as infinity and only the source is 0, so the source
        // is the first vertex settled.
        Arrays.fill(distances, Integer.MAX_VALUE);
        distances[sourceIndex] = 0;
        // Dijkstra over the weighted adjacency matrix
        for (int round = 0; round < vertexCount; round++) {
            // Linear scan for the unvisited vertex with the smallest finite distance, which makes
            // the whole search quadratic in the vertex count.
            int minDistance = Integer.MAX_VALUE;
            int nearest = -1;
            for (int candidate = 0; candidate < vertexCount; candidate++) {
                if (!visited[candidate] && distances[candidate] < minDistance) {
                    minDistance = distances[candidate];
                    nearest = candidate;
                }
            }
            // No unvisited vertex has a finite distance, so the rest are unreachable and the
            // search stops early.
            if (nearest == -1) {
                break;
            }
            visited[nearest] = true;
            // Two passes over the settled vertex's row: the first counts positive costs to size
            // the neighbour array, the second fills it in column order. Zero or negative entries
            // count as no edge.
            int scanned = 0;
            int neighbourCount = 0;
            while (true) {
                int[][] linkCosts = graph.linkCosts;
                if (scanned >= linkCosts[nearest].length) {
                    break;
                }
                if (linkCosts[nearest][scanned] > 0) {
                    neighbourCount++;
                }
                scanned++;
            }
            int[] neighbours = new int[neighbourCount];
            int filled = 0;
            for (int column = 0; column < graph.linkCosts[nearest].length; column++) {
                if (graph.linkCosts[nearest][column] > 0) {
                    neighbours[filled] = column;
                    filled++;
                }
            }
            for (int neighbourIndex = 0; neighbourIndex < neighbourCount; neighbourIndex++) {
                int neighbour = neighbours[neighbourIndex];
                // Both indices are compared with graph.size; a failed check logs and uses 65535 as
                // the weight, which makes that edge very expensive rather than skipping it.
                int lastVertex = graph.size - 1;
                boolean inRange;
                if (nearest <= lastVertex && nearest >= 0 && neighbour <= lastVertex && neighbour >= 0) {
                    inRange = true;
                } else {
                    AppUtils.logError("DBR_WeightedGraph", "checkVertexInRange, but src or dest is out of range!");
                    inRange = false;
                }
                int weight;
                if (!inRange) {
                    AppUtils.logError("DBR_WeightedGraph", "getWeight, but vertex is out of range!");
                    weight = 65535;
                } else {
                    weight = graph.linkCosts[nearest][neighbour];
                }
                // A strictly shorter total through the settled vertex replaces the distance and
                // records it as predecessor, so on a tie the path found first is kept.
                int throughNearest = distances[nearest] + weight;
                if (distances[neighbour] > throughNearest) {
                    distances[neighbour] = throughNearest;
                    predecessors[neighbour] = nearest;
                }
            }
        }
        // Each reachable target's path is rebuilt by following predecessors back to the source and
        // prepending each id, giving a source-first list; the source alone yields a one-element
        // path.
        ArrayList<List> paths = new ArrayList<>();
        for (int target = 0; target < vertexCount; target++) {
            AppUtils.logDebug("DBR_SpfExecuter",
                    logging.ErrorLogger.newBuilder("des : ", target, "  src : ", sourceIndex, "  predictPath :")
                    .append(Arrays.toString(predecessors)).toString());
            // Unreached targets still hold MAX_VALUE and get no path.
            if (distances[target] == Integer.MAX_VALUE) {
                continue;
            }
            ArrayList path = new ArrayList();
            for (int vertex = target; vertex != sourceIndex; vertex = predecessors[vertex]) {
                path.add(0, graph.getVertexId(vertex));
            }
            path.add(0, graph.getVertexId(sourceIndex));
            paths.add(path);
            AppUtils.logDebug("DBR_SpfExecuter", "path : " + path);
        }
        AppUtils.logDebug("DBR_SpfExecuter",
                logging.ErrorLogger.newBuilder("createRouter, find route path=").append(paths.toString()).toString());
        ConcurrentHashMap routes = new ConcurrentHashMap();
        for (List list : paths) {
            // A one-id path is the source itself and has no next hop, so it gets no route.
            if (list.size() < 2) {
                continue;
            }
            // The cost is summed again from linkCosts along the path instead of taken from
            // distances, and an id missing from vertexIndex adds 65535. Example: path [A, B, C]
            // adds cost(A, B) and cost(B, C).
            int pathCost = 0;
            for (int hop = 1; hop < list.size(); hop++) {
                String from = (String) list.get(hop - 1);
                String to = (String) list.get(hop);
                Integer fromIndex = graph.vertexIndex.get(from);
                Integer toIndex = graph.vertexIndex.get(to);
                int cost;
                if (fromIndex != null && toIndex != null) {
                    AppUtils.logDebug("DBR_WeightedGraph",
                            "getEdgeCost, from source[" + fromIndex + "] to destination[" + toIndex + "] = "
                            + graph.linkCosts[fromIndex.intValue()][toIndex.intValue()]);
                    cost = graph.linkCosts[fromIndex.intValue()][toIndex.intValue()];
                } else {
                    cost = 65535;
                }
                pathCost += cost;
            }
            // The key is the destination, the last id; the next hop is list.get(1), the vertex
            // right after the source.
            routes.put((String) list.get(list.size() - 1), new RouterSetData((String) list.get(1), pathCost));
        }
        AppUtils.logDebug("DBR_SpfExecuter",
                logging.ErrorLogger.newBuilder("Router table : ").append(routes.toString()).toString());
        return routes;
    }

    /**
     * Joins the arrays in argument order into one new array, summing their lengths first; a null
     * element throws NullPointerException. Example: {1, 2} and {3} give {1, 2, 3}.
     */
    public static byte[] concatBytes(byte[]... arrays) {
        int length = arrays.length;
        int i = 0;
        int i2 = 0;
        while (i < length) {
            i2 += arrays[i].length;
            i++;
        }
        byte[] bArr = new byte[i2];
        int i3 = 0;
        for (byte[] bArr2 : arrays) {
            System.arraycopy(bArr2, 0, bArr, i3, bArr2.length);
            i3 += bArr2.length;
        }
        return bArr;
    }

    /**
     * Creates an unstarted continuation that runs the suspend lambda l_2Var with d_2Var as its
     * final continuation, without applying any interceptor.
     */
    public static final Continuation createCoroutineUnintercepted(Function1 l_2Var, Continuation d_2Var) {
        checkParameterNotNull(l_2Var, "<this>");
        checkParameterNotNull(d_2Var, "completion");
        // Compiled suspend lambdas extend BaseContinuationImpl and create their own state machine
        // bound to the completion.
        if (l_2Var instanceof BaseContinuationImpl) {
            return ((BaseContinuationImpl) l_2Var).create(d_2Var);
        }
        // Any other Function1 is wrapped: an empty completion context selects
        // RestrictedFunctionContinuation, any other context FunctionContinuation, which carries
        // that context.
        CoroutineContext context = d_2Var.getContext();
        return context == EmptyCoroutineContext.INSTANCE ? new RestrictedFunctionContinuation(d_2Var, l_2Var) : new FunctionContinuation(d_2Var, context, l_2Var);
    }

    /**
     * Same as the one-argument overload, with obj handed to the lambda as its first argument when
     * the coroutine starts.
     */
    public static final Continuation createCoroutineUnintercepted(Function2 p_2Var, Object obj, Continuation d_2Var) {
        checkParameterNotNull(p_2Var, "<this>");
        checkParameterNotNull(d_2Var, "completion");
        if (p_2Var instanceof BaseContinuationImpl) {
            return ((BaseContinuationImpl) p_2Var).create(obj, d_2Var);
        }
        CoroutineContext context = d_2Var.getContext();
        if (context == EmptyCoroutineContext.INSTANCE) {
            return new RestrictedFunctionContinuation(d_2Var, p_2Var, obj);
        }
        return new FunctionContinuation(d_2Var, context, p_2Var, obj);
    }

    /**
     * New job with no parent, so no other job's cancellation reaches it.
     */
    public static CompletableJob createDefaultJob() {
        return new JobImpl(null);
    }

    /**
     * Wraps the throwable in Result.Failure, the boxed form that resumeWith and throwOnFailure
     * recognise as a failed result.
     */
    public static final Object createFailure(Throwable exception) {
        checkParameterNotNull(exception, "exception");
        return new Result.Failure(exception);
    }

    /**
     * Maps a corner family code to a treatment: 1 gives a cut corner, 0 and every other value a
     * rounded one.
     */
    public static CornerTreatment createCornerTreatment(int i) {
        if (i != 0) {
            if (i != 1) {
                return new RoundedCornerTreatment();
            }
            return new CutCornerTreatment();
        }
        return new RoundedCornerTreatment();
    }

    /**
     * Handles a connect request from a remote device for client i. A client id of -1 makes the
     * advertising manager confirm the request with value 2. A client id of -2 while the cached
     * peer account type is 2 confirms with value 1 and resets that cache. Any other id forwards
     * the request to the client's onRequestConnect callback, with the device converted to its
     * parent form and the message wrapped.
     */
    public static void doPassiveRequestConnect(ONetInternalDevice iNetInternalDevice, int i, ConnectMessage connectMessage) {
        ONetAdvManager advManager = ONetAdvManager.getInstance();
        Objects.requireNonNull(advManager);
        String valueOf = String.valueOf(iNetInternalDevice);
        AccountManager siblingDeviceCacheManager = AccountManager.InstanceHolder.INSTANCE;
        AppUtils.logDebug("AdvManager", "doPassiveRequestConnect interDv=" + valueOf + ", clientId=" + i + ", getPeerAccountType=" + siblingDeviceCacheManager.lastAccountTypeSenseless);
        if (i != -1) {
            if (2 == siblingDeviceCacheManager.lastAccountTypeSenseless && -2 == i) {
                advManager.confirmConnectRequest(iNetInternalDevice, 1);
                // Resetting to -1 sends the next -2 request through the callback path unless the
                // account type is set to 2 again.
                siblingDeviceCacheManager.lastAccountTypeSenseless = -1;
            } else {
                advManager.callbackDispatcher.dispatchCallbacks(advManager.notifyResultProcessor, i, "onRequestConnect", false, iNetInternalDevice.convertToParent(), new ONetConnectMessage(connectMessage));
            }
        } else {
            advManager.confirmConnectRequest(iNetInternalDevice, 2);
        }
    }

    /**
     * Compares two browse option bundles by their page index and page size extras only, each read
     * as -1 when absent. The same reference is equal, a null bundle equals a bundle with neither
     * extra set, and other keys are ignored. Example: PAGE 2 and PAGE_SIZE 10 in both bundles
     * compare equal whatever else they hold.
     */
    public static boolean equalsPageBundle(Bundle a, Bundle b2) {
        boolean z = true;
        if (a == b2) {
            return true;
        }
        if (a == null) {
            if (b2.getInt("android.media.browse.extra.PAGE", -1) != -1 || b2.getInt("android.media.browse.extra.PAGE_SIZE", -1) != -1) {
                return false;
            }
        } else if (b2 == null) {
            if (a.getInt("android.media.browse.extra.PAGE", -1) != -1 || a.getInt("android.media.browse.extra.PAGE_SIZE", -1) != -1) {
                return false;
            }
        } else if (a.getInt("android.media.browse.extra.PAGE", -1) != b2.getInt("android.media.browse.extra.PAGE", -1) || a.getInt("android.media.browse.extra.PAGE_SIZE", -1) != b2.getInt("android.media.browse.extra.PAGE_SIZE", -1)) {
            return false;
        }
        return z;
    }

    /**
     * Index of the highest set bit: 8 and 10 both give 3 and 1 gives 0. Zero gives -1 and any
     * negative value gives 31, since numberOfLeadingZeros returns 32 and 0 for them.
     */
    public static final int floorLog2(int i) {
        return 31 - Integer.numberOfLeadingZeros(i);
    }

    /**
     * Formats a string list for logs, masking each element through DebugFormatter.maskString and
     * wrapping it in braces; a null list yields only the outer braces, and a non-String element
     * fails the cast.
     */
    public static String formatStringList(List list) {
        StringBuilder sb = new StringBuilder("{ ");
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                sb.append(logging.ErrorLogger.newBuilder(" { ").append(DebugFormatter.maskString((String) it.next())).append(" } ").toString());
            }
        }
        sb.append(" }");
        return sb.toString();
    }

    /**
     * Builds the ability query frame that parseAbilityQuery reads back. The buffer is sized by
     * getAbilityPayloadLength; byte 0 holds the query type in its low nibble and 1 in its high
     * nibble, byte 1 the auth type in its top three bits, and the body depends on the type.
     * Returns null for an unsupported type, a bad account hash or a missing local device id.
     */
    public static byte[] generateAbilityQuery(AbilityQuerySetting querySetting) {
        AppUtils.logDebug("AbilityProtocol", "generateAbilityQuery: querySetting=" + querySetting);
        int i = getAbilityPayloadLength(querySetting.mQueryType);
        ByteBuffer allocate = ByteBuffer.allocate(i);
        logging.ErrorLogger.logValue("generateAbilityQuery: arrayLen=", i, "AbilityProtocol");
        int b2 = querySetting.mQueryType;
        int i2 = querySetting.mAuthType;
        // Adding 16 sets the high nibble to 1, the version parseAbilityQuery logs as current.
        // Example: type 6 gives 0x16; a type above 15 loses its upper bits to the mask.
        allocate.put((byte) ((b2 & 0xF) + 16 & 0xFF));
        // Auth type goes into bits 7 to 5; bit 4 stays 0, which parseAbilityQuery reads as the
        // senseless switch being on. Example: auth 2 gives 0x40.
        allocate.put((byte) ((i2 << 5) & 0xE0));
        switch (querySetting.mQueryType) {
            case 1:
            // Types 1 and 3 carry a 4-byte big-endian ability mask after the header, filling the
            // 6-byte buffer exactly.
            case 3:
                allocate.putInt(querySetting.mAbility);
                break;
            case 2:
                break;
            // Type 6 body: ability int, one version byte, a 3-byte account hash and one byte of
            // the local device id, 11 bytes in all.
            case 6:
                allocate.putInt(querySetting.mAbility);
                allocate.put(querySetting.mAccountVersion);
                byte[] bArr = querySetting.mAccountHash;
                // The hash must be exactly 3 bytes to fit the fixed layout; anything else abandons
                // the frame.
                if (bArr == null || bArr.length != 3) {
                    AppUtils.logError("AbilityProtocol", "account digest length error");
                    return null;
                }
                allocate.put(bArr);
                byte[] bArr2 = ONetAccessoryManager.getInstance().getLocalDeviceId();
                if (bArr2 == null || bArr2.length == 0) {
                    AppUtils.logWarn("AbilityProtocol", "generateAbilityQuery:deviceIdByte=null");
                    return null;
                }
                AppUtils.logDebug("AbilityProtocol",
                        logging.ErrorLogger.newBuilder("generateAbilityQuery:deviceIdByte=").append(bArr2[0]).toString());
                // Only the first byte of the local device id is sent; the parser stores it as
                // mCutDeviceId.
                allocate.put(bArr2[0]);
                break;
            // Any type other than 1, 2, 3 and 6 is logged and yields null.
            default:
                AppUtils.logError("AbilityProtocol", "generateAbilityQuery: Query type is not supported, querySetting=" + querySetting);
                return null;
        }
        AppUtils.logDebug("AbilityProtocol",
                logging.ErrorLogger.newBuilder("generateAbilityQuery: advData=").append(HexUtils2.bytesToHex(allocate.array())).toString());
        return allocate.array();
    }

    /**
     * Returns a copy of a 6-byte nonce with its last byte increased by one, 0xFF wrapping to 0x00;
     * earlier bytes never change and receive no carry. Null or any other length gives an empty
     * array. The input is cloned, so the caller's array is left as it was.
     */
    public static byte[] incrementNonce(byte[] bArr) {
        int low = 0;
        if (bArr == null || bArr.length != 6) {
            return new byte[0];
        }
        byte[] clone = bArr.clone();
        int length = clone.length - 1;
        int i2 = clone[length] & 255;
        if (i2 == 255) {
            clone[length] = 0;
            return clone;
        }
        // Nibble-wise increment: the low nibble goes up by one and, when it passes 15, becomes 0
        // while the high nibble goes up. Example: 0x1F gives low 16, so the high nibble 1 becomes
        // 2 and the byte becomes 0x20; 0x3A becomes 0x3B.
        int i3 = (i2 & 15) + 1;
        int i4 = i2 >>> 4;
        if (i3 > 15) {
            i4++;
        } else {
            low = i3;
        }
        clone[length] = (byte) (low | (i4 << 4));
        return clone;
    }

    /**
     * Expected frame length per query type, used by generateAbilityQuery to allocate and by
     * parseAbilityQuery to check length: 1 and 3 give 6 (two header bytes plus an int), 2 gives 2,
     * 6 gives 11, and any other type logs a warning and falls back to the 2-byte header.
     */
    public static int getAbilityPayloadLength(int queryType) {
        int i = 6;
        if (queryType != 1) {
            if (queryType == 2) {
                i = 2;
            } else if (queryType != 3) {
                if (queryType == 6) {
                    i = 11;
                } else {
                    Log.w("AbilityProtocol", "getAbilityPayloadByteCount: Unsupported aueryType=" + queryType);
                    i = 2;
                }
            }
        }
        logging.ErrorLogger.logValue("arrayLen=", i, "AbilityProtocol");
        return i;
    }

    /**
     * Reads the cache-list filter type from the scan option's extras; a missing bundle, a missing
     * key or the value 0 gives the default 7.
     */
    public static int getCacheListFilterType2(ONetScanOption aScanOption) {
        if (aScanOption.getExtraData() != null && aScanOption.getExtraData().getInt("EXTRA_FILTER_CACHE_LIST", 0) != 0) {
            int i = aScanOption.getExtraData().getInt("EXTRA_FILTER_CACHE_LIST", 0);
            logging.ErrorLogger.logValue("getCacheListFilterType() found extraCacheListFilter, return personal setting type: ", i, "ScanFilter");
            return i;
        } else {
            AppUtils.logDebug("ScanFilter", "getCacheListFilterType() extraCacheListFilter is null, return default type: 7");
            return 7;
        }
    }

    /**
     * Maps a result or error code to its constant name for logs. The nested switches only group
     * neighbouring code ranges; a code in none of them comes back as its number followed by
     * :ERROR_UNKNOWN_CASE, so 7 gives 7:ERROR_UNKNOWN_CASE.
     */
    public static String getErrorName(int i) {
        switch (i) {
            case -1111:
                return "ERROR_DISCOVERY_BT_SOCKET_CONNECT_FAILED";
            case -1110:
                return "ERROR_DISCOVERY_BT_SOCKET_CLOSE_FAILED";
            case -1109:
                return "ERROR_DISCOVERY_BT_CREATE_STREAM_FAILED";
            case -1108:
                return "ERROR_DISCOVERY_BT_CLOSE_STREAM_FAILED";
            case -1107:
                return "ERROR_DISCOVERY_BT_ADAPTER_FAILED";
            case -1106:
                return "ERROR_DISCOVERY_BLE_SOCKET_CONNECT_FAILED";
            case -1105:
                return "ERROR_DISCOVERY_BLE_CREATE_STREAM_FAILED";
            case -1104:
                return "ERROR_DISCOVERY_BLE_ADAPTER_FAILED";
            case -1103:
                return "ERROR_DISCOVERY_AUTHENTICATION_SELF_CREDENTIALS_FAILED";
            case -1102:
                return "ERROR_DISCOVERY_AUTHENTICATION_REMOTE_CREDENTIALS_FAILED";
            case -1101:
                return "ERROR_DISCOVERY_ALREADY_ONGOING_CONNECTION";
            default:
                switch (i) {
                    case -2105:
                        return "ERROR_DISCOVERY_AUTHENTICATION_PENDING_ERROR";
                    case -2104:
                        return "ERROR_DISCOVERY_AUTHENTICATION_KSC_ERROR";
                    case -1129:
                        return "ERROR_DISCOVERY_BLE_UNSUBSCRIBE";
                    case -1128:
                        return "ERROR_DISCOVERY_ACCESSORY_FRAMEWORK_INCOMPATIBLE";
                    case -1127:
                        return "ERROR_DISCOVERY_VERSION_INCOMPATIBLE";
                    case -1126:
                        return "ERROR_DISCOVERY_SELF_PEER_DESCRIPTION_FAILED";
                    case -1125:
                        return "ERROR_DISCOVERY_INVALID_INPUT_INVALID_DEVICE";
                    case -1124:
                        return "ERROR_DISCOVERY_EXCEED_MAX_CONNECTIONS";
                    case -1123:
                        return "ERROR_DISCOVERY_DEVICE_NOT_PAIRED";
                    case -1122:
                        return "ERROR_DISCOVERY_DEVICE_DISCONNECTION_IN_PROGRESS";
                    case -1121:
                        return "ERROR_DISCOVERY_DEVICE_CONNECTION_IN_PROGRESS";
                    case -1120:
                        return "ERROR_DISCOVERY_DEVICE_ALREADY_DISCONNECTED";
                    case -1119:
                        return "ERROR_DISCOVERY_DEVICE_ALREADY_CONNECTED";
                    case -1118:
                        return "ERROR_DISCOVERY_CATEGORY_NOT_ALLOWED";
                    case -1117:
                        return "ERROR_DISCOVERY_BT_SOCKET_WRITE_FAILED";
                    case -1116:
                        return "ERROR_DISCOVERY_BT_SOCKET_READ_WRITE_FAILED";
                    case -1115:
                        return "ERROR_DISCOVERY_BT_SOCKET_READ_FAILED";
                    case -1114:
                        return "ERROR_DISCOVERY_BT_SOCKET_LISTEN_FAILED";
                    case -1113:
                        return "ERROR_DISCOVERY_BT_SOCKET_CREATION_FAILED";
                    case -1112:
                        return "ERROR_DISCOVERY_BT_SOCKET_CONNECT_TIMEOUT";
                    default:
                        switch (i) {
                            case 3100:
                                return "RESULT_TASK_WIFI_DIRECT_SUPPORT_ERROR";
                            case 3101:
                                return "RESULT_TASK_WIFI_DIRECT_DECISION_ERROR";
                            case 3102:
                                return "RESULT_TASK_TIMEOUT_SEEKER_NEGO";
                            case 3103:
                                return "RESULT_TASK_RCV_NEGO_DATA_ERROR";
                            case 3104:
                                return "RESULT_TASK_SEEKER_MAKE_DECISION_ERROR";
                            case 3105:
                                return "RESULT_TASK_TARGET_GC_MAC_INVALID";
                            case 3106:
                                return "RESULT_TASK_TARGET_GC_NO_FOUND";
                            case 3107:
                                return "RESULT_TASK_RCV_GO_INFO_ERROR";
                            case 3108:
                                return "RESULT_TASK_TIMEOUT_DECISION";
                            case 3109:
                                return "RESULT_TASK_TIMEOUT_GROUP_CREATE";
                            case 3110:
                                return "RESULT_TASK_TIMEOUT_GC_CONNECT";
                            case 3111:
                                return "RESULT_TASK_TIMEOUT_P2P_CONNECT";
                            default:
                                switch (i) {
                                    case 0:
                                        return "RESULT_TASK_SUCCESS";
                                    case 1:
                                        return "RESULT_TASK_FAILED";
                                    case 2:
                                        return "RESULT_TASK_SIZE_OVERFLOW";
                                    case 3:
                                        return "RESULT_TASK_UNKNOWN_DEVICE";
                                    case 4:
                                        return "RESULT_TASK_TIMEOUT";
                                    case 5:
                                        return "RESULT_TASK_FAILED_NOT_REPORT";
                                    default:
                                        switch (i) {
                                            case 100:
                                                return "RESULT_STOP_NORMAL";
                                            case 101:
                                                return "RESULT_SCREENOFF";
                                            case 102:
                                                return "RESULT_APP_SWITCH";
                                            case 103:
                                                return "RESULT_GAMESPACE";
                                            case 104:
                                                return "RESULT_WIFI_SPEED";
                                            case 105:
                                                return "RESULT_BLUETOOTH_SETTING_CLOSED";
                                            case 106:
                                                return "RESULT_RSSI_TOO_LOW";
                                            case 107:
                                                return "RESULT_PLUGIN_SUCCESS_NOT_RELEASE";
                                            case 108:
                                                return "RESULT_PLUGIN_TASK_ERROR";
                                            case 109:
                                                return "RESULT_PLUGIN_TASK_SERVICES_NOT_READY";
                                            case 110:
                                                return "RESULT_ANDROID_VERSION_NOT_SUPPORT";
                                            case 111:
                                                return "RESULT_USER_CANCEL";
                                            case 112:
                                                return "RESULT_CANCEL_EARLY_CONNECT";
                                            default:
                                                switch (i) {
                                                    case 258:
                                                        return "ERROR_ACCESSORY_DISCONNECTED_NETWORK_FAILURE";
                                                    case 3000:
                                                        return "RESULT_TASK_WIFI_DIRECT_ERROR";
                                                    case 20001:
                                                        return "ERROR_ACCESSORY_FATAL";
                                                    default:
                                                        switch (i) {
                                                            case 1000:
                                                                return "RESULT_TASK_TARGET_APP_VERSION_CODE_TOO_SMALL";
                                                            case 1001:
                                                                return "RESULT_TASK_SUCCESS_BUT_NOT_RELEASE";
                                                            default:
                                                                switch (i) {
                                                                    case 2000:
                                                                        return "RESULT_TASK_PAIR_FAILED";
                                                                    case 2001:
                                                                        return "RESULT_TASK_PAIR_SUCCESSFULLY";
                                                                    case 2002:
                                                                        return "RESULT_TASK_DEVICE_PUBLIC_KEY_ERROR";
                                                                    case 2003:
                                                                        return "RESULT_TASK_CONNECT_GATT_FAILED";
                                                                    case 2004:
                                                                        return "RESULT_TASK_OAF_GATT_SERVICE_NOT_FOUND";
                                                                    case 2005:
                                                                        return "RESULT_TASK_OAF_GATT_CHARACTERISTIC_NOT_FOUND";
                                                                    case 2006:
                                                                        return "RESULT_TASK_OAF_GATT_DISCRIPTOR_NOT_FOUND";
                                                                    case 2007:
                                                                        return "RESULT_TASK_OAF_SET_MTU_FAILED";
                                                                    case 2008:
                                                                        return "RESULT_TASK_OAF_SET_NOTIFY_FAILED";
                                                                    case 2009:
                                                                        return "RESULT_TASK_OAF_WRITE_CHARACTERISTIC_FAILED";
                                                                    case 2010:
                                                                        return "RESULT_TASK_DATA_ERROR";
                                                                    case 2011:
                                                                        return "RESULT_TASK_CREATE_BOND_FAILED";
                                                                    case 2012:
                                                                        return "RESULT_TASK_NOT_MATCH_FILTER";
                                                                    case 2013:
                                                                        return "RESULT_TASK_PASSKEY_NOT_MATCHED";
                                                                    case 2014:
                                                                        return "RESULT_TASK_GENERATE_ACCOUNT_KEY_FAILED";
                                                                    case 2015:
                                                                        return "RESULT_TASK_WIFI_DIRECT_NOT_SUPPORTED";
                                                                    case 2016:
                                                                        return "RESULT_TASK_VERSION_INCOMPATIBLE";
                                                                    case 2017:
                                                                        return "RESULT_TASK_REFUSE_PAIR";
                                                                    case 2018:
                                                                        return "RESULT_TASK_CANCEL_BY_SELF";
                                                                    case 2019:
                                                                        return "RESULT_TASK_KSC_ERROR";
                                                                    case 2020:
                                                                        return "RESULT_TASK_KSC_REMOTE_ERROR";
                                                                    case 2021:
                                                                        return "RESULT_TASK_AUTHENTICATION_TIMEOUT";
                                                                    case 2022:
                                                                        return "RESULT_TASK_AUTHENTICATION_LIMIT";
                                                                    case 2023:
                                                                        return "RESULT_TASK_STATE_EXCEPTION";
                                                                    case 2024:
                                                                        return "RESULT_TASK_INITIALIZATION_REQUEST_ERROR";
                                                                    case 2025:
                                                                        return "RESULT_TASK_INITIALIZATION_RESPONSE_ERROR";
                                                                    case 2026:
                                                                        return "RESULT_TASK_KEY_BASE_PAIRING_CREATE_FAILED";
                                                                    case 2027:
                                                                        return "RESULT_TASK_KEY_BASE_PAIRING_REQUEST_ERROR";
                                                                    case 2028:
                                                                        return "RESULT_TASK_KEY_BASE_PAIRING_SECRET_KEY_ERROR";
                                                                    case 2029:
                                                                        return "RESULT_TASK_KEY_BASE_PAIRING_RESPONSE";
                                                                    default:
                                                                        switch (i) {
                                                                            case 4001:
                                                                                return "DIRECT_PAIR_ERROR_LOAD_DB";
                                                                            case 4002:
                                                                                return "DIRECT_PAIR_ERROR_FETCH_RESOURCE";
                                                                            case 4003:
                                                                                return "DIRECT_PAIR_ERROR_PARSE_CONFIG";
                                                                            case 4004:
                                                                                return "DIRECT_PAIR_ERROR_INIT_P2P";
                                                                            case 4005:
                                                                                return "DIRECT_PAIR_ERROR_CONNECT_P2P";
                                                                            case 4006:
                                                                                return "DIRECT_PAIR_ERROR_TIMEOUT";
                                                                            default:
                                                                                return i + ":ERROR_UNKNOWN_CASE";
                                                                        }
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                }
        }
    }

    /**
     * Returns the Java class behind kClass, boxing primitives, so a KClass backed by int.class
     * gives Integer.class. kClass must be a class-based KClass implementation for the cast;
     * non-primitive classes are returned as they are.
     */
    public static final Class getJavaObjectType(KClass kClass) {
        checkParameterNotNull(kClass, "<this>");
        Class type = ((ClassBasedDeclarationContainer) kClass).getJClass();
        if (!type.isPrimitive()) {
            return type;
        }
        // The switch on the primitive's name covers all nine primitive types including void; the
        // default branch keeps the class unchanged.
        switch (type.getName()) {
            case "double":
                type = Double.class;
                break;
            case "int":
                type = Integer.class;
                break;
            case "byte":
                type = Byte.class;
                break;
            case "char":
                type = Character.class;
                break;
            case "long":
                type = Long.class;
                break;
            case "void":
                type = Void.class;
                break;
            case "boolean":
                type = Boolean.class;
                break;
            case "float":
                type = Float.class;
                break;
            case "short":
                type = Short.class;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Link cost for a transport bit mask. Bits 0x2 or 0x10, logged as Wi-Fi P2P or LAN, give the
     * low cost 2 and win over any other bit; bits 0x1 or 0x4, logged as BT or BLE, and 0x20 give
     * 4; an empty mask gives 65535; any other non-zero mask also gives 4. Example: 0x3 gives 2 and
     * 0x21 gives 4.
     */
    public static int getLinkCost(int transportType) {
        if ((transportType & 2) == 0 && (transportType & 0x10) == 0) {
            if ((transportType & 1) == 0 && (transportType & 4) == 0) {
                if ((transportType & 0x20) != 0) {
                    AppUtils.logDebug("DbrUtil", "getLinkCost TransportType BT_INSECURE, linkCost high ");
                    return 4;
                }
                if (transportType == 0) {
                    AppUtils.logDebug("DbrUtil", "getLinkCost TransportType none, ultra cost ");
                    return 65535;
                }
                AppUtils.logDebug("DbrUtil", "getLinkCost TransportType not zero but undefined, linkCost high ");
                return 4;
            }
            AppUtils.logDebug("DbrUtil", "getLinkCost TransportType BT or BLE, linkCost high ");
            return 4;
        }
        AppUtils.logDebug("DbrUtil", "getLinkCost TransportType WIFI P2P Or LAN, linkCost low ");
        return 2;
    }

    /**
     * Builds a new list on each call holding one embedded base64 public key marked OK;
     * verifySignature tries every OK entry in turn, so adding entries widens the set of accepted
     * signers.
     */
    public static List getPublicKeys() {
        ArrayList list = new ArrayList<>();
        PublicKeyEntry entry = new PublicKeyEntry();
        entry.key = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEvE0DoqARwzQKOb/b0cx7B0BQ4Ux8mTdND8rX9KHproZAuOP/M049VdcJ53sjVujUF1URD4IGMtkId2QYwXoDHw==";
        entry.status = "OK";
        list.add(entry);
        return list;
    }

    /**
     * Scan ranking weight by connection type, with its own table for device type 6. Other devices:
     * 1 and 32 give 8, 2 gives 4, 16 gives 2, 4 gives 1. Device type 6: 2 gives 8, 16 gives 4, 1
     * and 32 give 2, 4 gives 1. Any other connection type gives 0.
     */
    public static int getScanWeight(DataChannelInfo aRanking) {
        int connectionType = aRanking.connectionType;
        if (aRanking.deviceType != 6) {
            if (connectionType == 1) {
                return 8;
            }
            if (connectionType != 2) {
                if (connectionType != 4) {
                    if (connectionType != 16) {
                        if (connectionType != 32) {
                            return 0;
                        }
                        return 8;
                    }
                    return 2;
                }
                return 1;
            }
        } else {
            if (connectionType == 1) {
                return 2;
            }
            if (connectionType == 2) {
                return 8;
            }
            if (connectionType == 4) {
                return 1;
            }
            if (connectionType != 16) {
                if (connectionType != 32) {
                    return 0;
                }
                return 2;
            }
        }
        // Reached for connection type 2 on other devices and for 16 on device type 6.
        return 4;
    }

    /**
     * Routes an uncaught coroutine exception to the CoroutineExceptionHandler in the context when
     * there is one, otherwise to the global uncaught handling.
     */
    public static void handleCoroutineException(CoroutineContext context, Throwable th) {
        try {
            CoroutineExceptionHandler t_2Var = context.get(CoroutineExceptionHandler.Key);
            if (t_2Var != null) {
                t_2Var.handleException(context, th);
                return;
            }
        } catch (Throwable th2) {
            // When the handler itself throws a different throwable, that throwable is wrapped in a
            // RuntimeException with the original added as suppressed, and the wrapper goes to
            // global handling so neither is lost; if it rethrows the same object, the original
            // goes there unchanged.
            if (th != th2) {
                RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", th2);
                addSuppressed(runtimeException, th);
                th = runtimeException;
            }
            CoroutineExceptionHandlerImpl_commonKt.handleUncaughtCoroutineException(context, th);
            return;
        }
        CoroutineExceptionHandlerImpl_commonKt.handleUncaughtCoroutineException(context, th);
    }

    /**
     * Checks a permission for this process and then its app op. Returns 0 when granted, -1 when
     * the permission is denied or no package is found for the uid, and -2 when the permission is
     * granted but the app op mode is not 0 (allowed). A permission with no app op stops after the
     * first check.
     */
    public static int checkPermission(Context context, String permission) {
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        int result = -1;
        // context.checkPermission returns -1 for denied; any other value counts as granted.
        if (context.checkPermission(permission, myPid, myUid) != -1) {
            String op = AppOpsManagerCompat.permissionToOp(permission);
            if (op != null) {
                // A context without a package name falls back to the first package sharing this
                // uid.
                if (packageName == null) {
                    String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
                    if (packagesForUid == null || packagesForUid.length <= 0) {
                        return result;
                    }
                    packageName = packagesForUid[0];
                }
                int selfUid = android.os.Process.myUid();
                String selfPackageName = context.getPackageName();
                int opResult;
                // The two uids are both this process's and always match, so the package test
                // decides. For the context's own package the op is checked for the calling uid
                // and, when that is allowed, again for this uid under the op package name; a
                // package found through the uid lookup goes through the proxy-op check instead.
                if (selfUid == myUid && ObjectsCompat.equals(selfPackageName, packageName)) {
                    AppOpsManager manager = context.getSystemService(AppOpsManager.class);
                    opResult = manager.checkOpNoThrow(op, Binder.getCallingUid(), packageName);
                    if (opResult == 0) {
                        opResult = manager.checkOpNoThrow(op, myUid, context.getOpPackageName());
                    }
                } else {
                    opResult = AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName);
                }
                // Any non-zero op mode, such as ignored or errored, is reported as -2.
                if (opResult != 0) {
                    return -2;
                }
            }
            result = 0;
        }
        return result;
    }

    /**
     * Validates a signed key for packageName and extracts its contents. On success returns three
     * arrays: {1}, the payload, and the 4-byte prefix that precedes it; on a failed signature or
     * any exception returns the single array {0}, so callers test element [0][0]. The key layout
     * is read as in verifySignature, and the key is decoded again for each extracted field.
     */
    public static byte[][] checkKey(String packageName, String key, Context context) {
        byte[][] failed = {{0}};
        try {
            if (!verifySignature(packageName, key, context)) {
                if (util.ByteArrayUtils.debug) {
                    Log.i("AppPlatform.Shield", "Signature verify failed.");
                }
                return failed;
            }
            // Slot 0 holds the status byte 1; slots 1 and 2 receive the payload and the prefix.
            byte[][] result = new byte[3][];
            result[0] = new byte[]{1};
            byte[] decoded = Base64.decode(key, Base64.DEFAULT);
            // The last 4 decoded bytes are the payload length, little-endian, with the payload
            // right before them. Example: 100 decoded bytes with length 20 put the payload at
            // bytes 76 to 95.
            int length = readIntLittleEndian(Arrays.copyOfRange(decoded, decoded.length - 4, decoded.length));
            byte[] payload = new byte[length];
            System.arraycopy(decoded, decoded.length - length - 4, payload, 0, length);
            result[1] = payload;
            byte[] decoded2 = Base64.decode(key, Base64.DEFAULT);
            int length2 = readIntLittleEndian(Arrays.copyOfRange(decoded2, decoded2.length - 4, decoded2.length));
            byte[] prefix = new byte[4];
            // The prefix is the 4 bytes before the payload, bytes 72 to 75 in the same example.
            System.arraycopy(decoded2, decoded2.length - length2 - 8, prefix, 0, 4);
            result[2] = prefix;
            return result;
        } catch (Exception e) {
            AppUtils.logError("AppPlatform.Shield", logging.ErrorLogger.newBuilder("Check key get exception ").append(e.getMessage()).toString());
            return failed;
        }
    }

    /**
     * Decides whether a discovered device is hidden from a scan. It is kept only when all three
     * checks pass: its major class is listed in the class filter or no class filter is set, its
     * abilities satisfy at least one ability filter entry or no such entries exist, and its scan
     * type shares a bit with the option's. A null option or device is always filtered out.
     */
    public static boolean isDeviceFilteredOut2(ONetScanOption aScanOption, ONetInternalDevice aDv) {
        boolean filteredOut = true;
        if (aScanOption != null && aDv != null) {
            int major = ((DeviceInfo) aDv.getDeviceInfo()).getMajor();
            ClassScanFilter filter = aScanOption.getClassScanFilter();
            AppUtils.logDebug("ScanFilter", "isClassFilteredOut() type=" + major);
            boolean classFiltered;
            // A class filter applies only when its map is non-empty; a major class without an
            // entry, or with an empty minor set, is filtered out. Beyond being non-empty the minor
            // set is not checked, and containing 0 is only logged.
            if (filter != null && filter.getMap() != null && filter.getMap().size() != 0) {
                HashSet set = (HashSet) filter.getMap().get(major);
                AppUtils.logDebug("ScanFilter", "isClassFilteredOut() minorSet=" + set);
                if (set == null || set.size() == 0) {
                    AppUtils.logDebug("ScanFilter", "该大类被过滤（filtered out）");
                    classFiltered = true;
                } else {
                    AppUtils.logDebug("ScanFilter",
                            logging.ErrorLogger.newBuilder("isClassFilteredOut() minorSet.items=").append(set.toString()).toString());
                    if (set.contains(0)) {
                        AppUtils.logDebug("ScanFilter", "该大类不过滤(contains MINOR_CLASS_ALL)");
                    }
                    classFiltered = false;
                }
            } else {
                AppUtils.logDebug("ScanFilter", "无需过滤（without filters）");
                classFiltered = false;
            }
            boolean abilityFiltered;
            if (aScanOption.getAbilityFilter() == null) {
                abilityFiltered = false;
            } else {
                int ability = aDv.getAbility();
                List<Integer> abilityList = aScanOption.getAbilityFilter().getAbilityList();
                boolean abilityMatched = true;
                // Each entry is a bit mask the device ability must contain in full. Example:
                // ability 0b0110 satisfies entry 0b0100 but not 0b1001; an empty or null list lets
                // every device through.
                if (abilityList != null && abilityList.size() != 0) {
                    abilityMatched = false;
                    for (Integer required : abilityList) {
                        int requiredValue = required.intValue();
                        if ((ability & requiredValue) == requiredValue) {
                            abilityMatched = true;
                            break;
                        }
                    }
                }
                abilityFiltered = !abilityMatched;
            }
            // Scan types are masks as well; no common bit means the device was found by a scan
            // type the option did not request.
            boolean scanTypeFiltered = (aScanOption.getScanType() & aDv.getScanType()) == 0;
            AppUtils.logDebug("ScanFilter", "isDeviceFilteredOut() isClassFiltered=" + classFiltered + ",isAbilityFiltered=" + abilityFiltered + ",isScanTypeFiltered=" + scanTypeFiltered + ",scanType:setting=" + aScanOption.getScanType() + ",dv=" + aDv.getScanType());
            if (!classFiltered && !abilityFiltered && !scanTypeFiltered) {
                filteredOut = false;
            }
        }
        return filteredOut;
    }

    /**
     * Inclusive range check that logs the parameter name and bounds when the value falls outside;
     * it reports false rather than throwing.
     */
    public static boolean isInRange(int value, int min, int max, String name) {
        if (value >= min && value <= max) {
            return true;
        }
        AppUtils.logError("DbrUtil", " Parameter " + name + " is not in range from " + min + " to " + max);
        return false;
    }

    /**
     * Inclusive at both ends: 41 and 80 pass, 40 and 81 do not.
     */
    public static boolean isInRange41To80(int i) {
        return i >= 41 && i <= 80;
    }

    /**
     * Treats a color as light when its luminance Y, on a 0 to 1 scale, exceeds 0.5. The RGB
     * channels are linearised with the sRGB curve and combined with the sRGB-to-XYZ matrix into
     * TEMP_XYZ; alpha is ignored. Example: white gives Y 1.0 and is light; gray 0x808080
     * linearises to about 0.216 per channel, Y 0.216, and is not.
     */
    public static boolean isLightColor(int color) {
        // The int 0, fully transparent black, returns false at once; opaque black 0xFF000000 takes
        // the full path and also yields false.
        if (color != 0) {
            ThreadLocal threadLocal = TEMP_XYZ;
            double[] dArr = (double[]) threadLocal.get();
            if (dArr == null) {
                dArr = new double[3];
                threadLocal.set(dArr);
            }
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            if (dArr.length != 3) {
                throw new IllegalArgumentException("outXyz must have a length of 3.");
            }
            // Each channel is scaled to 0..1; values below 0.04045 use the linear segment (divide
            // by 12.92), the rest the 2.4 power curve.
            double d = red / 255.0d;
            double pow = d < 0.04045d ? d / 12.92d : Math.pow((d + 0.055d) / 1.055d, 2.4d);
            double d2 = green / 255.0d;
            double pow2 = d2 < 0.04045d ? d2 / 12.92d : Math.pow((d2 + 0.055d) / 1.055d, 2.4d);
            double d3 = blue / 255.0d;
            double pow3 = d3 < 0.04045d ? d3 / 12.92d : Math.pow((d3 + 0.055d) / 1.055d, 2.4d);
            dArr[0] = ((0.1805d * pow3) + ((0.3576d * pow2) + (0.4124d * pow))) * 100.0d;
            dArr[1] = ((0.0722d * pow3) + ((0.7152d * pow2) + (0.2126d * pow))) * 100.0d;
            dArr[2] = ((pow3 * 0.9505d) + ((pow2 * 0.1192d) + (pow * 0.0193d))) * 100.0d;
            // Only the second component, the luminance row, decides the result; X and Z are
            // written into the array but not read here.
            return dArr[1] / 100.0d > 0.5d;
        }
        return false;
    }

    /**
     * Logs the agent and its accessory, then reports whether the app name's first
     * underscore-separated part is exactly LITTLE. Example: LITTLE_watch and LITTLE give true;
     * little_watch and NOTLITTLE_x give false.
     */
    public static boolean isLittleAgent(PeerAgent agent) {
        StringBuilder builder = logging.ErrorLogger.newBuilder("PeerAgent{");
        builder.append(logging.ErrorLogger.newBuilder(" AgentId=").append(agent.getAgentId()).toString());
        builder.append(" AppHash=" + agent.getAppHash());
        builder.append(" AppName=" + agent.getAppName());
        builder.append(" AccessoryId=" + agent.getAccessoryId());
        builder.append(" SsduSize=" + agent.getSsduSize());
        builder.append(" ProfileVersion=" + DebugFormatter.maskString(agent.getProfileVersion()));
        PeerAccessory accessory = agent.getAccessory();
        // Without an accessory only the agent fields are logged; with one, its device id is
        // hex-encoded and masked before logging.
        if (accessory == null) {
            AppUtils.logInfo("DC_AgentCheck", "printAgent " + builder.append(" }").toString());
        } else {
            AppUtils.logInfo("DC_AgentCheck",
                    "printAgent " + builder.append(accessory.getAddress())
                    .append(" ApduSize=" + accessory.getApduSize()).append(" DeviceType=" + accessory.getDeviceType())
                    .append(" EncryptionPaddingLength=" + accessory.getEncryptionPaddingLength())
                    .append(" Id=" + accessory.getId()).append(" Status=" + accessory.getStatus())
                    .append(" UUIDType=" + accessory.getUUIDType())
                    .append(" VendorId=" + DebugFormatter.maskString(accessory.getVendorId()))
                    .append(" Version=" + Integer.toHexString(accessory.getVersion()))
                    .append(" DeviceId=" + DebugFormatter.maskString(HexUtils2.bytesToHex(accessory.getDeviceId()))).append(" }").toString());
        }
        String appName = agent.getAppName();
        if (TextUtils.isEmpty(appName)) {
            return false;
        }
        // split drops trailing empty strings, so a name made only of underscores gives no parts
        // and returns false; a null or empty name has already returned false above.
        String[] parts = appName.split("_");
        if (parts.length <= 0) {
            return false;
        }
        return TextUtils.equals(parts[0], "LITTLE");
    }

    /**
     * The DBR protocol id of an RTOS ("LITTLE") peer: the accessory framework reports a longer
     * device id for it than the 6 bytes a DBR frame carries per id, and the protocol id is its
     * last 6 bytes. Shorter ids are returned as they are.
     */
    public static byte[] toRtosProtocolId(byte[] deviceId) {
        if (deviceId == null || deviceId.length <= 6) {
            return deviceId;
        }
        return java.util.Arrays.copyOfRange(deviceId, deviceId.length - 6, deviceId.length);
    }

    /**
     * Decides whether the service should be kept alive. On a low-memory device it is kept only
     * when the content setting key_onet_is_used holds the number 1; in every case the strength
     * service switch must also be on. A missing or non-numeric setting counts as 0.
     */
    public static boolean isNeedKeepAlive2() {
        AppUtils.logDebug("KeepAliveStrategy", "keepAliveStrategy, full OS, Enter isNeedKeepAlive()");
        if (MemoryUtils.isLowMemory()) {
            ContentResolver contentResolver = AppContext.getContext().getContentResolver();
            String value = ContentSettingsReader.getString(contentResolver, "key_onet_is_used");
            int used;
            if (value != null) {
                try {
                    used = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    used = 0;
                }
            } else {
                used = 0;
            }
            logging.ErrorLogger.logValue("isOnetServiceUsed, value: ", used, "AppSettingsUtils");
            if (used != 1) {
                AppUtils.logDebug("KeepAliveStrategy", "keepAliveStrategy, Memory LessThan 4G, and no App use ONetService");
                return false;
            }
        }
        // Runs on every device, low-memory or not.
        if (!PermissionChecker.isStrengthServiceEnabled(AppContext.getContext())) {
            AppUtils.logDebug("KeepAliveStrategy", "keepAliveStrategy, Strength Service Switch off!");
            return false;
        }
        return true;
    }

    /**
     * Whether the running app is the service package itself; the package name is compared with a
     * fixed name on the first call, and later calls return the cached flag.
     */
    public static boolean isOnetService() {
        if (onetPackageChecked < 0) {
            String str = AppContext.getContext().getPackageName();
            if ("com.oplus.onet".equals(str)) {
                isOnetPackage = true;
            } else {
                isOnetPackage = false;
            }
            onetPackageChecked = 1;
        }
        return isOnetPackage;
    }

    /**
     * Tablet check through a system feature name: the feature config manager when the system API
     * is supported, otherwise the PackageManager query for the same name.
     */
    public static boolean isTabletDevice() {
        if (OsVersionUtils.isSystemApiSupported()) {
            return OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.tablet");
        }
        int sdkLevel = android.os.Build.VERSION.SDK_INT;
        return AppContext.getContext().getPackageManager().hasSystemFeature("oplus.hardware.type.tablet");
    }

    /**
     * Prints the stack trace and logs the class, method and message of its topmost frame; index 0
     * is read directly, so the exception must carry at least one frame.
     */
    public static void logException(Exception e) {
        e.printStackTrace();
        StackTraceElement stackTraceElement = e.getStackTrace()[0];
        NdsfLog.info("ExceptionHelper", "class:" + stackTraceElement.getClassName() + " func:" + stackTraceElement.getMethodName() + " message:" + e.getMessage());
    }

    /**
     * Links consecutive keyframes in place: each one's end frame becomes the next one's start
     * frame, and a missing end value is taken from the next keyframe's start value. The final
     * keyframe is removed when it lacks a start or end value and is not the only one. Example:
     * keyframes starting at frames 0, 10 and 20 give the first two end frames 10 and 20.
     */
    public static void linkKeyframes(List keyframes) {
        int size = keyframes.size();
        int index = 0;
        int lastIndex;
        while (true) {
            lastIndex = size - 1;
            if (index >= lastIndex) {
                break;
            }
            Keyframe keyframe = (Keyframe) keyframes.get(index);
            index++;
            Keyframe next = (Keyframe) keyframes.get(index);
            keyframe.endFrame = next.startFrame;
            if (keyframe.endValue == null) {
                Object nextStartValue = next.startValue;
                if (nextStartValue != null) {
                    keyframe.endValue = nextStartValue;
                    // Keyframes of type x3.h_2 get d() called once their end value has been filled
                    // in from the successor.
                    if (keyframe instanceof x3.h_2) {
                        ((x3.h_2) keyframe).d();
                    }
                }
            }
        }
        // The last keyframe has no successor, so its end frame stays as parsed; removing it when a
        // value is missing leaves the previous keyframe's end frame pointing at its start.
        Keyframe last = (Keyframe) keyframes.get(lastIndex);
        if ((last.startValue == null || last.endValue == null) && keyframes.size() > 1) {
            keyframes.remove(last);
        }
    }

    /**
     * Resumes a continuation with result in cancellable mode. A DispatchedContinuation whose
     * dispatcher needs dispatching gets its state stored and is dispatched; otherwise it is queued
     * on an already running unconfined loop or run right here. Any other continuation is resumed
     * directly. AppUtils.transformResult attaches onCancellation to the stored state, and
     * onCancellation is invoked when the job turns out to be cancelled.
     */
    public static void resumeCancellableWith(Continuation continuation, Object result, Function1 onCancellation) {
        if (continuation instanceof DispatchedContinuation) {
            DispatchedContinuation dispatched = (DispatchedContinuation) continuation;
            Object state = AppUtils.transformResult(result, onCancellation);
            CoroutineDispatcher dispatcher = dispatched.dispatcher;
            dispatched.getContext();
            boolean needsDispatch = dispatcher.isDispatchNeeded(dispatched.getContext());
            int cancelled = 1;
            if (needsDispatch) {
                // Mode 1 is the cancellable resume mode; the dispatched task reads _state as the
                // result when it runs.
                dispatched._state = state;
                dispatched.resumeMode = 1;
                dispatched.dispatcher.dispatch(dispatched.getContext(), dispatched);
            } else {
                ThreadLocalEventLoop eventLoopHolder = ThreadLocalEventLoop.INSTANCE;
                EventLoop eventLoop = eventLoopHolder.getEventLoop$kotlinx_coroutines_core();
                // An unconfined loop already running on this thread gets the task queued instead
                // of nested, so chained resumes do not deepen the stack.
                if (eventLoop.isUnconfinedLoopActive()) {
                    dispatched._state = state;
                    dispatched.resumeMode = 1;
                    eventLoop.dispatchUnconfined(dispatched);
                } else {
                    // Marks the loop as in use for unconfined work so resumes made during this
                    // call queue on it; paired with the decrement after the try.
                    eventLoop.incrementUseCount(true);
                    try {
                        // A job in the context that is no longer active means the coroutine was
                        // cancelled: onCancellation receives the cause and the continuation
                        // resumes with a failure instead of result.
                        Job job = (Job) dispatched.getContext().get(Job.Key);
                        if (job != null && !job.isActive()) {
                            CancellationException cause = job.getCancellationException();
                            if (state instanceof TransformedResult) {
                                ((TransformedResult) state).onCancellation.invoke(cause);
                            }
                            dispatched.resumeWith(createFailure(cause));
                        } else {
                            cancelled = 0;
                        }
                        if (cancelled == 0) {
                            Continuation delegate = dispatched.continuation;
                            Object countOrElement = dispatched.countOrElement;
                            CoroutineContext delegateContext = delegate.getContext();
                            // Installs the coroutine's thread-context elements for the duration of
                            // the resume; NO_THREAD_ELEMENTS means there is nothing to restore.
                            Object oldValue = ThreadContextKt.updateThreadContext(delegateContext, countOrElement);
                            UndispatchedCoroutine undispatched;
                            if (oldValue != ThreadContextKt.NO_THREAD_ELEMENTS) {
                                undispatched = CoroutineContextKt.updateUndispatchedCompletion(delegate, delegateContext, oldValue);
                            } else {
                                undispatched = null;
                            }
                            try {
                                dispatched.continuation.resumeWith(result);
                            } finally {
                                // The previous context is restored when there is no undispatched
                                // coroutine or when it reports that the context may be cleared.
                                if (undispatched == null || undispatched.clearThreadContext()) {
                                    ThreadContextKt.restoreThreadContext(delegateContext, oldValue);
                                }
                            }
                        }
                        // Drains tasks the resume queued on the loop before returning, so the
                        // whole unconfined chain completes within this call.
                        while (eventLoop.processUnconfinedEvent()) {
                        }
                    } catch (Throwable e) {
                        // Errors go to the continuation's fatal-exception handling; only if that
                        // throws is the use count released here before the error propagates.
                        try {
                            dispatched.handleFatalException$kotlinx_coroutines_core(e);
                        } catch (Throwable e2) {
                            eventLoop.decrementUseCount(true);
                            throw rethrow(e2);
                        }
                    }
                    // The normal and handled-error paths both release the use count taken above.
                    eventLoop.decrementUseCount(true);
                }
            }
        } else {
            continuation.resumeWith(result);
        }
    }

    /**
     * Counter-style XOR transform: for each 16-byte block a counter block, with the nonce in its
     * last bytes and the block's index, is run through AES/CTR with the given key and IV, and the
     * output is XORed onto the data. Applying it twice with the same key, IV and nonce restores
     * the input. The last block may be short. Example: 20 bytes make two blocks, 16 bytes at
     * offset 0 and 4 at offset 16.
     */
    public static byte[] aesCtrTransform(SecretKeySpec key, IvParameterSpec iv, byte[] data, byte[] nonce)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        int length = data.length;
        int blockLength = 16;
        // The block count rounds up: 32 bytes give 2 blocks, 33 give 3.
        int remainder = length % 16;
        int blockCount = data.length / 16;
        if (remainder != 0) {
            blockCount++;
        }
        byte[] counterBlock = new byte[16];
        byte[] block = new byte[16];
        byte[] output = new byte[data.length];
        // The nonce is right-aligned in the counter block, so it may be at most 16 bytes; a
        // 12-byte nonce fills bytes 4 to 15.
        System.arraycopy(nonce, 0, counterBlock, 16 - nonce.length, nonce.length);
        for (int index = 0; index < blockCount; index++) {
            // For the final partial block the scratch buffer shrinks to the remainder, so
            // xorBytes, which walks its first argument, uses only that many keystream bytes.
            if (index == blockCount - 1 && remainder != 0) {
                block = new byte[remainder];
                blockLength = remainder;
            }
            // The block index is written into the first byte of the counter block.
            counterBlock[0] = (byte) index;
            // A fresh cipher is initialised in encrypt mode (1) for every block, so each block's
            // keystream depends only on its own counter block.
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(1, key, iv);
            byte[] keyStream = cipher.doFinal(counterBlock);
            int offset = index * 16;
            System.arraycopy(data, offset, block, 0, blockLength);
            System.arraycopy(xorBytes(block, keyStream), 0, output, offset, blockLength);
        }
        return output;
    }

    /**
     * Returns the data of the resolved theme attribute, or defaultValue when the context's theme
     * does not define it.
     */
    public static int resolveAttributeData(Context context, int attr, int defaultValue) {
        TypedValue value = MaterialAttributes.resolve(context, attr);
        if (value != null) {
            return value.data;
        }
        return defaultValue;
    }

    /**
     * Resolves a required theme attribute, naming the view's class in the exception message when
     * it is missing.
     */
    public static int resolveAttributeOrThrow(View view, int attr) {
        return MaterialAttributes.resolveOrThrow(view.getContext(), attr, view.getClass().getCanonicalName());
    }

    /**
     * Fills in the editor's hint text from the nearest ancestor implementing WithHint, only when a
     * connection exists and no hint is set yet. The walk stops at the first such ancestor or at
     * the first parent that is not a View, such as the view root; the connection itself is
     * returned unchanged.
     */
    public static InputConnection attachHintText(InputConnection ic, EditorInfo editorInfo, View standaloneActionMode) {
        if (ic != null && editorInfo.hintText == null) {
            ViewParent parent = standaloneActionMode.getParent();
            while (true) {
                if (parent instanceof View) {
                    if (parent instanceof WithHint) {
                        editorInfo.hintText = ((WithHint) parent).getHint();
                        break;
                    }
                    parent = parent.getParent();
                } else {
                    break;
                }
            }
        }
        return ic;
    }

    /**
     * Parses one shape item object, dispatching on its ty value. Keys are read in order until ty
     * is found: a d value seen first is kept as the default direction, and any other earlier key
     * is skipped and never reaches the type's branch. Each branch reads the remaining keys and
     * skips unknown ones; an unknown type logs a warning and gives null.
     */
    public static b4.b_2 parseShapeContent(JsonReader reader, com.oplus.anim.LottieComposition composition) throws IOException {
        reader.beginObject();
        // Default direction 2; only 3 marks a reversed direction in the el branch.
        int direction = 2;
        String type;
        while (true) {
            if (!reader.hasNext()) {
                type = null;
                break;
            }
            String key = reader.nextName();
            Objects.requireNonNull(key);
            if (key.equals("d")) {
                direction = reader.nextInt();
                continue;
            }
            if (key.equals("ty")) {
                type = reader.nextString();
                break;
            }
            reader.skipValue();
        }
        if (type == null) {
            return null;
        }
        b4.b_2 content;
        switch (type) {
            case "el": {
                HashSet sharedSet = q_2.a;
                int level = AnimationTrace.level;
                // The direction read before ty sets the initial value; a d key after ty overrides
                // it.
                boolean reversed = direction == 3;
                boolean hidden = false;
                String name = null;
                a4.f_2 position = null;
                a4.a_2 size = null;
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    Objects.requireNonNull(key);
                    switch (key) {
                        case "d":
                            reversed = reader.nextInt() == 3;
                            break;
                        case "p":
                            position = AnimatableValueParser.parsePosition(reader, composition);
                            break;
                        case "s":
                            size = AnimatableValueParser.parsePoint(reader, composition);
                            break;
                        case "hd":
                            hidden = reader.nextBoolean();
                            break;
                        case "nm":
                            name = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                content = new b4.a_2(name, position, size, reversed, hidden);
                int levelAfter = AnimationTrace.level;
                break;
            }
            case "fl": {
                HashSet sharedSet = q_2.a;
                int level = AnimationTrace.level;
                boolean fillEnabled = false;
                boolean hidden = false;
                int fillTypeValue = 1;
                String name = null;
                a4.a_2 color = null;
                a4.a_2 opacity = null;
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    Objects.requireNonNull(key);
                    switch (key) {
                        case "fillEnabled":
                            fillEnabled = reader.nextBoolean();
                            break;
                        case "c":
                            color = AnimatableValueParser.parseColor(reader, composition);
                            break;
                        case "o":
                            opacity = AnimatableValueParser.parseInteger(reader, composition);
                            break;
                        case "r":
                            fillTypeValue = reader.nextInt();
                            break;
                        case "hd":
                            hidden = reader.nextBoolean();
                            break;
                        case "nm":
                            name = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                // r value 1 selects non-zero winding; any other value selects even-odd.
                Path.FillType fillType = fillTypeValue == 1 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD;
                content = new b4.l_2(name, fillEnabled, fillType, color, opacity, hidden);
                int levelAfter = AnimationTrace.level;
                break;
            }
            case "gf": {
                HashSet sharedSet = q_2.a;
                int level = AnimationTrace.level;
                Path.FillType fillType = Path.FillType.WINDING;
                String name = null;
                int gradientType = 0;
                a4.c_2 colors = null;
                a4.a_2 opacity = null;
                a4.a_2 startPoint = null;
                a4.a_2 endPoint = null;
                boolean hidden = false;
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    Objects.requireNonNull(key);
                    switch (key) {
                        case "e":
                            endPoint = AnimatableValueParser.parsePoint(reader, composition);
                            break;
                        // Gradient colors object: p gives the number of color stops and k the
                        // keyframes, parsed with a value reader built from that count. p must
                        // appear before k, otherwise the reader is built with -1.
                        case "g": {
                            reader.beginObject();
                            int points = -1;
                            while (reader.hasNext()) {
                                String colorKey = reader.nextName();
                                Objects.requireNonNull(colorKey);
                                if (!colorKey.equals("k")) {
                                    if (!colorKey.equals("p")) {
                                        reader.skipValue();
                                        continue;
                                    }
                                    points = reader.nextInt();
                                    continue;
                                }
                                colors = new a4.c_2(AnimatableValueParser.parseKeyframes(reader, composition, new e4.a_2(points)), 0);
                            }
                            reader.endObject();
                            break;
                        }
                        case "o":
                            opacity = AnimatableValueParser.parseInteger(reader, composition);
                            break;
                        case "r":
                            fillType = reader.nextInt() == 1 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD;
                            break;
                        case "s":
                            startPoint = AnimatableValueParser.parsePoint(reader, composition);
                            break;
                        case "t":
                            // t value 1 gives gradient type 1; every other value gives 2.
                            gradientType = reader.nextInt() == 1 ? 1 : 2;
                            break;
                        case "hd":
                            hidden = reader.nextBoolean();
                            break;
                        case "nm":
                            name = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                content = new b4.d_2(name, gradientType, fillType, colors, opacity, startPoint, endPoint, hidden);
                int levelAfter = AnimationTrace.level;
                break;
            }
            case "gr": {
                HashSet sharedSet = q_2.a;
                int level = AnimationTrace.level;
                ArrayList<b4.b_2> items = new ArrayList<>();
                boolean hidden = false;
                String name = null;
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    Objects.requireNonNull(key);
                    switch (key) {
                        case "hd":
                            hidden = reader.nextBoolean();
                            break;
                        // Group items are parsed recursively with this method; items that come
                        // back null, such as unknown types, are dropped, so the group keeps only
                        // recognised content.
                        case "it":
                            reader.beginArray();
                            while (reader.hasNext()) {
                                b4.b_2 item = parseShapeContent(reader, composition);
                                if (item != null) {
                                    items.add(item);
                                }
                            }
                            reader.endArray();
                            break;
                        case "nm":
                            name = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                content = new b4.m_2(name, items, hidden);
                int levelAfter = AnimationTrace.level;
                break;
            }
            case "gs": {
                HashSet sharedSet = q_2.a;
                int level = AnimationTrace.level;
                ArrayList lineDashPattern = new ArrayList<>();
                float miterLimit = 0.0F;
                String name = null;
                int gradientType = 0;
                a4.c_2 colors = null;
                a4.a_2 opacity = null;
                a4.a_2 startPoint = null;
                a4.a_2 endPoint = null;
                a4.b_2 width = null;
                o_2.b_2 capType = null;
                o_2.c_2 joinType = null;
                a4.b_2 dashOffset = null;
                boolean hidden = false;
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    Objects.requireNonNull(key);
                    switch (key) {
                        case "d":
                            reader.beginArray();
                            while (reader.hasNext()) {
                                reader.beginObject();
                                String dashName = null;
                                a4.b_2 dashValue = null;
                                while (reader.hasNext()) {
                                    String dashKey = reader.nextName();
                                    Objects.requireNonNull(dashKey);
                                    if (!dashKey.equals("n")) {
                                        if (!dashKey.equals("v")) {
                                            reader.skipValue();
                                            continue;
                                        }
                                        dashValue = AnimatableValueParser.parseFloat(reader, composition, true);
                                        continue;
                                    }
                                    dashName = reader.nextString();
                                }
                                reader.endObject();
                                // Dash entries: n names the role and v holds the value; o sets the
                                // dash offset, d and g append to the pattern and mark the
                                // composition as using dashes, and other names are ignored.
                                if (dashName.equals("o")) {
                                    dashOffset = dashValue;
                                    continue;
                                }
                                if (!dashName.equals("d") && !dashName.equals("g")) {
                                    continue;
                                }
                                composition.hasDashPattern = true;
                                lineDashPattern.add(dashValue);
                            }
                            reader.endArray();
                            // A single dash value is duplicated so the pattern has both a dash and
                            // a gap length. Example: [5] becomes [5, 5].
                            if (lineDashPattern.size() == 1) {
                                lineDashPattern.add(lineDashPattern.get(0));
                            }
                            break;
                        case "e":
                            endPoint = AnimatableValueParser.parsePoint(reader, composition);
                            break;
                        case "g": {
                            reader.beginObject();
                            int points = -1;
                            while (reader.hasNext()) {
                                String colorKey = reader.nextName();
                                Objects.requireNonNull(colorKey);
                                if (!colorKey.equals("k")) {
                                    if (!colorKey.equals("p")) {
                                        reader.skipValue();
                                        continue;
                                    }
                                    points = reader.nextInt();
                                    continue;
                                }
                                colors = new a4.c_2(AnimatableValueParser.parseKeyframes(reader, composition, new e4.a_2(points)), 0);
                            }
                            reader.endObject();
                            break;
                        }
                        case "o":
                            opacity = AnimatableValueParser.parseInteger(reader, composition);
                            break;
                        case "s":
                            startPoint = AnimatableValueParser.parsePoint(reader, composition);
                            break;
                        case "t":
                            gradientType = reader.nextInt() == 1 ? 1 : 2;
                            break;
                        case "w":
                            width = AnimatableValueParser.parseFloat(reader, composition, true);
                            break;
                        case "hd":
                            hidden = reader.nextBoolean();
                            break;
                        case "lc":
                            // Cap and join codes are 1-based indices into their enum values; 0 or
                            // a code past the last constant throws ArrayIndexOutOfBoundsException.
                            capType = o_2.b_2.values()[reader.nextInt() - 1];
                            break;
                        case "lj":
                            joinType = o_2.c_2.values()[reader.nextInt() - 1];
                            break;
                        case "ml":
                            miterLimit = (float) reader.nextDouble();
                            break;
                        case "nm":
                            name = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                content = new b4.e_2(name, gradientType, colors, opacity, startPoint, endPoint, width, capType, joinType, miterLimit, lineDashPattern, dashOffset, hidden);
                int levelAfter = AnimationTrace.level;
                break;
            }
            case "mm": {
                HashSet sharedSet = q_2.a;
                int level = AnimationTrace.level;
                String name = null;
                int mode = 0;
                boolean hidden = false;
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    Objects.requireNonNull(key);
                    switch (key) {
                        case "hd":
                            hidden = reader.nextBoolean();
                            break;
                        case "mm":
                            mode = b4.g_2.modeForId(reader.nextInt());
                            break;
                        case "nm":
                            name = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                content = new b4.g_2(name, mode, hidden);
                // A warning is recorded on the composition for every mm item parsed.
                composition.addWarning("Animation contains merge paths. Merge paths are only supported on KitKat+ and must be manually enabled by calling enableMergePathsForKitKatAndAbove().");
                int levelAfter = AnimationTrace.level;
                break;
            }
            case "rc": {
                HashSet sharedSet = q_2.a;
                int level = AnimationTrace.level;
                String name = null;
                a4.f_2 position = null;
                a4.a_2 size = null;
                a4.b_2 roundness = null;
                boolean hidden = false;
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    Objects.requireNonNull(key);
                    switch (key) {
                        case "p":
                            position = AnimatableValueParser.parsePosition(reader, composition);
                            break;
                        case "r":
                            roundness = AnimatableValueParser.parseFloat(reader, composition, true);
                            break;
                        case "s":
                            size = AnimatableValueParser.parsePoint(reader, composition);
                            break;
                        case "hd":
                            hidden = reader.nextBoolean();
                            break;
                        case "nm":
                            name = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                content = new b4.i_2(name, position, size, roundness, hidden);
                int levelAfter = AnimationTrace.level;
                break;
            }
            case "rp": {
                HashSet sharedSet = q_2.a;
                int level = AnimationTrace.level;
                String name = null;
                a4.b_2 copies = null;
                a4.b_2 offset = null;
                a4.e_2 transform = null;
                boolean hidden = false;
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    Objects.requireNonNull(key);
                    switch (key) {
                        case "c":
                            copies = AnimatableValueParser.parseFloat(reader, composition, false);
                            break;
                        case "o":
                            offset = AnimatableValueParser.parseFloat(reader, composition, false);
                            break;
                        case "hd":
                            hidden = reader.nextBoolean();
                            break;
                        case "nm":
                            name = reader.nextString();
                            break;
                        case "tr":
                            transform = AnimatableValueParser.parseTransform(reader, composition);
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                content = new b4.j_2(name, copies, offset, transform, hidden);
                int levelAfter = AnimationTrace.level;
                break;
            }
            case "sh": {
                HashSet sharedSet = q_2.a;
                int level = AnimationTrace.level;
                String name = null;
                a4.a_2 shapePath = null;
                int index = 0;
                boolean hidden = false;
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    Objects.requireNonNull(key);
                    switch (key) {
                        case "hd":
                            hidden = reader.nextBoolean();
                            break;
                        case "ks":
                            // The path keyframes come from parseKeyframeList with the scale from
                            // f4.f_2.c() and the shape data reader; an expression string yields an
                            // empty keyframe list.
                            shapePath = new a4.a_2(parseKeyframeList(reader, composition, f4.f_2.c(), e4.ShapeDataParser.INSTANCE), 3);
                            break;
                        case "nm":
                            name = reader.nextString();
                            break;
                        case "ind":
                            index = reader.nextInt();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                content = new n_2(name, index, shapePath, hidden);
                int levelAfter = AnimationTrace.level;
                break;
            }
            case "sr": {
                HashSet sharedSet = q_2.a;
                int level = AnimationTrace.level;
                String name = null;
                b4.h_2.a_2 starType = null;
                a4.b_2 points = null;
                a4.f_2 position = null;
                a4.b_2 rotation = null;
                a4.b_2 innerRadius = null;
                a4.b_2 outerRadius = null;
                a4.b_2 innerRoundedness = null;
                a4.b_2 outerRoundedness = null;
                boolean hidden = false;
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    Objects.requireNonNull(key);
                    switch (key) {
                        case "p":
                            position = AnimatableValueParser.parsePosition(reader, composition);
                            break;
                        case "r":
                            rotation = AnimatableValueParser.parseFloat(reader, composition, false);
                            break;
                        case "hd":
                            hidden = reader.nextBoolean();
                            break;
                        case "ir":
                            innerRadius = AnimatableValueParser.parseFloat(reader, composition, true);
                            break;
                        case "is":
                            innerRoundedness = AnimatableValueParser.parseFloat(reader, composition, false);
                            break;
                        case "nm":
                            name = reader.nextString();
                            break;
                        case "or":
                            outerRadius = AnimatableValueParser.parseFloat(reader, composition, true);
                            break;
                        case "os":
                            outerRoundedness = AnimatableValueParser.parseFloat(reader, composition, false);
                            break;
                        case "pt":
                            points = AnimatableValueParser.parseFloat(reader, composition, false);
                            break;
                        case "sy":
                            starType = b4.h_2.a_2.forValue(reader.nextInt());
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                content = new b4.h_2(name, starType, points, position, rotation, innerRadius, outerRadius, innerRoundedness, outerRoundedness, hidden);
                int levelAfter = AnimationTrace.level;
                break;
            }
            case "st": {
                HashSet sharedSet = q_2.a;
                int level = AnimationTrace.level;
                ArrayList lineDashPattern = new ArrayList<>();
                float miterLimit = 0.0F;
                String name = null;
                a4.b_2 dashOffset = null;
                a4.a_2 color = null;
                a4.a_2 opacity = null;
                a4.b_2 width = null;
                o_2.b_2 capType = null;
                o_2.c_2 joinType = null;
                boolean hidden = false;
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    Objects.requireNonNull(key);
                    switch (key) {
                        case "c":
                            color = AnimatableValueParser.parseColor(reader, composition);
                            break;
                        case "d":
                            reader.beginArray();
                            while (reader.hasNext()) {
                                reader.beginObject();
                                String dashName = null;
                                a4.b_2 dashValue = null;
                                while (reader.hasNext()) {
                                    String dashKey = reader.nextName();
                                    Objects.requireNonNull(dashKey);
                                    if (!dashKey.equals("n")) {
                                        if (!dashKey.equals("v")) {
                                            reader.skipValue();
                                            continue;
                                        }
                                        dashValue = AnimatableValueParser.parseFloat(reader, composition, true);
                                        continue;
                                    }
                                    dashName = reader.nextString();
                                }
                                reader.endObject();
                                // The st branch requires a name on every dash entry; an entry
                                // without n throws NullPointerException here.
                                Objects.requireNonNull(dashName);
                                switch (dashName) {
                                    case "d":
                                    case "g":
                                        composition.hasDashPattern = true;
                                        lineDashPattern.add(dashValue);
                                        break;
                                    case "o":
                                        dashOffset = dashValue;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            reader.endArray();
                            if (lineDashPattern.size() == 1) {
                                lineDashPattern.add(lineDashPattern.get(0));
                            }
                            break;
                        case "o":
                            opacity = AnimatableValueParser.parseInteger(reader, composition);
                            break;
                        case "w":
                            width = AnimatableValueParser.parseFloat(reader, composition, true);
                            break;
                        case "hd":
                            hidden = reader.nextBoolean();
                            break;
                        case "lc":
                            capType = o_2.b_2.values()[reader.nextInt() - 1];
                            break;
                        case "lj":
                            joinType = o_2.c_2.values()[reader.nextInt() - 1];
                            break;
                        case "ml":
                            miterLimit = (float) reader.nextDouble();
                            break;
                        case "nm":
                            name = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                content = new o_2(name, dashOffset, lineDashPattern, color, opacity, width, capType, joinType, miterLimit, hidden);
                int levelAfter = AnimationTrace.level;
                break;
            }
            case "tm": {
                HashSet sharedSet = q_2.a;
                int level = AnimationTrace.level;
                String name = null;
                int mode = 0;
                a4.b_2 start = null;
                a4.b_2 end = null;
                a4.b_2 offset = null;
                boolean hidden = false;
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    Objects.requireNonNull(key);
                    switch (key) {
                        case "e":
                            end = AnimatableValueParser.parseFloat(reader, composition, false);
                            break;
                        case "m":
                            mode = b4.p_2.typeForId(reader.nextInt());
                            break;
                        case "o":
                            offset = AnimatableValueParser.parseFloat(reader, composition, false);
                            break;
                        case "s":
                            start = AnimatableValueParser.parseFloat(reader, composition, false);
                            break;
                        case "hd":
                            hidden = reader.nextBoolean();
                            break;
                        case "nm":
                            name = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                content = new b4.p_2(name, mode, start, end, offset, hidden);
                int levelAfter = AnimationTrace.level;
                break;
            }
            case "tr": {
                HashSet sharedSet = q_2.a;
                int level = AnimationTrace.level;
                // The tr type is handed to the transform parser on the same reader, continuing
                // after ty.
                content = AnimatableValueParser.parseTransform(reader, composition);
                break;
            }
            default: {
                Log.w("EffectiveAnimation", "Unknown shape type " + type);
                content = null;
                break;
            }
        }
        // Skips any keys a branch left unread, then closes the object, so the caller's reader is
        // positioned after this item.
        while (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();
        return content;
    }

    /**
     * Reads an animatable property object into a keyframe list. Only the k key is used: an array
     * starting with a number is one static value, an array of objects gives one keyframe each, and
     * any other value is a single keyframe. A property given as a string expression is not parsed
     * and yields an empty list with a warning. The list is linked by linkKeyframes before it is
     * returned.
     */
    public static List parseKeyframeList(JsonReader reader, com.oplus.anim.LottieComposition composition, float scale, e4.e_2 valueParser) throws IOException {
        ArrayList list = new ArrayList<>();
        // An expression arrives as a string instead of an object and is never evaluated.
        if (reader.peek() == JsonToken.STRING) {
            composition.addWarning("EffectiveAnimation doesn't support expressions.");
            return list;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            Objects.requireNonNull(key);
            if (!key.equals("k")) {
                reader.skipValue();
                continue;
            }
            // A k array is either one multi-component value or a list of keyframe objects, told
            // apart by the token of its first element.
            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                // A number right after the opening bracket means the whole array is one value,
                // such as [x, y], read as one keyframe with the flag false; keyframe objects below
                // pass true.
                if (reader.peek() == JsonToken.NUMBER) {
                    list.add(e4.c_2.a(reader, composition, scale, valueParser, false));
                } else {
                    while (reader.hasNext()) {
                        list.add(e4.c_2.a(reader, composition, scale, valueParser, true));
                    }
                }
                reader.endArray();
                continue;
            }
            list.add(e4.c_2.a(reader, composition, scale, valueParser, false));
        }
        reader.endObject();
        // Linking sets each keyframe's end from its successor, which the per-keyframe reader
        // cannot see.
        linkKeyframes(list);
        return list;
    }

    /**
     * Returns the continuation wrapped by its context's interceptor when it is a ContinuationImpl
     * that supplies one, otherwise the continuation itself.
     */
    public static final Continuation intercepted(Continuation continuation) {
        checkParameterNotNull(continuation, "<this>");
        ContinuationImpl continuationImpl;
        if (continuation instanceof ContinuationImpl) {
            continuationImpl = (ContinuationImpl) continuation;
        } else {
            continuationImpl = null;
        }
        if (continuationImpl != null) {
            Continuation<Object> intercepted = continuationImpl.intercepted();
            if (intercepted != null) {
                continuation = intercepted;
            }
        }
        return continuation;
    }

    /**
     * Parses an ability query frame received from the device tagged dvTag, the inverse of
     * generateAbilityQuery. The header must name a query type 1 to 6 in its low nibble and an auth
     * type 1 to 3 in the top bits of byte two; the body is then read by type. Returns null on an
     * invalid field or a short frame.
     */
    public static AbilityQuerySetting parseAbilityQuery(String dvTag, byte[] advData) {
        AppUtils.logDebug("AbilityProtocol",
                logging.ErrorLogger.newBuilder("parseAbilityQuery: dvTag=").append(DebugFormatter.maskString(dvTag)).append(", advData=")
                .append(HexUtils2.bytesToHex(advData)).toString());
        // Null or header-short data throws InvalidParameterException, unlike the other failures,
        // which return null.
        if (advData == null || advData.length < 2) {
            AppUtils.logError("AbilityProtocol",
                    logging.ErrorLogger.newBuilder("parseAbilityQuery: advData length < base_length:2, advData=")
                    .append(HexUtils2.bytesToHex(advData)).toString());
            throw new InvalidParameterException();
        }
        ByteBuffer wrap = ByteBuffer.wrap(advData);
        int length = wrap.array().length;
        AbilityQuerySetting querySetting;
        if (length < 2) {
            logging.ErrorLogger.logWarn("parseProtocolHeader: The byte length is not enough, byteLength=", length, "AbilityProtocol");
            querySetting = null;
        } else {
            // The high nibble is the sender's protocol version; it is logged and not checked.
            byte header = wrap.get();
            logging.ErrorLogger.logValue("parseProtocolHeader: Current protocol version=1, received protocol version=",
                    (header & 0xf0) >> 4, "AbilityProtocol");
            // Low nibble is the query type, range-checked against 1 to 6 next.
            int advType = header & 0xf;
            AppUtils.logDebug("AbilityProtocol",
                    logging.ErrorLogger.newBuilder("parseProtocolHeader: advType=", advType,
                    "AbilityConstants.ABILITY_QUERY_TYPE_MIN =", 1, "AbilityConstants.ABILITY_QUERY_TYPE_MAX =")
                    .append(6).toString());
            if (advType >= 1 && advType <= 6) {
                // Auth type is bits 7 to 5 of the second byte; bit 4 clear means the senseless
                // switch is on. Example: 0x40 gives auth 2 with the switch on, 0x50 auth 2 with it
                // off.
                short authByte = (short) wrap.get();
                int authType = (authByte & 0xe0) >> 5;
                if (authType >= 1 && authType <= 3) {
                    querySetting = new AbilityQuerySetting();
                    querySetting.mQueryType = advType;
                    querySetting.mAuthType = authType;
                    querySetting.mSenselessSwitchState = (authByte & 0x10) >> 4 == 0;
                    AppUtils.logDebug("AbilityProtocol", "parseProtocolHeader: queryDetailSetting=" + querySetting);
                } else {
                    logging.ErrorLogger.logWarn("parseProtocolHeader: Auth type is invalid, authType=", authType, "AbilityProtocol");
                    querySetting = null;
                }
            } else {
                AppUtils.logError("AbilityProtocol",
                        logging.ErrorLogger.newBuilder("parseProtocolHeader: Adv type is invalid, advType=", advType,
                        ", AbilityConstants.ABILITY_QUERY_TYPE_MIN =", 1, ", AbilityConstants.ABILITY_QUERY_TYPE_MAX =")
                        .append(6).toString());
                querySetting = null;
            }
        }
        if (querySetting == null) {
            AppUtils.logInfo("AbilityProtocol",
                    logging.ErrorLogger.newBuilder("parseAbilityQuery: parse ability request failed, dvTag=")
                    .append(DebugFormatter.maskString(dvTag)).append(", advData=").append(HexUtils2.bytesToHex(advData)).toString());
            return null;
        }
        // The frame must be at least as long as the type's fixed layout; extra trailing bytes are
        // ignored.
        int abilityPayloadLength = getAbilityPayloadLength(querySetting.mQueryType);
        if (advData.length < abilityPayloadLength) {
            Log.e("AbilityProtocol", "parseAbilityQuery: ability query data length is not enough, advData.length=" + advData.length + ", should be arrayLen=" + abilityPayloadLength);
            return null;
        }
        switch (querySetting.mQueryType) {
            case 1:
            case 3:
                querySetting.mAbility = wrap.getInt();
                break;
            case 2:
                break;
            // Mirror of the type 6 body: ability, version, three hash bytes and the single device
            // id byte, 11 bytes counted from the start of the frame.
            case 6:
                querySetting.mAbility = wrap.getInt();
                querySetting.mAccountVersion = wrap.get();
                byte[] bArr = new byte[3];
                wrap.get(bArr, 0, 3);
                querySetting.mAccountHash = bArr;
                byte deviceIdByte = wrap.get();
                querySetting.mCutDeviceId = deviceIdByte;
                AppUtils.logDebug("AbilityProtocol",
                        logging.ErrorLogger.newBuilder("deviceID=").append(HexUtils2.bytesToHex(new byte[]{deviceIdByte})).toString());
                break;
            // Types 4 and 5 pass the header check but have no body format, so they end here with
            // null.
            default:
                AppUtils.logError("AbilityProtocol",
                        logging.ErrorLogger.newBuilder("generateAbilityQuery: Query type is not supported, queryType=")
                        .append(querySetting.mQueryType).toString());
                return null;
        }
        AppUtils.logDebug("AbilityProtocol", "parseAbilityQuery: Success, queryDetailSetting=" + querySetting);
        return querySetting;
    }

    /**
     * Kotlin lazy delegate in its default synchronized mode, after a null check on the
     * initializer.
     */
    public static final Lazy lazy(Function0 initializer) {
        checkParameterNotNull(initializer, "initializer");
        return LazyKt.lazy(initializer);
    }

    /**
     * Reads the first four bytes as a little-endian int; fewer than four bytes throw. Example:
     * {0x01, 0x02, 0x00, 0x00} gives 513, and a last byte of 0x80 or more gives a negative value.
     */
    public static int readIntLittleEndian(byte[] bs) {
        int low = bs[0] & 0xff | (bs[1] & 0xff) << 8 | (bs[2] & 0xff) << 16;
        return (bs[3] & 0xff) << 24 | low;
    }

    /**
     * Returns obj unchanged when present; message is turned into text with String.valueOf only on
     * failure.
     */
    public static Object requireNotNull(Object obj, Object message) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return obj;
    }

    /**
     * Throws IllegalStateException with message when the condition is false.
     */
    public static void checkState(boolean z, String message) {
        if (!z) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Applies updateShadowElevation only when the background is a MaterialShapeDrawable; other
     * backgrounds are left alone.
     */
    public static void setParentAbsoluteElevation(View view) {
        Drawable background = view.getBackground();
        if (background instanceof MaterialShapeDrawable) {
            updateShadowElevation(view, (MaterialShapeDrawable) background);
        }
    }

    /**
     * When elevation overlay is on, copies the summed elevation of the view's ancestors into the
     * drawable, which the overlay tint depends on; the setter is skipped when the value is
     * unchanged.
     */
    public static void updateShadowElevation(View view, MaterialShapeDrawable materialShapeDrawable) {
        if (materialShapeDrawable.isElevationOverlayEnabled()) {
            float parentAbsoluteElevation = ViewUtils.getParentAbsoluteElevation(view);
            MaterialShapeDrawable state = materialShapeDrawable;
            if (state.getParentAbsoluteElevation() != parentAbsoluteElevation) {
                state.setParentAbsoluteElevation(parentAbsoluteElevation);
            }
        }
    }

    /**
     * Composites toAlpha, with its alpha scaled by alphaMod and rounded, over color. Example:
     * toAlpha 0x80FF0000 and alphaMod 0.5 give red at alpha 64 over the base color.
     */
    public static int blendColorAlpha(int color, int toAlpha, float alphaMod) {
        int alpha = Color.alpha(toAlpha);
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(toAlpha, Math.round(alpha * alphaMod)), color);
    }

    /**
     * Checks the signature inside a base64 key for packageName. Decoded layout: one version byte,
     * the signature, a 4-byte prefix, the payload, and the payload length as 4 little-endian bytes
     * at the end. The signed message is rebuilt as version, type byte 8, the UTF-8 text of
     * packageName followed by its SHA1 digest without colons, the prefix, the payload and the
     * length bytes, and must verify with SHA256withECDSA under one of the OK public keys.
     */
    public static boolean verifySignature(String packageName, String key, Context context) {
        byte[] decoded = Base64.decode(key, Base64.DEFAULT);
        byte[] version = new byte[1];
        version[0] = decoded[0];
        byte[] type = {8};
        byte[] lengthBytes = new byte[4];
        System.arraycopy(decoded, decoded.length - 4, lengthBytes, 0, 4);
        // Example: 100 decoded bytes with length 20 give payload bytes 76 to 95, prefix bytes 72
        // to 75 and signature bytes 1 to 71, that is 100 - 20 - 9 = 71 of them.
        int length = readIntLittleEndian(lengthBytes);
        byte[] payload = new byte[length];
        System.arraycopy(decoded, decoded.length - length - 4, payload, 0, length);
        byte[] prefix = new byte[4];
        System.arraycopy(decoded, decoded.length - length - 8, prefix, 0, 4);
        byte[] signatureBytes = new byte[decoded.length - length - 9];
        System.arraycopy(decoded, 1, signatureBytes, 0, decoded.length - length - 9);
        // The SHA1 digest for the package comes from SignatureDigest; colon separators are removed
        // before it is appended to the package name.
        String digest = SignatureDigest.get(context, "SHA1", packageName);
        byte[] bytes = logging.ErrorLogger.concat(packageName, digest.contains(":") ? digest.replaceAll(":", "") : digest)
                .getBytes(StandardCharsets.UTF_8);
        // Message length is 1 version byte, 1 type byte, the name-and-digest text, 4 prefix bytes,
        // the payload and 4 length bytes, which is bytes.length + length + 10.
        byte[] message = new byte[bytes.length + length + 2 + 4 + 4];
        System.arraycopy(version, 0, message, 0, 1);
        System.arraycopy(type, 0, message, 1, 1);
        System.arraycopy(bytes, 0, message, 2, bytes.length);
        System.arraycopy(prefix, 0, message, bytes.length + 2, 4);
        System.arraycopy(payload, 0, message, bytes.length + 6, length);
        // The length is written back little-endian, the byte order readIntLittleEndian read it in,
        // so these four bytes equal the key's last four.
        byte[] lengthLittleEndian = new byte[4];
        lengthLittleEndian[3] = (byte) (length >> 24 & 0xff);
        lengthLittleEndian[2] = (byte) (length >> 16 & 0xff);
        lengthLittleEndian[1] = (byte) (length >> 8 & 0xff);
        lengthLittleEndian[0] = (byte) (length & 0xff);
        System.arraycopy(lengthLittleEndian, 0, message, bytes.length + length + 6, 4);
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            List publicKeys = getPublicKeys();
            ArrayList entries = (ArrayList) publicKeys;
            // Entries whose status is not OK are skipped; the first key that verifies ends the
            // search with true.
            for (int i = 0; i < entries.size(); i++) {
                if ("OK".equals(((PublicKeyEntry) entries.get(i)).status)
                        && verifyWithKey(((PublicKeyEntry) entries.get(i)).key, signature, message, signatureBytes)) {
                    return true;
                }
            }
            return false;
        } catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
            e.printStackTrace();
            AppUtils.logError("AppPlatform.Shield", "Verify signing get an exception is " + e.getMessage());
            return false;
        }
    }

    /**
     * Decodes one base64 X.509 public key, builds an EC key from it and verifies signed over
     * message with the shared Signature, which initVerify resets for each key. A key that cannot
     * be decoded is logged and gives false instead of an exception.
     */
    public static boolean verifyWithKey(String encodedKey, Signature signature, byte[] message, byte[] signed)
            throws InvalidKeyException, SignatureException {
        byte[] keyBytes = Base64.decode(encodedKey, Base64.DEFAULT);
        PublicKey publicKey;
        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            publicKey = KeyFactory.getInstance("EC").generatePublic(spec);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            AppUtils.logError("AppPlatform.Shield", "convertPublicKey get exception - " + e.getMessage());
            publicKey = null;
        }
        if (publicKey == null) {
            return false;
        }
        signature.initVerify(publicKey);
        signature.update(message);
        return signature.verify(signed);
    }

    /**
     * Marks a fixed package as started, state 1, in the OAF manager provider. The current row is
     * read first; if its startState is already 1 nothing is written, otherwise a row with that
     * package and state 1 is inserted, including when the lookup failed or found no row. A null
     * context returns at once.
     */
    public static void setAppAliveState() {
        AppUtils.logDebug("KeepAliveStrategy", "keepAliveStrategy, full OS, Enter setAppAlive() true");
        Context context = AppContext.getContext();
        Uri contentUri = OafManagerProvider.CONTENT_URI;
        AppUtils.logDebug("OafManagerProviderUtils", "try to setState package = com.oplus.metis startState = 1");
        if (context == null) {
            AppUtils.logError("OafManagerProviderUtils", "put: context is null ");
            return;
        }
        AppUtils.logDebug("OafManagerProviderUtils", "startState is legal");
        int oldState = -1;
        boolean packageMissing = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(OafManagerProvider.CONTENT_URI, null, "packageName = ?",
                    new String[]{"com.oplus.metis"}, null);
            // A null or empty cursor counts as no row; oldState stays -1, which leads to the
            // insert.
            if (cursor == null || cursor.getCount() <= 0) {
                AppUtils.logDebug("OafManagerProviderUtils", "getStartstate: cursor is null ");
                packageMissing = true;
            } else {
                // Only the first row is read; a missing startState column leaves oldState at -1.
                cursor.moveToNext();
                int columnIndex = cursor.getColumnIndex("startState");
                if (columnIndex < 0) {
                    AppUtils.logDebug("OafManagerProviderUtils", "getStartstate: index < 0, error ");
                } else {
                    int state = cursor.getInt(columnIndex);
                    AppUtils.logDebug("OafManagerProviderUtils", "getStartstate: " + state);
                    oldState = state;
                }
            }
        } catch (Exception e) {
            AppUtils.logError("OafManagerProviderUtils", "getStartstate exception: " + e);
            packageMissing = true;
        } finally {
            // The cursor is closed on every path, including after a query exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        if (packageMissing) {
            AppUtils.logDebug("OafManagerProviderUtils", "getStartstate: packageName does not exist");
        }
        // Writing is skipped only when the stored state is already 1.
        if (oldState == 1) {
            AppUtils.logDebug("OafManagerProviderUtils", "startState is same as oldState, nothing to do.");
            return;
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("packageName", "com.oplus.metis");
            contentValues.put("startState", Integer.valueOf(1));
            context.getContentResolver().insert(OafManagerProvider.CONTENT_URI, contentValues);
        } catch (Exception e) {
            AppUtils.logError("OafManagerProviderUtils", "put: error !! can not insert !!");
        }
    }

    /**
     * Compares the installed service package's version code with value: 1 if newer, -1 if older, 0
     * if equal. The code is read once and cached in serviceVersionCode; a failed lookup caches 0,
     * so later calls compare against 0 without looking again. Example: version 120 against 100
     * gives 1.
     */
    public static int compareServiceVersion(int value) {
        if (serviceVersionCode < 0) {
            int versionCode;
            try {
                // Any lookup error, such as the package not being installed, is logged and yields
                // 0.
                versionCode = AppContext.getContext().getPackageManager().getPackageInfo("com.oplus.onet", 0).versionCode;
            } catch (Exception e) {
                ErrorLogger.logException("getVersionCodeByPkgName:Exception:", e, "EnvUtils");
                versionCode = 0;
            }
            logging.ErrorLogger.logValue("setServiceVersionCode:versionCode=", versionCode, "EnvUtils");
            serviceVersionCode = versionCode;
        }
        int current = serviceVersionCode;
        if (current > value) {
            return 1;
        }
        if (current < value) {
            return -1;
        }
        return 0;
    }

    /**
     * true sets the OAF state to 1 only when isNeedKeepAlive2 agrees and otherwise leaves the
     * state as it is; false always sets it to 0.
     */
    public static void setKeepAlive2(boolean keepAlive) {
        ErrorLogger.logValue("keepAliveStrategy, full OS, Enter setKeepAlive() ", keepAlive, "KeepAliveStrategy");
        if (keepAlive && isNeedKeepAlive2()) {
            OafStateUtils.setState(AppContext.getContext(), 1);
        }
        if (!keepAlive) {
            OafStateUtils.setState(AppContext.getContext(), 0);
        }
    }

    /**
     * Sets elevation only on a MaterialShapeDrawable background; the view's own elevation is not
     * touched.
     */
    public static void setViewElevation(View view, float elevation) {
        Drawable background = view.getBackground();
        if (background instanceof MaterialShapeDrawable) {
            ((MaterialShapeDrawable) background).setElevation(elevation);
        }
    }

    /**
     * Throws the exception held by a Result.Failure and does nothing for a success value; the
     * catch passes it through rethrow so checked exceptions escape undeclared.
     */
    public static final void throwOnFailure(Object result) {
        try {
            if (result instanceof Result.Failure) {
                throw ((Result.Failure) result).exception;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Throws the Kotlin lateinit error for property str, with this class's frames trimmed from its
     * stack trace.
     */
    public static void throwUninitializedProperty(String str) {
        UninitializedPropertyAccessException exception = new UninitializedPropertyAccessException(logging.ErrorLogger.concat("lateinit property ", str, " has not been initialized"));
        recoverStackTrace(exception, CommonUtils.class.getName());
        throw exception;
    }

    /**
     * Splits text on any of the delimiter characters; StringTokenizer drops empty tokens, so a,,b
     * with a comma delimiter gives [a, b] and empty text gives an empty list.
     */
    public static List tokenize(String text, String delimiters) {
        ArrayList list = new ArrayList<>();
        StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
        while (tokenizer.hasMoreTokens()) {
            list.add(tokenizer.nextToken());
        }
        return list;
    }

    /**
     * Cuts the stack trace of th just below the last frame whose class is className, so it starts
     * at that class's caller. Example: frames [CommonUtils.checkNotNull, App.run, Thread.run]
     * become [App.run, Thread.run]. With no matching frame the index stays -1 and the trace is
     * kept whole. Returns th so the call can be chained.
     */
    public static Throwable recoverStackTrace(Throwable th, String className) {
        StackTraceElement[] stackTrace = th.getStackTrace();
        int length = stackTrace.length;
        int i = -1;
        for (int i2 = 0; i2 < length; i2++) {
            if (className.equals(stackTrace[i2].getClassName())) {
                i = i2;
            }
        }
        th.setStackTrace(Arrays.copyOfRange(stackTrace, i + 1, length));
        return th;
    }

    /**
     * Message for an empty half-open random range; from 5 until 5 gives Random range is empty: [5,
     * 5).
     */
    public static final String rangeIsEmptyMessage(Object obj, Object obj2) {
        checkParameterNotNull(obj, "from");
        checkParameterNotNull(obj2, "until");
        StringBuilder sb = new StringBuilder("Random range is empty: [");
        sb.append(obj);
        sb.append(", ");
        sb.append(obj2);
        sb.append(").");
        return sb.toString();
    }

    /**
     * Resumes continuation with th as a failure and then throws th from here as well, so this call
     * never returns normally; checked throwables pass through rethrow undeclared.
     */
    public static final void resumeWithException(Continuation continuation, Throwable th) {
        try {
            continuation.resumeWith(createFailure(th));
            throw th;
        } catch (Throwable th2) {
            throw rethrow(th2);
        }
    }

    /**
     * XORs two arrays byte by byte over the length of the first; the second must be at least that
     * long or the loop throws ArrayIndexOutOfBoundsException. Example: {0x0F} with {0xFF, 0x00}
     * gives {0xF0}.
     */
    public static byte[] xorBytes(byte[] bArr, byte[] bArr2) {
        byte[] result = new byte[bArr.length];
        for (int i = 0; i < bArr.length; i++) {
            result[i] = (byte) (bArr[i] ^ bArr2[i]);
        }
        return result;
    }

    /**
     * Stores the max elevation together with the card's compat-padding and corner-overlap flags in
     * the card background; only when any of the three changed does it call c(null) and invalidate
     * the background.
     */
    public void setMaxElevation(m.a_2 cardViewDelegate, float maxElevation) {
        m.b_2 background = getCardBackground(cardViewDelegate);
        CardView$a delegate = (CardView$a) cardViewDelegate;
        boolean useCompatPadding = delegate.this$0.getUseCompatPadding();
        boolean cornerOverlap = delegate.a();
        if (maxElevation != background.e || background.f != useCompatPadding || background.g != cornerOverlap) {
            background.e = maxElevation;
            background.f = useCompatPadding;
            background.g = cornerOverlap;
            background.c(null);
            background.invalidateSelf();
        }
        // Padding depends on the max elevation, so it is recomputed even when the background was
        // unchanged.
        updatePadding(cardViewDelegate);
    }

    /**
     * Without compat padding the card content gets no inset; with it, horizontal and vertical
     * insets come from m.c_2 for the max elevation, radius and corner-overlap flag, rounded up to
     * whole pixels and applied to both sides.
     */
    public void updatePadding(m.a_2 cardViewDelegate) {
        CardView$a delegate = (CardView$a) cardViewDelegate;
        if (!delegate.this$0.getUseCompatPadding()) {
            delegate.b(0, 0, 0, 0);
            return;
        }
        float maxElevation = getMaxElevation(cardViewDelegate);
        float radius = getRadius(cardViewDelegate);
        int horizontalPadding = (int) Math.ceil(m.c_2.a(maxElevation, radius, delegate.a()));
        int verticalPadding = (int) Math.ceil(m.c_2.b(maxElevation, radius, delegate.a()));
        delegate.b(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    /**
     * Background object held by the CardView delegate; getMaxElevation and getRadius read their
     * values from it.
     */
    public m.b_2 getCardBackground(m.a_2 cardViewDelegate) {
        return (m.b_2) ((CardView$a) cardViewDelegate).a;
    }

    public float getMaxElevation(m.a_2 cardViewDelegate) {
        return getCardBackground(cardViewDelegate).e;
    }

    public float getRadius(m.a_2 cardViewDelegate) {
        return getCardBackground(cardViewDelegate).a;
    }

    /**
     * Starts the shape path at (f, 0) with a straight line; f2 and f3 are not used.
     */
    public void applyInitialPosition(float f, float f2, float f3, ShapePath k_2) {
        k_2.lineTo(f, 0.0f);
    }

    /**
     * Reads a number with e4.b_2.d, multiplies it by the scale f and boxes it as a Float.
     */
    @Override
    public Object i(JsonReader jsonReader, float f) throws IOException {
        return Float.valueOf(e4.b_2.d(jsonReader) * f);
    }

    /**
     * Gson object constructor for maps: each call returns a new empty LinkedTreeMap, which keeps
     * insertion order.
     */
    @Override
    public Object construct() {
        return new com.google.gson.internal.LinkedTreeMap<>();
    }

    /**
     * Throws any throwable without a throws clause, since the unchecked cast to T is erased at
     * runtime. The RuntimeException return type lets callers write throw rethrow(e) so the
     * compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
