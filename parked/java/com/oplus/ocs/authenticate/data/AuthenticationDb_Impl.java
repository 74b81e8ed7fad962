package com.oplus.ocs.authenticate.data;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class AuthenticationDb_Impl extends AuthenticationDb {
  private volatile AuthenticationDao dao;

  @Override
  public final x0.b_2 createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version is 2. The first hash passed at the end must equal the identity_hash written
    // into room_master_table, or opening the database fails.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(x0.a_2 db) {
        final y0.a_2 _db = (y0.a_2) db;
        // Primitive entity fields map to NOT NULL columns. The String and byte[] fields map to
        // nullable TEXT/BLOB columns. onValidateSchema must list the same columns, so edit both
        // together.
        _db.c("CREATE TABLE IF NOT EXISTS `a_e` (`mId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `auth_code` TEXT, `is_enable` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `capability_name` TEXT, `expiration` INTEGER NOT NULL, `permission` BLOB, `last_update_time` INTEGER NOT NULL, `cache_time` INTEGER NOT NULL, `pid` INTEGER NOT NULL)");
        // Composite, non-unique index in the order uid, capability_name. Duplicate pairs are
        // allowed.
        _db.c("CREATE INDEX IF NOT EXISTS `index_a_e_uid_capability_name` ON `a_e` (`uid`, `capability_name`)");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with OR REPLACE keeps exactly one row holding the current identity hash.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '416614c8ff65c56f77656f11dccc8a39')");
      }

      @Override
      public void dropAllTables(x0.a_2 db) {
        final y0.a_2 _db = (y0.a_2) db;
        // Only a_e is dropped; room_master_table is left in place.
        _db.c("DROP TABLE IF EXISTS `a_e`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // registered callbacks must not be null
            Objects.requireNonNull(mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onCreate(x0.a_2 db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onOpen(x0.a_2 db) {
        // The database reference and the invalidation tracker are set up before callbacks run, so
        // callbacks receive a usable handle.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(db);
          }
        }
      }

      @Override
      public void onPreMigrate(x0.a_2 db) {
        w0.b_2.a(db);
      }

      @Override
      public void onPostMigrate(x0.a_2 db) {
      }

      // The expected column set, primary key and index are compared with what the file actually
      // holds. Any difference returns invalid, with the expected and found descriptions.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(x0.a_2 db) {
        final HashMap<String, w0.c_2.a_2> _columnsAEntity = new HashMap<String, w0.c_2.a_2>(10);
        // mId is the only primary-key column, at position 1. All the others use 0.
        _columnsAEntity.put("mId", new w0.c_2.a_2("mId", "INTEGER", true, 1, null, 1));
        _columnsAEntity.put("auth_code", new w0.c_2.a_2("auth_code", "TEXT", false, 0, null, 1));
        _columnsAEntity.put("is_enable", new w0.c_2.a_2("is_enable", "INTEGER", true, 0, null, 1));
        _columnsAEntity.put("uid", new w0.c_2.a_2("uid", "INTEGER", true, 0, null, 1));
        _columnsAEntity.put("capability_name", new w0.c_2.a_2("capability_name", "TEXT", false, 0, null, 1));
        _columnsAEntity.put("expiration", new w0.c_2.a_2("expiration", "INTEGER", true, 0, null, 1));
        _columnsAEntity.put("permission", new w0.c_2.a_2("permission", "BLOB", false, 0, null, 1));
        _columnsAEntity.put("last_update_time", new w0.c_2.a_2("last_update_time", "INTEGER", true, 0, null, 1));
        _columnsAEntity.put("cache_time", new w0.c_2.a_2("cache_time", "INTEGER", true, 0, null, 1));
        _columnsAEntity.put("pid", new w0.c_2.a_2("pid", "INTEGER", true, 0, null, 1));
        final HashSet<w0.c_2.b_2> _foreignKeysAEntity = new HashSet<w0.c_2.b_2>(0);
        final HashSet<w0.c_2.d_2> _indicesAEntity = new HashSet<w0.c_2.d_2>(1);
        // Column order in this list must match the CREATE INDEX order for the comparison to
        // succeed.
        _indicesAEntity.add(new w0.c_2.d_2("index_a_e_uid_capability_name", false, Arrays.asList("uid", "capability_name")));
        final w0.c_2 _infoAEntity = new w0.c_2("a_e", _columnsAEntity, _foreignKeysAEntity, _indicesAEntity);
        final w0.c_2 _existingAEntity = w0.c_2.a(db, "a_e");
        if (! _infoAEntity.equals(_existingAEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "a_e(com.oplus.ocs.authenticate.data.AuthenticationEntity).\n"
                  + " Expected:\n" + _infoAEntity + "\n"
                  + " Found:\n" + _existingAEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "416614c8ff65c56f77656f11dccc8a39", "1dbd2c5804c50fe4393f0e1e1b93ec87");
    final Context _context = configuration.b;
    final String _name = configuration.c;
    // Without a context no helper can be built, so this fails at once.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final x0.b_2.b_3 _helperConfig = new x0.b_2.b_3(_context, _name, _openCallback, false);
    return configuration.a.a(_helperConfig);
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Change notifications are tracked for a_e only.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "a_e");
  }

  @Override
  public final void clearAllTables() {
    // This throws if called on the main thread.
    super.assertNotMainThread();
    final y0.a_2 _db = (y0.a_2) super.getOpenHelper().n();
    try {
      // The delete runs inside a transaction. The finally block ends it even when the delete
      // throws, then checkpoints the WAL so freed pages can be reclaimed.
      super.beginTransaction();
      _db.c("DELETE FROM `a_e`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.g("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.f()) {
        _db.c("VACUUM");
      }
    }
  }

  @Override
  public final AuthenticationDao getDao() {
    // Lazily creates one DAO per database, using the same double-checked pattern as the database
    // singleton.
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
