package binding;

import androidx.sqlite.db.SupportSQLiteProgram;

/**
 * A value that binds its arguments to a compiled statement and names the session it belongs to.
 */
public interface Bindable {
    void bindTo(SupportSQLiteProgram binder);

    String getSessionId();
}
