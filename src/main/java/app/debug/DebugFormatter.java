/*
 * Produces strings for logging: maskString hides the leading half of a value, the format methods
 * gate output on isLoggable's fixed threshold and return a placeholder when it fails, and the dump
 * methods pass each map entry to a consumer object that holds a shared StringBuilder.
 */
package app.debug;

import android.text.TextUtils;
import android.util.Log;

import com.oplus.onet.dbr.DbrLogConsumer;
import com.oplus.onet.dbs.ONetTopic;

import app.codec.HexUtils2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.datachannel.DataChannelInfo;

import topology2.DumpConsumer;

public final class DebugFormatter {

    /**
     * Fixed threshold, independent of any logger setting: Android's INFO (4) and higher pass,
     * DEBUG (3) and VERBOSE do not.
     */
    public static boolean isLoggable(int priority) {
        return priority >= 4;
    }

    /**
     * Masks every element and follows each with a comma, the last included: ["abcd"] gives
     * "List:[**cd,]"; a null list gives "".
     */
    public static String formatList(List<String> list) {
        if (list == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("List:[");
        for (String elem : list) {
            builder.append(maskString(elem));
            builder.append(",");
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Log.DEBUG is 3, below isLoggable's threshold, so this returns the placeholder.
     */
    public static String formatLong(long value) {
        return isLoggable(Log.DEBUG) ? maskString(String.valueOf(value)) : "DEBUG NOT PRINT.";
    }

    public static String formatString(String value) {
        return isLoggable(Log.INFO) ? maskString(value) : "DEBUG NOT PRINT.";
    }

    public static String formatBytes(byte[] bytes) {
        return isLoggable(Log.INFO) ? maskString(HexUtils2.bytesToHex(bytes)) : "DEBUG NOT PRINT.";
    }

    /**
     * Hides the leading ceil(length/2) characters. Up to eight characters each hidden one becomes
     * '*', so "abcde" gives "***de"; longer strings show the hidden count instead, so "0123456789"
     * gives "*(5)56789". Null, empty and single-character strings return unchanged.
     */
    public static String maskString(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        int length = str.length();
        if (length == 1) {
            return str;
        }
        if (length <= 8) {
            StringBuilder builder = new StringBuilder();
            int index = length / 2;
            index = length - index;
            for (int i = 0; i < length; i++) {
                if (i < index) {
                    builder.append("*");
                } else {
                    builder.append(str.charAt(i));
                }
            }
            return builder.toString();
        }
        int index = length / 2;
        index = length - index;

        StringBuilder builder = new StringBuilder("*(" + index + ")");
        for (int i = index; i < length; i++) {
            builder.append(str.charAt(i));
        }
        return builder.toString();
    }

    /**
     * A null or empty map gives ""; otherwise forEach hands each entry to a DbrLogConsumer holding
     * the builder.
     */
    public static String dumpTopicMap(ConcurrentHashMap<String, HashSet<ONetTopic>> topicMap) {
        if ((topicMap != null) && ( topicMap.size() > 0)) {
            StringBuilder builder = new StringBuilder();
            topicMap.forEach(new DbrLogConsumer(builder, 3));
            return builder.toString();
        }
        return "";
    }


    public static String dumpTopics(HashMap<String, HashSet<ONetTopic>> map) {
        if ( map.size() <= 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        map.forEach(new DbrLogConsumer(builder, 4));
        return builder.toString();
    }

    /**
     * Same pattern with DumpConsumer; null or empty gives "".
     */
    public static String dumpSubscriberMap(ConcurrentHashMap<String, CopyOnWriteArrayList<DataChannelInfo>> subscriberMap) {
        if ((subscriberMap != null) && ( subscriberMap.size() > 0)) {
            StringBuilder builder = new StringBuilder();
            subscriberMap.forEach(new DumpConsumer(builder, 2));
            return builder.toString();
        }
        return "";
    }

}
