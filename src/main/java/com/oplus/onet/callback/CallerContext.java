package com.oplus.onet.callback;

/**
 * The settings of a callback that only needs its caller: the calling pid.
 */
public class CallerContext {
    private final int mCallingPid;

    public CallerContext(int callingPid) {
        mCallingPid = callingPid;
    }

    public int getCallingPid() {
        return mCallingPid;
    }

    @Override
    public String toString() {
        return "CallerContext{mCallingPid=" + mCallingPid + '}';
    }
}
