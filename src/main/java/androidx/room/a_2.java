/*
 * Carries database settings in eleven final fields set once by the constructor, and derives a
 * boolean from two version numbers using the two trailing flags.
 */
package androidx.room;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Executor;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class a_2 {
    public final SupportSQLiteOpenHelper.Factory a;
    public final Context b;
    public final String c;
    public final RoomDatabase.MigrationContainer d;
    public final List<RoomDatabase.Callback> e;
    public final boolean f;
    public final RoomDatabase.JournalMode g;
    public final Executor h;
    public final Executor i;
    public final boolean j;
    public final boolean k;

    /**
     * Parameters land in fields in a different order from the declaration: the factory goes to a,
     * the context to b, and the two trailing flags become j and k, which a(int, int) reads.
     */
    public a_2(Context context, String name, SupportSQLiteOpenHelper.Factory openHelperFactory, RoomDatabase.MigrationContainer migrationContainer, List<RoomDatabase.Callback> migrations, boolean multiInstanceInvalidation, RoomDatabase.JournalMode journalMode, Executor queryExecutor, Executor transactionExecutor, boolean allowMigrationOnDowngrade, boolean requireMigration) {
        this.a = openHelperFactory;
        this.b = context;
        this.c = name;
        this.d = migrationContainer;
        this.e = migrations;
        this.f = multiInstanceInvalidation;
        this.g = journalMode;
        this.h = queryExecutor;
        this.i = transactionExecutor;
        this.j = allowMigrationOnDowngrade;
        this.k = requireMigration;
    }

    // false when the first version is above the second and j is set, otherwise k
    public final boolean a(int version, int currentVersion) {
        // Example: a(5, 3) with j true returns false; a(3, 5), or a(5, 3) with j false, returns
        // whatever k holds.
        boolean migrated = version > currentVersion;
        if (migrated && this.j) {
            return false;
        }
        return this.k;
    }
}
