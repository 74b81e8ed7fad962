package binder;

import android.os.Binder;

/**
 * The binder Prinodor registers for this process under "oplus_prinodor" in Prinodor.binders.
 */
public final class BinderProvider extends Binder {
    private static final BinderProvider INSTANCE = new BinderProvider();

    public static BinderProvider getInstance() {
        return INSTANCE;
    }
}
