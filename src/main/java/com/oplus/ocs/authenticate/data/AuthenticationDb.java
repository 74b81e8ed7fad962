/*
 * Gives one process-wide Room database for authentication records, built lazily under
 * double-checked locking, and hands out its DAO.
 */
package com.oplus.ocs.authenticate.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AuthenticationDb extends RoomDatabase {
    private static volatile AuthenticationDb instance;

    public static AuthenticationDb getDatabase(Context context) {
        if (instance == null) {
            synchronized (AuthenticationDb.class) {
                if (instance == null) {
                    // The application context is kept, so the static field does not hold a
                    // shorter-lived context alive.
                    RoomDatabase.Builder<AuthenticationDb> builder = Room.databaseBuilder(context.getApplicationContext(), AuthenticationDb.class, "authentication.db");
                    // Queries may run on the main thread, so callers can read records
                    // synchronously.
                    builder.allowMainThreadQueries();
                    // No migration is required: an unknown version, up or down, recreates the tables.
                    builder.fallbackToDestructiveMigration();
                    instance = builder.build();
                }
            }
        }
        return instance;
    }

    public abstract AuthenticationDao getDao();
}
