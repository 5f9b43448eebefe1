/*
 * Stores dive sites per user along with their sync and sharing flags. One INSERT OR REPLACE
 * adapter serves insertAll and upsert. Two reusable compiled statements delete all of a user's
 * sites or stamp one site as deleted. getAllForUser maps every row back into SyncedDiveSiteEntity,
 * converting the two flag columns between 1/0 integers and booleans. Each write is its own
 * transaction on __db, and replaceAll runs the interface's default body inside one outer
 * transaction.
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
 * Data-access implementation for the synced_dive_sites table. All methods are blocking and run on
 * the caller's thread through the given database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncedDiveSiteDao_Impl implements SyncedDiveSiteDao {
  private final RoomDatabase __db;

  // Binds all 18 site columns. insertAll and upsert both use it.
  private final EntityInsertionAdapter<SyncedDiveSiteEntity> __insertionAdapterOfSyncedDiveSiteEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForUser;

  // Reusable compiled soft-delete statement. It is acquired and released around each softDelete
  // call.
  private final SharedSQLiteStatement __preparedStmtOfSoftDelete;

  public SyncedDiveSiteDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncedDiveSiteEntity = new EntityInsertionAdapter<SyncedDiveSiteEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column list and the placeholders both count 18. bind must fill indices 1 to 18 in
        // this same order, so the list, the placeholders and bind change together.
        return "INSERT OR REPLACE INTO `synced_dive_sites` (`id`,`userId`,`kind`,`name`,`locationLabel`,`latitude`,`longitude`,`createdAt`,`updatedAt`,`deletedAt`,`syncState`,`syncVersion`,`rejectionCount`,`lastRejectedAt`,`lastServerVersionSeen`,`isShared`,`sharedAt`,`pendingShare`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SyncedDiveSiteEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getUserId());
        statement.bindString(3, entity.getKind());
        statement.bindString(4, entity.getName());
        statement.bindString(5, entity.getLocationLabel());
        // Latitude and longitude are primitive doubles, so they are always bound and never NULL.
        statement.bindDouble(6, entity.getLatitude());
        statement.bindDouble(7, entity.getLongitude());
        statement.bindString(8, entity.getCreatedAt());
        statement.bindString(9, entity.getUpdatedAt());
        // deletedAt stays NULL while the site is live. Only softDelete or a replaced row sets it.
        if (entity.getDeletedAt() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getDeletedAt());
        }
        statement.bindString(11, entity.getSyncState());
        statement.bindLong(12, entity.getSyncVersion());
        statement.bindLong(13, entity.getRejectionCount());
        if (entity.getLastRejectedAt() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getLastRejectedAt());
        }
        if (entity.getLastServerVersionSeen() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getLastServerVersionSeen());
        }
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
        final int _tmp = entity.isShared() ? 1 : 0;
        statement.bindLong(16, _tmp);
        if (entity.getSharedAt() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getSharedAt());
        }
        // pendingShare follows the same 1/0 encoding as isShared and is read back the same way.
        final int _tmp_1 = entity.getPendingShare() ? 1 : 0;
        statement.bindLong(18, _tmp_1);
      }
    };
    this.__preparedStmtOfDeleteAllForUser = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A hard delete of every site for the user, soft-deleted ones included.
        final String _query = "DELETE FROM synced_dive_sites WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSoftDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // There is no deletedAt IS NULL guard, so soft-deleting a site that is already deleted
        // overwrites its deletedAt, updatedAt and syncState with the new values. Matching on both
        // id and userId means an id belonging to another user changes nothing.
        final String _query = "UPDATE synced_dive_sites SET deletedAt = ?, updatedAt = ?, syncState = ? WHERE id = ? AND userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(@NonNull final List<SyncedDiveSiteEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is inserted in turn with one statement. A failure partway rolls back the
      // earlier rows in this transaction, and an empty list commits nothing.
      __insertionAdapterOfSyncedDiveSiteEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(@NonNull final SyncedDiveSiteEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A site whose key already exists is replaced as a whole row, so fields not set on the new
      // entity are lost, not kept.
      __insertionAdapterOfSyncedDiveSiteEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceAll(@NonNull final String userId, @NonNull final List<SyncedDiveSiteEntity> entities) {
    // Writes the default body makes through this DAO open nested transactions that join this one.
    // Their changes commit together at endTransaction or are all rolled back.
    __db.beginTransaction();
    try {
      SyncedDiveSiteDao.DefaultImpls.replaceAll(SyncedDiveSiteDao_Impl.this, userId, entities);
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
    // The user id is bound before the transaction opens. The statement keeps it until release.
    _stmt.bindString(_argIndex, userId);
    try {
      __db.beginTransaction();
      try {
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
    // Bindings follow the SQL placeholders, not the parameter list: deletedAt 1, updatedAt 2,
    // syncState 3, id 4, userId 5.
    _stmt.bindString(_argIndex, deletedAt);
    _argIndex = 2;
    _stmt.bindString(_argIndex, updatedAt);
    _argIndex = 3;
    _stmt.bindString(_argIndex, syncState);
    _argIndex = 4;
    _stmt.bindString(_argIndex, id);
    _argIndex = 5;
    _stmt.bindString(_argIndex, userId);
    try {
      __db.beginTransaction();
      try {
        // The number of updated rows is ignored. An unknown id completes silently.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released in the outer finally, so the shared statement returns to the pool even when the
      // update or commit throws.
      __preparedStmtOfSoftDelete.release(_stmt);
    }
  }

  @Override
  @NonNull
  public List<SyncedDiveSiteEntity> getAllForUser(@NonNull final String userId) {
    // There is no ORDER BY, so the row order is whatever SQLite returns and must not be relied on.
    // Soft-deleted sites are included.
    final String _sql = "SELECT * FROM synced_dive_sites WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // false returns the live cursor without an in-memory copy, and the null signal makes the query
    // non-cancellable.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are resolved once. If SELECT * lacks any expected column, this throws before any
      // row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocationLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "locationLabel");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncVersion");
      final int _cursorIndexOfRejectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectionCount");
      final int _cursorIndexOfLastRejectedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRejectedAt");
      final int _cursorIndexOfLastServerVersionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerVersionSeen");
      final int _cursorIndexOfIsShared = CursorUtil.getColumnIndexOrThrow(_cursor, "isShared");
      final int _cursorIndexOfSharedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "sharedAt");
      final int _cursorIndexOfPendingShare = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingShare");
      // Presized to the row count. No rows yield an empty list.
      final List<SyncedDiveSiteEntity> _result = new ArrayList<SyncedDiveSiteEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SyncedDiveSiteEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpKind;
        _tmpKind = _cursor.getString(_cursorIndexOfKind);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLocationLabel;
        _tmpLocationLabel = _cursor.getString(_cursorIndexOfLocationLabel);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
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
        if (_cursor.isNull(_cursorIndexOfLastServerVersionSeen)) {
          _tmpLastServerVersionSeen = null;
        } else {
          _tmpLastServerVersionSeen = _cursor.getLong(_cursorIndexOfLastServerVersionSeen);
        }
        final boolean _tmpIsShared;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsShared);
        // Any nonzero value counts as true. A stored 2 reads back as true, and only 0 reads as
        // false.
        _tmpIsShared = _tmp != 0;
        final String _tmpSharedAt;
        if (_cursor.isNull(_cursorIndexOfSharedAt)) {
          _tmpSharedAt = null;
        } else {
          _tmpSharedAt = _cursor.getString(_cursorIndexOfSharedAt);
        }
        final boolean _tmpPendingShare;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfPendingShare);
        _tmpPendingShare = _tmp_1 != 0;
        // Arguments follow the constructor's parameter order. Several adjacent String parameters
        // mean a swap would compile but misplace data.
        _item = new SyncedDiveSiteEntity(_tmpId,_tmpUserId,_tmpKind,_tmpName,_tmpLocationLabel,_tmpLatitude,_tmpLongitude,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncState,_tmpSyncVersion,_tmpRejectionCount,_tmpLastRejectedAt,_tmpLastServerVersionSeen,_tmpIsShared,_tmpSharedAt,_tmpPendingShare);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor closes before the pooled query is released, even if building an entity throws.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty: strings, numbers and the 1/0 booleans need no type converter.
    return Collections.emptyList();
  }
}
