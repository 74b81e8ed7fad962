/*
 * Supplier that turns an exception into log text when get() is called. kind picks the prefix: none
 * for TRACK, "insert exception:" for TRACK_NOW, and "startService exception=" for START_SERVICE.
 */
package app.track;

import apkinfo.Supplier;

public final class ExceptionMessage implements Supplier {
    public final int kind;
    public final Exception exception;

    @Override
    public Object get() {
        String ret;
        switch (this.kind) {
            case TRACK:
                // TRACK and unknown kinds call toString directly, so a null exception throws here,
                // while the prefixed forms print "null" through string concatenation.
                ret = this.exception.toString();
                break;
            case TRACK_NOW:
                ret = "insert exception:" + this.exception;
                break;
            case START_SERVICE:
                ret = "startService exception=" + this.exception;
                break;
            default:
                ret = this.exception.toString();
        }
        return ret;
    }

    /**
     * Takes the exception first and the kind second.
     */
    public ExceptionMessage(Exception exception, int kind) {
        this.kind = kind;
        this.exception = exception;
    }

    static final int TRACK = 0;
    static final int TRACK_NOW = 1;
    static final int START_SERVICE = 2;
}
