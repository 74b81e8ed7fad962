package androidx.room;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Executor;

import sqlite.OpenHelper;

public final class a_2 {
    public final OpenHelper.Factory a;
    public final Context b;
    public final String c;
    public final f_2.d_2 d;
    public final List<f_2.b_2> e;
    public final boolean f;
    public final f_2.c_2 g;
    public final Executor h;
    public final Executor i;
    public final boolean j;
    public final boolean k;

    /**
     * Field a holds the open helper factory and b the context, not in parameter order.
     */
    public a_2(Context context, String name, OpenHelper.Factory openHelperFactory, f_2.d_2 migrationContainer, List<f_2.b_2> migrations, boolean multiInstanceInvalidation, f_2.c_2 journalMode, Executor queryExecutor, Executor transactionExecutor, boolean allowMigrationOnDowngrade, boolean requireMigration) {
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

    // false when the first version is above the second and k is set, otherwise j
    public final boolean a(int version, int currentVersion) {
        boolean migrated = version > currentVersion;
        if (migrated && this.k) {
            return false;
        }
        return this.j;
    }
}
