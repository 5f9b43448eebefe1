/*
 * Maps DiveCenterEntity objects to and from rows of the dive_centers table through Room's
 * statement helpers, and filters reads, deletes and soft-deletes by userId. The constructor builds
 * three reusable statements on the shared database: an insert-or-replace used by insertAll and
 * upsert, a delete by owner, and a soft-delete update. getAllForUser builds its query on each call
 * and maps every row back into an entity. Every write runs inside a transaction that commits only
 * once setTransactionSuccessful is reached, so an exception rolls the write back. replaceAll wraps
 * the interface's default body in one such transaction.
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
 * Data-access implementation for the dive_centers table. All methods are blocking and run on the
 * caller's thread through the given database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DiveCenterDao_Impl implements DiveCenterDao {
  // Database handle shared by every method; all transactions begin and end on it, and the
  // statements below are compiled against it.
  private final RoomDatabase __db;

  // Binds all eighteen columns of one entity per execution and serves both single and batch
  // writes.
  private final EntityInsertionAdapter<DiveCenterEntity> __insertionAdapterOfDiveCenterEntity;

  // Compiled once for the life of this object; each call acquires it, binds the owner id and
  // releases it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForUser;

  // Same acquire, bind and release cycle as the delete statement, but with five parameters.
  private final SharedSQLiteStatement __preparedStmtOfSoftDelete;

  public DiveCenterDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDiveCenterEntity = new EntityInsertionAdapter<DiveCenterEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row that conflicts on a unique key is deleted and the new row is
        // written in full, so every column, including the sync bookkeeping, takes the entity's
        // value rather than keeping the stored one.
        return "INSERT OR REPLACE INTO `dive_centers` (`id`,`userId`,`name`,`storeId`,`locationText`,`latitude`,`longitude`,`stampImage`,`contactEmail`,`contactPhone`,`createdAt`,`updatedAt`,`deletedAt`,`syncState`,`syncVersion`,`rejectionCount`,`lastRejectedAt`,`lastServerVersionSeen`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiveCenterEntity entity) {
        // Placeholder indexes are 1-based and follow the column list above, so adding or
        // reordering a column needs the same change here and in the constructor call in
        // getAllForUser.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getUserId());
        statement.bindString(3, entity.getName());
        // Optional columns are bound as SQL NULL when the getter returns null; the required
        // columns have no such check.
        if (entity.getStoreId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getStoreId());
        }
        if (entity.getLocationText() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLocationText());
        }
        // Latitude and longitude are boxed Doubles, so the null test must come before bindDouble
        // unboxes them.
        if (entity.getLatitude() == null) {
          statement.bindNull(6);
        } else {
          statement.bindDouble(6, entity.getLatitude());
        }
        if (entity.getLongitude() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getLongitude());
        }
        if (entity.getStampImage() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getStampImage());
        }
        if (entity.getContactEmail() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getContactEmail());
        }
        if (entity.getContactPhone() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getContactPhone());
        }
        statement.bindString(11, entity.getCreatedAt());
        statement.bindString(12, entity.getUpdatedAt());
        if (entity.getDeletedAt() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getDeletedAt());
        }
        statement.bindString(14, entity.getSyncState());
        // Both counters go through bindLong; the int rejectionCount is widened, so for example 3
        // is stored as the integer 3.
        statement.bindLong(15, entity.getSyncVersion());
        statement.bindLong(16, entity.getRejectionCount());
        if (entity.getLastRejectedAt() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getLastRejectedAt());
        }
        if (entity.getLastServerVersionSeen() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getLastServerVersionSeen());
        }
      }
    };
    this.__preparedStmtOfDeleteAllForUser = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM dive_centers WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSoftDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholder order is deletedAt, updatedAt, syncState, id, userId, which differs from the
        // parameter order of softDelete; the row stays in the table and is only marked.
        final String _query = "UPDATE dive_centers SET deletedAt = ?, updatedAt = ?, syncState = ? WHERE id = ? AND userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(@NonNull final List<DiveCenterEntity> entities) {
    // Room check that rejects this blocking call when it is made from a thread tied to a
    // suspending transaction it cannot join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes through one reused statement in list order; if a row fails,
      // endTransaction without the success mark also rolls back the rows already written, and an
      // empty list commits nothing.
      __insertionAdapterOfDiveCenterEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(@NonNull final DiveCenterEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same statement as insertAll, so an entity whose key already exists replaces that row
      // instead of failing.
      __insertionAdapterOfDiveCenterEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceAll(@NonNull final String userId, @NonNull final List<DiveCenterEntity> entities) {
    // One transaction spans the whole default body; if that body throws, nothing it wrote is
    // committed.
    __db.beginTransaction();
    try {
      // Passes this instance so the default body can use this DAO's own methods; their begin and
      // end pairs nest inside the transaction opened above, and only the outer end commits.
      DiveCenterDao.DefaultImpls.replaceAll(DiveCenterDao_Impl.this, userId, entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllForUser(@NonNull final String userId) {
    __db.assertNotSuspendingTransaction();
    // Binding happens before the transaction opens; the outer finally returns the statement to its
    // holder even if the delete or the commit throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForUser.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, userId);
    try {
      __db.beginTransaction();
      try {
        // Removes every row of the owner, soft-deleted ones included; a user with no rows changes
        // nothing and raises no error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllForUser.release(_stmt);
    }
  }

  // Marks one row as deleted by writing the given timestamps and sync state; because both id and
  // userId must match, an id owned by another user changes zero rows without error.
  @Override
  public void softDelete(@NonNull final String id, @NonNull final String userId, @NonNull final String deletedAt, @NonNull final String updatedAt, @NonNull final String syncState) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSoftDelete.acquire();
    int _argIndex = 1;
    // Bound in placeholder order, not parameter order: deletedAt goes to index 1 and id to index
    // 4.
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
  public List<DiveCenterEntity> getAllForUser(@NonNull final String userId) {
    // No ORDER BY and no deletedAt filter, so soft-deleted rows are returned too and row order is
    // whatever SQLite yields.
    final String _sql = "SELECT * FROM dive_centers WHERE userId = ?";
    // Pooled query object sized for one argument; the finally block returns it to the pool after
    // the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStoreId = CursorUtil.getColumnIndexOrThrow(_cursor, "storeId");
      final int _cursorIndexOfLocationText = CursorUtil.getColumnIndexOrThrow(_cursor, "locationText");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfStampImage = CursorUtil.getColumnIndexOrThrow(_cursor, "stampImage");
      final int _cursorIndexOfContactEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "contactEmail");
      final int _cursorIndexOfContactPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "contactPhone");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncVersion");
      final int _cursorIndexOfRejectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectionCount");
      final int _cursorIndexOfLastRejectedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRejectedAt");
      final int _cursorIndexOfLastServerVersionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerVersionSeen");
      // Presized to the row count; a user with no rows gets an empty list, never null.
      final List<DiveCenterEntity> _result = new ArrayList<DiveCenterEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DiveCenterEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpStoreId;
        if (_cursor.isNull(_cursorIndexOfStoreId)) {
          _tmpStoreId = null;
        } else {
          _tmpStoreId = _cursor.getString(_cursorIndexOfStoreId);
        }
        final String _tmpLocationText;
        if (_cursor.isNull(_cursorIndexOfLocationText)) {
          _tmpLocationText = null;
        } else {
          _tmpLocationText = _cursor.getString(_cursorIndexOfLocationText);
        }
        final Double _tmpLatitude;
        // Nullable columns are tested with isNull first, so a NULL becomes a Java null rather than
        // whatever getDouble returns for NULL.
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        final String _tmpStampImage;
        if (_cursor.isNull(_cursorIndexOfStampImage)) {
          _tmpStampImage = null;
        } else {
          _tmpStampImage = _cursor.getString(_cursorIndexOfStampImage);
        }
        final String _tmpContactEmail;
        if (_cursor.isNull(_cursorIndexOfContactEmail)) {
          _tmpContactEmail = null;
        } else {
          _tmpContactEmail = _cursor.getString(_cursorIndexOfContactEmail);
        }
        final String _tmpContactPhone;
        if (_cursor.isNull(_cursorIndexOfContactPhone)) {
          _tmpContactPhone = null;
        } else {
          _tmpContactPhone = _cursor.getString(_cursorIndexOfContactPhone);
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
        if (_cursor.isNull(_cursorIndexOfLastServerVersionSeen)) {
          _tmpLastServerVersionSeen = null;
        } else {
          _tmpLastServerVersionSeen = _cursor.getLong(_cursorIndexOfLastServerVersionSeen);
        }
        // Arguments follow the entity constructor's parameter order, which must stay in step with
        // the bind order of the insert.
        _item = new DiveCenterEntity(_tmpId,_tmpUserId,_tmpName,_tmpStoreId,_tmpLocationText,_tmpLatitude,_tmpLongitude,_tmpStampImage,_tmpContactEmail,_tmpContactPhone,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncState,_tmpSyncVersion,_tmpRejectionCount,_tmpLastRejectedAt,_tmpLastServerVersionSeen);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor closes before the pooled query is released, on the return path and on the
      // exception path alike.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because every column maps straight to String, Double, Long, long or int with no type
    // converter.
    return Collections.emptyList();
  }
}
