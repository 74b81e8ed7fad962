package util;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import apkinfo.Supplier;
import app.ability2.RusConstants;
import app.debug.AppUtils;

/**
 * Byte, JSON and intent helpers, the statistics and account SDK loggers, and the local DBR identity
 * (this device's onet id, Bluetooth name and OAF id, in hex where they are ids).
 */
public final class ByteArrayUtils {
    /** Verbose tracking logs. */
    public static boolean debug = false;
    /** Version-name logs of the package lookups. */
    public static boolean VERSION_DEBUG = false;
    /** Logs of the statistics SDK; turned off once its trackers are set up. */
    public static boolean logEnabled = true;

    public static String localOnetId;
    public static String localName;
    public static String localOafId;

    /** This device's onet id. */
    public String getOnetId() {
        return localOnetId;
    }

    /** An app id is valid from 1 up to RusConstants.appIdRange. */
    public static boolean isValidAppId(int appId) {
        return appId > 0 && appId <= RusConstants.appIdRange;
    }

    /** Bytes from index from to index to, both included: subArray(b, 26, 26) is one byte. */
    public static byte[] subArray(byte[] src, int from, int to) {
        byte[] out = new byte[to - from + 1];
        System.arraycopy(src, from, out, 0, out.length);
        return out;
    }

    /** Big-endian value of up to four bytes. */
    public static int toInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /** Throws JsonSyntaxException for text that is not JSON. */
    public static JsonElement parseJson(String json) {
        return JsonParser.parseString(json);
    }

    /** Null for a null intent, a missing extra or extras that cannot be read. */
    public static String getStringExtra(Intent intent, String name) {
        if (intent == null) {
            return null;
        }
        try {
            return intent.getStringExtra(name);
        } catch (Exception e) {
            AppUtils.logDebug("IntentUtil", e.toString());
            return null;
        }
    }

    public static void log(String tag, String msg) {
        AppUtils.logDebug(tag, msg);
    }

    public static void log(String tag, Supplier msg) {
        if (logEnabled) {
            AppUtils.logDebug(tag, String.valueOf(msg.get()));
        }
    }

    public static void logInfo(String msg) {
        AppUtils.logInfo("NDSF", msg);
    }

    public static void logWarn(String tag, Supplier msg) {
        if (logEnabled) {
            AppUtils.logWarn(tag, String.valueOf(msg.get()));
        }
    }

    public static void logError(String tag, Supplier msg) {
        if (logEnabled) {
            AppUtils.logError(tag, String.valueOf(msg.get()));
        }
    }

    public static void logError(String msg) {
        AppUtils.logError("NDSF", msg);
    }

    /** The D65 white point in CIE XYZ (Y = 100), for the colour appearance model of ViewingConditions. */
    public static final float[] WHITE_POINT_D65 = {95.047f, 100.0f, 108.883f};

    /** CIE XYZ to the CAM16 cone responses. */
    public static final float[][] XYZ_TO_CAM16RGB = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}};

    /** The luminance Y (0..100) of mid gray, L* = 50. */
    public static float yFromMidGray() {
        double fy = (50.0 + 16.0) / 116.0;
        return (float) (100.0 * fy * fy * fy);
    }
}
