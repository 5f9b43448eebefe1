/*
 * Reads and writes the cylinders table through a Room database the way BuddyDao_Impl does: each
 * writer is its own transaction, and repeated statements are compiled once and borrowed per call.
 * upsert and insertAll share one INSERT OR REPLACE adapter that binds seventeen columns, with the
 * two booleans stored as 1 or 0; softDelete stamps one row of one user and deleteAllForUser
 * removes all of that user's rows. getAllForUser returns only live rows, default cylinders first,
 * and replaceAll runs the interface's default body inside one transaction.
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
 * Data-access implementation for the cylinders table. All methods are blocking and run on the
 * caller's thread through the given database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CylinderDao_Impl implements CylinderDao {
  private final RoomDatabase __db;

  // Shared by upsert and insertAll, so single and batch writes follow the same replace-on-conflict
  // rule.
  private final EntityInsertionAdapter<CylinderEntity> __insertionAdapterOfCylinderEntity;

  // Both shared statements are compiled on first use and lent out per call through acquire and
  // release.
  private final SharedSQLiteStatement __preparedStmtOfSoftDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForUser;

  public CylinderDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCylinderEntity = new EntityInsertionAdapter<CylinderEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A clash replaces the whole row, so upserting an entity whose deletedAt is null brings a
        // soft-deleted cylinder back.
        return "INSERT OR REPLACE INTO `cylinders` (`id`,`userId`,`name`,`volumeL`,`cylinderType`,`workingPressure`,`description`,`isDefault`,`isStock`,`createdAt`,`updatedAt`,`deletedAt`,`syncState`,`syncVersion`,`rejectionCount`,`lastRejectedAt`,`lastServerVersionSeen`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CylinderEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getUserId());
        statement.bindString(3, entity.getName());
        // volumeL binds as a REAL; workingPressure below is a boxed Double, so null stays NULL
        // instead of 0.0.
        statement.bindDouble(4, entity.getVolumeL());
        statement.bindString(5, entity.getCylinderType());
        if (entity.getWorkingPressure() == null) {
          statement.bindNull(6);
        } else {
          statement.bindDouble(6, entity.getWorkingPressure());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDescription());
        }
        // SQLite has no boolean type: true is stored as 1 and false as 0, and getAllForUser reads
        // any nonzero value back as true.
        final int _tmp = entity.isDefault() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.isStock() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        // createdAt, updatedAt and syncState bind with no null check, so the entity must carry
        // values for them.
        statement.bindString(10, entity.getCreatedAt());
        statement.bindString(11, entity.getUpdatedAt());
        if (entity.getDeletedAt() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDeletedAt());
        }
        statement.bindString(13, entity.getSyncState());
        statement.bindLong(14, entity.getSyncVersion());
        statement.bindLong(15, entity.getRejectionCount());
        if (entity.getLastRejectedAt() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getLastRejectedAt());
        }
        if (entity.getLastServerVersionSeen() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getLastServerVersionSeen());
        }
      }
    };
    // Here the SET order is deletedAt, updatedAt, syncState, unlike the buddies statement, so
    // softDelete binds updatedAt to 2 and syncState to 3.
    this.__preparedStmtOfSoftDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE cylinders SET deletedAt = ?, updatedAt = ?, syncState = ? WHERE id = ? AND userId = ?";
        return _query;
      }
    };
    // Hard delete of every row for the user, soft-deleted ones included.
    this.__preparedStmtOfDeleteAllForUser = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cylinders WHERE userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void upsert(@NonNull final CylinderEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is never reached and endTransaction rolls
      // back.
      __insertionAdapterOfCylinderEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(@NonNull final List<CylinderEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities commit together or none do; an empty list writes nothing.
      __insertionAdapterOfCylinderEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceAll(@NonNull final String userId, @NonNull final List<CylinderEntity> entities) {
    __db.beginTransaction();
    try {
      // Whatever the default body writes commits or rolls back as one unit with this transaction.
      CylinderDao.DefaultImpls.replaceAll(CylinderDao_Impl.this, userId, entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void softDelete(@NonNull final String id, @NonNull final String userId, @NonNull final String deletedAt, @NonNull final String updatedAt, @NonNull final String syncState) {
    __db.assertNotSuspendingTransaction();
    // Borrowed from the shared slot; the outer finally hands it back after endTransaction, on
    // success or failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSoftDelete.acquire();
    int _argIndex = 1;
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
        // A mismatched id and userId pair updates zero rows without error, and the count is not
        // returned.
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
  public void deleteAllForUser(@NonNull final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForUser.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, userId);
    try {
      __db.beginTransaction();
      try {
        // The method returns nothing, so callers cannot tell how many rows were removed.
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
  @NonNull
  public List<CylinderEntity> getAllForUser(@NonNull final String userId) {
    // Soft-deleted rows are skipped and isDefault DESC puts defaults first; e.g. rows B (0), A
    // (0), C (1) come back C, A, B. Names then sort in SQLite's default byte order, so "Zeta"
    // precedes "alpha".
    final String _sql = "SELECT * FROM cylinders WHERE userId = ? AND deletedAt IS NULL ORDER BY isDefault DESC, name ASC";
    // One bound argument; the pooled query is released in the finally after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A missing column throws here, before the loop, not per row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfVolumeL = CursorUtil.getColumnIndexOrThrow(_cursor, "volumeL");
      final int _cursorIndexOfCylinderType = CursorUtil.getColumnIndexOrThrow(_cursor, "cylinderType");
      final int _cursorIndexOfWorkingPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "workingPressure");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
      final int _cursorIndexOfIsStock = CursorUtil.getColumnIndexOrThrow(_cursor, "isStock");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncVersion");
      final int _cursorIndexOfRejectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectionCount");
      final int _cursorIndexOfLastRejectedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRejectedAt");
      final int _cursorIndexOfLastServerVersionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerVersionSeen");
      final List<CylinderEntity> _result = new ArrayList<CylinderEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CylinderEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final double _tmpVolumeL;
        _tmpVolumeL = _cursor.getDouble(_cursorIndexOfVolumeL);
        final String _tmpCylinderType;
        _tmpCylinderType = _cursor.getString(_cursorIndexOfCylinderType);
        final Double _tmpWorkingPressure;
        // The isNull check keeps an unset working pressure null; getDouble alone would report 0.0.
        if (_cursor.isNull(_cursorIndexOfWorkingPressure)) {
          _tmpWorkingPressure = null;
        } else {
          _tmpWorkingPressure = _cursor.getDouble(_cursorIndexOfWorkingPressure);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final boolean _tmpIsDefault;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
        // Any nonzero stored value counts as true, e.g. 2 reads back as true.
        _tmpIsDefault = _tmp != 0;
        final boolean _tmpIsStock;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsStock);
        _tmpIsStock = _tmp_1 != 0;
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
        // Null-checked so an absent server version stays null instead of reading as 0.
        if (_cursor.isNull(_cursorIndexOfLastServerVersionSeen)) {
          _tmpLastServerVersionSeen = null;
        } else {
          _tmpLastServerVersionSeen = _cursor.getLong(_cursorIndexOfLastServerVersionSeen);
        }
        // Arguments must follow the order of CylinderEntity's constructor; a new field needs its
        // column here, in the lookups and in the INSERT.
        _item = new CylinderEntity(_tmpId,_tmpUserId,_tmpName,_tmpVolumeL,_tmpCylinderType,_tmpWorkingPressure,_tmpDescription,_tmpIsDefault,_tmpIsStock,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncState,_tmpSyncVersion,_tmpRejectionCount,_tmpLastRejectedAt,_tmpLastServerVersionSeen);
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
    // Empty, since booleans and numbers are converted inline without any TypeConverter class.
    return Collections.emptyList();
  }
}
