/*
 * Reads and writes the buddies table through a Room database: each writer runs in its own
 * transaction, and statements used again and again are compiled once and lent out through acquire
 * and release. upsert and insertAll share one INSERT OR REPLACE adapter that binds all fourteen
 * columns by position; softDelete stamps deletedAt, syncState and updatedAt on one row of one
 * user, while deleteAllForUser removes that user's rows outright. replaceAll wraps the interface's
 * default body in a transaction, and getAllForUser maps every row of a user, soft-deleted ones
 * included, back to BuddyEntity.
 */
package com.welvavo.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data-access implementation for the buddies table. All methods are blocking and run on the
 * caller's thread through the given database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BuddyDao_Impl implements BuddyDao {
  // Every statement and query below runs against this database.
  private final RoomDatabase __db;

  // Built once here and reused by both insertAll and upsert.
  private final EntityInsertionAdapter<BuddyEntity> __insertionAdapterOfBuddyEntity;

  // A SharedSQLiteStatement is compiled on first acquire and reused; each acquire is paired with a
  // release in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForUser;

  private final SharedSQLiteStatement __preparedStmtOfSoftDelete;

  public BuddyDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBuddyEntity = new EntityInsertionAdapter<BuddyEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // When the row clashes with the primary key or a unique constraint, SQLite deletes the old
        // row and inserts this one, so an upsert rewrites every column, not just the changed ones.
        return "INSERT OR REPLACE INTO `buddies` (`id`,`userId`,`name`,`address`,`email`,`phone`,`createdAt`,`updatedAt`,`deletedAt`,`syncState`,`syncVersion`,`rejectionCount`,`lastRejectedAt`,`lastServerVersionSeen`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholders are filled by position in the INSERT's column order; moving a column there
      // means renumbering here.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BuddyEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getUserId());
        statement.bindString(3, entity.getName());
        // Nullable columns get an explicit NULL, since bindString does not take null.
        if (entity.getAddress() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAddress());
        }
        if (entity.getEmail() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getEmail());
        }
        if (entity.getPhone() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPhone());
        }
        statement.bindString(7, entity.getCreatedAt());
        statement.bindString(8, entity.getUpdatedAt());
        if (entity.getDeletedAt() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDeletedAt());
        }
        statement.bindString(10, entity.getSyncState());
        statement.bindLong(11, entity.getSyncVersion());
        statement.bindLong(12, entity.getRejectionCount());
        if (entity.getLastRejectedAt() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getLastRejectedAt());
        }
        if (entity.getLastServerVersionSeen() == null) {
          statement.bindNull(14);
        } else {
          // lastServerVersionSeen is a boxed Long, so null and 0 stay distinct in the column.
          statement.bindLong(14, entity.getLastServerVersionSeen());
        }
      }
    };
    // Removes rows outright, soft-deleted or not, for the given user only.
    this.__preparedStmtOfDeleteAllForUser = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM buddies WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSoftDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE buddies SET deletedAt = ?, syncState = ?, updatedAt = ? WHERE id = ? AND userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(@NonNull final List<BuddyEntity> entities) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so a failure partway rolls back the rows already
      // written.
      __insertionAdapterOfBuddyEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(@NonNull final BuddyEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBuddyEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceAll(@NonNull final String userId, @NonNull final List<BuddyEntity> entities) {
    __db.beginTransaction();
    try {
      // DefaultImpls holds the interface's default body; inside this transaction all its writes
      // commit or roll back together, and transactions it opens on this instance nest inside this
      // one.
      BuddyDao.DefaultImpls.replaceAll(BuddyDao_Impl.this, userId, entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllForUser(@NonNull final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForUser.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, userId);
    try {
      __db.beginTransaction();
      try {
        // The affected-row count is discarded, so a user with no rows passes silently.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllForUser.release(_stmt);
    }
  }

  @Override
  public void softDelete(@NonNull final String id, @NonNull final String userId, @NonNull final String deletedAt, @NonNull final String updatedAt, @NonNull final String syncState) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSoftDelete.acquire();
    int _argIndex = 1;
    // Binding follows the SQL placeholders, not the parameter list: syncState, the fifth
    // parameter, goes to 2 and updatedAt, the fourth, to 3.
    _stmt.bindString(_argIndex, deletedAt);
    _argIndex = 2;
    _stmt.bindString(_argIndex, syncState);
    _argIndex = 3;
    _stmt.bindString(_argIndex, updatedAt);
    _argIndex = 4;
    _stmt.bindString(_argIndex, id);
    _argIndex = 5;
    _stmt.bindString(_argIndex, userId);
    try {
      __db.beginTransaction();
      try {
        // Only a row matching both id and userId changes; a wrong pair updates nothing and raises
        // no error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfSoftDelete.release(_stmt);
    }
  }

  @Override
  @NonNull
  public List<BuddyEntity> getAllForUser(@NonNull final String userId) {
    // No deletedAt filter and no ORDER BY, so soft-deleted buddies come back too, in whatever
    // order SQLite returns.
    final String _sql = "SELECT * FROM buddies WHERE userId = ?";
    // A pooled query with one argument slot; the finally releases it after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is looked up by name once, and a missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncVersion");
      final int _cursorIndexOfRejectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectionCount");
      final int _cursorIndexOfLastRejectedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRejectedAt");
      final int _cursorIndexOfLastServerVersionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerVersionSeen");
      // An empty result gives an empty list, never null.
      final List<BuddyEntity> _result = new ArrayList<BuddyEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BuddyEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        final String _tmpPhone;
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _tmpPhone = null;
        } else {
          _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        }
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpDeletedAt;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmpDeletedAt = null;
        } else {
          _tmpDeletedAt = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        final String _tmpSyncState;
        _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
        final long _tmpSyncVersion;
        _tmpSyncVersion = _cursor.getLong(_cursorIndexOfSyncVersion);
        final int _tmpRejectionCount;
        _tmpRejectionCount = _cursor.getInt(_cursorIndexOfRejectionCount);
        final String _tmpLastRejectedAt;
        if (_cursor.isNull(_cursorIndexOfLastRejectedAt)) {
          _tmpLastRejectedAt = null;
        } else {
          _tmpLastRejectedAt = _cursor.getString(_cursorIndexOfLastRejectedAt);
        }
        final Long _tmpLastServerVersionSeen;
        // Without this check getLong would read NULL as 0, and a never-seen server version would
        // look like version 0.
        if (_cursor.isNull(_cursorIndexOfLastServerVersionSeen)) {
          _tmpLastServerVersionSeen = null;
        } else {
          _tmpLastServerVersionSeen = _cursor.getLong(_cursorIndexOfLastServerVersionSeen);
        }
        // Arguments go in column order; a new BuddyEntity field needs its column here, in the
        // cursor lookups and in the INSERT.
        _item = new BuddyEntity(_tmpId,_tmpUserId,_tmpName,_tmpAddress,_tmpEmail,_tmpPhone,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncState,_tmpSyncVersion,_tmpRejectionCount,_tmpLastRejectedAt,_tmpLastServerVersionSeen);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, since every column maps straight to String, long, int or
    // Long.
    return Collections.emptyList();
  }
}
