/*
 * Supplier of fixed log messages for the tracking code, chosen by an int code. Loggers receive the
 * object, and the text is picked only when get() is called. Each code has one shared public
 * instance, so callers pass constants such as CONFIG_ERROR instead of building messages.
 */
package app.track;

import apkinfo.Supplier;

public final class ErrorMessage implements Supplier {
    public final int code;

    public ErrorMessage(int code) {
        this.code = code;
    }

    @Override
    public Object get() {
        Object ret;
        // The case labels use constants declared lower in the class; this compiles because they
        // are compile-time constants.
        switch (code) {
            case CODE_CONFIG_ERROR:
                ret = "createDefaultConfig PackageManager.NameNotFoundException.";
                break;
            case CODE_APP_ID_EMPTY:
                ret = "appId is empty";
                break;
            case CODE_RESOLVER_FAILED:
                ret = "get resolver failed.";
                break;
            case CODE_CONTEXT_EMPTY:
                ret = "context is empty.";
                break;
            case CODE_LOOPER_NULL:
                ret = "onLooperPrepared, but looper is null";
                break;
            // Code 5 and any code outside 0 to 5 share the default text; for example, new
            // ErrorMessage(9).get() returns the same string as APP_CODE_UNSET.
            case CODE_APP_CODE_UNSET:
            default:
                ret = "AppCode not set. please read the document of OplusTrack SDK.";
        }
        return ret;
    }

    /**
     * Each private code is paired with the public instance that wraps it, so a new message needs a
     * code, a case in get(), and an instance.
     */
    private static final int CODE_CONFIG_ERROR = 0;
    public static final ErrorMessage CONFIG_ERROR = new ErrorMessage(CODE_CONFIG_ERROR);
    private static final int CODE_APP_ID_EMPTY = 1;
    public static final ErrorMessage APP_ID_EMPTY = new ErrorMessage(CODE_APP_ID_EMPTY);
    private static final int CODE_RESOLVER_FAILED = 2;
    public static final ErrorMessage RESOLVER_FAILED = new ErrorMessage(CODE_RESOLVER_FAILED);
    private static final int CODE_CONTEXT_EMPTY = 3;
    public static final ErrorMessage CONTEXT_EMPTY = new ErrorMessage(CODE_CONTEXT_EMPTY);
    private static final int CODE_LOOPER_NULL = 4;
    public static final ErrorMessage LOOPER_NULL = new ErrorMessage(CODE_LOOPER_NULL);
    private static final int CODE_APP_CODE_UNSET = 5;
    public static final ErrorMessage APP_CODE_UNSET = new ErrorMessage(CODE_APP_CODE_UNSET);

}
