/*
 * Stores and fetches authentication entities in table a_e through Room. insertAuthentication binds
 * each field of an entity into a prepared INSERT and runs it inside a transaction.
 * queryAuthentication binds uid and capability name into a SELECT and maps the first row's columns
 * back into an entity, setting mId after construction.
 */
package com.oplus.ocs.authenticate.data;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * The DAO over table a_e, in the shape Room generates: rows go in through an insertion adapter
 * inside a transaction, lookups by (uid, capability_name) read the first matching row.
 */
public final class AuthenticationDao_Impl implements AuthenticationDao {
  /**
   * The Room database that every query and transaction here runs on.
   */
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<AuthenticationEntity> __insertionAdapterOfAuthenticationEntity;

  public AuthenticationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Room's insertion adapter compiles createQuery once and calls bind for each entity it
    // inserts.
    this.__insertionAdapterOfAuthenticationEntity = new EntityInsertionAdapter<AuthenticationEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns the unset id 0 into NULL, so AUTOINCREMENT assigns the row id.
        return "INSERT OR ABORT INTO `a_e` (`mId`,`auth_code`,`is_enable`,`uid`,`capability_name`,`expiration`,`permission`,`last_update_time`,`cache_time`,`pid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuthenticationEntity value) {
        // nullif replaces only the value 0, so any other mId is inserted as given and an entity
        // that already carries an id keeps it.
        stmt.bindLong(1, value.mId);
        if (value.authCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.authCode);
        }
        // The boolean is stored as 1 or 0; queryAuthentication reads any non-zero value back as
        // true.
        stmt.bindLong(3, value.isEnable ? 1 : 0);
        stmt.bindLong(4, value.uid);
        if (value.capabilityName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.capabilityName);
        }
        stmt.bindLong(6, value.expiration);
        if (value.permission == null) {
          stmt.bindNull(7);
        } else {
          // permission is stored as a blob; a null array goes in as NULL.
          stmt.bindBlob(7, value.permission);
        }
        stmt.bindLong(8, value.lastUpdateTime);
        stmt.bindLong(9, value.cacheTime);
        stmt.bindLong(10, value.pid);
      }
    };
  }

  @Override
  public void insertAuthentication(AuthenticationEntity authenticationEntity) {
    // Room's guard, which throws if this blocking call runs while a suspending transaction is
    // open.
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
    // the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAuthenticationEntity.insert(authenticationEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns null when no row matches.
   */
  @Override
  public AuthenticationEntity queryAuthentication(int uid, String capabilityName) {
    // acquire takes the placeholder count, 2, and returns a pooled statement that release hands
    // back at the end.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `a_e` WHERE `uid` = ? AND `capability_name` = ?", 2);
    _statement.bindLong(1, uid);
    if (capabilityName == null) {
      // In SQL a comparison with = NULL is never true, so a null capabilityName matches no row and
      // the method returns null.
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, capabilityName);
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory; null means no cancellation signal is
    // passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      if (!_cursor.moveToFirst()) {
        return null;
      }
      // Only the first matching row is mapped, even when several rows share uid and
      // capability_name. Columns are looked up by name, so a missing column throws.
      final AuthenticationEntity _result = new AuthenticationEntity(
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "auth_code")),
          _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "is_enable")) != 0,
          _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "uid")),
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "capability_name")),
          _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "expiration")),
          _cursor.getBlob(CursorUtil.getColumnIndexOrThrow(_cursor, "permission")),
          _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_time")),
          _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "cache_time")),
          _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "pid")));
      // mId is not a constructor parameter, so it is set after the entity is built.
      _result.mId = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "mId"));
      return _result;
    } finally {
      // The cursor is closed and the statement released in finally, so this happens on the null
      // return and on any read failure too.
      _cursor.close();
      _statement.release();
    }
  }
}
