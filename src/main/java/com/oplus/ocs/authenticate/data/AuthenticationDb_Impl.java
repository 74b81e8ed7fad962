/*
 * Implements the database's open helper, schema check, change tracking, wipe and DAO access for
 * one table, a_e, at schema version 2. createOpenHelper wraps a RoomOpenHelper delegate that
 * creates the table and its (uid, capability_name) index, runs registered callbacks on open, and
 * compares the on-disk table with the expected shape when the file is opened. getDao lazily builds
 * one DAO bound to this database.
 */
package com.oplus.ocs.authenticate.data;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class AuthenticationDb_Impl extends AuthenticationDb {
  /**
   * Created on the first getDao call; volatile so the unlocked null check sees a fully built
   * instance.
   */
  private volatile AuthenticationDao dao;

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The hash strings after the delegate are compared with the identity stored in
    // room_master_table to detect a schema change.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        final SupportSQLiteDatabase _db = db;
        // Columns match AuthenticationEntity fields; mId autoincrements so each insert gets a
        // fresh key, and the boolean isEnable is stored as INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `a_e` (`mId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `auth_code` TEXT, `is_enable` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `capability_name` TEXT, `expiration` INTEGER NOT NULL, `permission` BLOB, `last_update_time` INTEGER NOT NULL, `cache_time` INTEGER NOT NULL, `pid` INTEGER NOT NULL)");
        // The index is not unique, so several rows may share one (uid, capability_name) pair, the
        // same pair queryAuthentication takes.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_a_e_uid_capability_name` ON `a_e` (`uid`, `capability_name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This row stores the schema identity; it must equal the hash given to RoomOpenHelper, or
        // the next open treats the file as another schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '416614c8ff65c56f77656f11dccc8a39')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        final SupportSQLiteDatabase _db = db;
        // Only a_e is dropped; the loop merely checks that the registered callbacks are non-null
        // and calls nothing on them.
        _db.execSQL("DROP TABLE IF EXISTS `a_e`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // registered callbacks must not be null
            Objects.requireNonNull(mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The handle is stored and change tracking set up before user callbacks run, so those
        // callbacks see a ready database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes full-text-search sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Builds the expected table shape: each Column gives the type, the not-null flag and the
        // primary-key position, which is 1 only for mId.
        final HashMap<String, TableInfo.Column> _columnsAEntity = new HashMap<String, TableInfo.Column>(10);
        _columnsAEntity.put("mId", new TableInfo.Column("mId", "INTEGER", true, 1, null, 1));
        _columnsAEntity.put("auth_code", new TableInfo.Column("auth_code", "TEXT", false, 0, null, 1));
        _columnsAEntity.put("is_enable", new TableInfo.Column("is_enable", "INTEGER", true, 0, null, 1));
        _columnsAEntity.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, 1));
        _columnsAEntity.put("capability_name", new TableInfo.Column("capability_name", "TEXT", false, 0, null, 1));
        _columnsAEntity.put("expiration", new TableInfo.Column("expiration", "INTEGER", true, 0, null, 1));
        _columnsAEntity.put("permission", new TableInfo.Column("permission", "BLOB", false, 0, null, 1));
        _columnsAEntity.put("last_update_time", new TableInfo.Column("last_update_time", "INTEGER", true, 0, null, 1));
        _columnsAEntity.put("cache_time", new TableInfo.Column("cache_time", "INTEGER", true, 0, null, 1));
        _columnsAEntity.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAEntity = new HashSet<TableInfo.Index>(1);
        _indicesAEntity.add(new TableInfo.Index("index_a_e_uid_capability_name", false, Arrays.asList("uid", "capability_name")));
        final TableInfo _infoAEntity = new TableInfo("a_e", _columnsAEntity, _foreignKeysAEntity, _indicesAEntity);
        final TableInfo _existingAEntity = TableInfo.read(db, "a_e");
        // Any difference in columns, indexes or foreign keys fails validation, with both shapes in
        // the message, and opening the database then fails.
        if (! _infoAEntity.equals(_existingAEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "a_e(com.oplus.ocs.authenticate.data.AuthenticationEntity).\n"
                  + " Expected:\n" + _infoAEntity + "\n"
                  + " Found:\n" + _existingAEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "416614c8ff65c56f77656f11dccc8a39", "1dbd2c5804c50fe4393f0e1e1b93ec87");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // Without a context the helper configuration cannot be built, so this fails early.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _helperConfig = SupportSQLiteOpenHelper.Configuration.builder(_context)
        .name(_name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_helperConfig);
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only a_e is watched for changes; there are no shadow or view tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "a_e");
  }

  @Override
  public final void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `a_e`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint moves changes into the main file and
      // VACUUM then shrinks it; VACUUM runs only outside a transaction because SQLite rejects it
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public final AuthenticationDao getDao() {
    // The fast path skips locking once the DAO exists; the second check inside the lock stops two
    // threads from both creating one.
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        if(dao == null) {
          dao = new AuthenticationDao_Impl(this);
        }
        return dao;
      }
    }
  }
}
