package app.dcs;

import android.content.Context;

/**
 * The context of the statistics (DCS) upload; the first one set at start-up is kept.
 */
public final class DcsContext {
    public Context context;

    public static final class Holder {
        public static final Holder holder = new Holder();
        public static final DcsContext instance = new DcsContext();
    }
}
