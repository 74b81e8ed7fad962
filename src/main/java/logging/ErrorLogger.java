package logging;

import app.debug.AppUtils;

/**
 * The "text + value + log" helpers: each builds one message from a prefix and a value and logs it
 * under the tag, or builds the text of a toString.
 */
public final class ErrorLogger {
    /** Debug log of prefix + value. */
    public static void logValue(String prefix, Object value, String tag) {
        AppUtils.logDebug(tag, prefix + value);
    }

    /** Info log of prefix + value. */
    public static void logInfo(String prefix, Object value, String tag) {
        AppUtils.logInfo(tag, prefix + value);
    }

    /** Warning log of prefix + value. */
    public static void logWarn(String prefix, Object value, String tag) {
        AppUtils.logWarn(tag, prefix + value);
    }

    /** Debug log of prefix + value, where the prefix is a builder already started. */
    public static void appendAndLog(Object value, StringBuilder prefix, String tag) {
        prefix.append(value);
        AppUtils.logDebug(tag, prefix.toString());
    }

    /** Error log of prefix + exception. */
    public static void logException(Throwable e, StringBuilder prefix, String tag) {
        prefix.append(e);
        AppUtils.logError(tag, prefix.toString());
    }

    /** Error log of prefix + exception. */
    public static void logException(String prefix, Throwable e, String tag) {
        AppUtils.logError(tag, prefix + e);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String text, Object value, String text2) {
        return new StringBuilder(text).append(value).append(text2);
    }

    public static StringBuilder newBuilder(String text, int value, String text2, int value2, String text3) {
        return new StringBuilder(text).append(value).append(text2).append(value2).append(text3);
    }

    public static String concat(String text, String text2) {
        return text + text2;
    }

    public static String concat(String text, String text2, String text3) {
        return text + text2 + text3;
    }

    /** Appends value, the closing mark and the next field's label: a field of a toString. */
    public static void appendField(StringBuilder builder, String value, char mark, String next) {
        builder.append(value).append(mark).append(next);
    }

    /** Appends the last value and the closing mark, and returns the text. */
    public static String appendIntEnd(StringBuilder builder, int value, char end) {
        return builder.append(value).append(end).toString();
    }
}
