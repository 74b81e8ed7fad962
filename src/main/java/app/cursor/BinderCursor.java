/*
 * Wraps a binder in an initially empty cursor with the given columns and hands it out through
 * getExtras under the key "IBinder".
 */
package app.cursor;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.IBinder;

public final class BinderCursor extends MatrixCursor {
    public static volatile BinderCursor instance = null;

    public static final String[] COLUMNS = {"col"};
    public Bundle extras;

    public BinderCursor(String[] columns, IBinder binder) {
        super(columns);
        this.extras = new Bundle();
        this.extras.putBinder("IBinder", binder);
    }

    @Override
    public final Bundle getExtras() {
        return this.extras;
    }
}
