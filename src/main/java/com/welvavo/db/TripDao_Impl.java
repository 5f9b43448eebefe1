/*
 * Stores trips per user, each with dates, buddy data, body measurements and health answers, plus
 * sync bookkeeping. One INSERT OR REPLACE adapter serves upsert and insertAll. Two reusable
 * compiled statements delete all of a user's trips or soft-delete one trip. getAllForUser returns
 * every trip for the user, newest startDate first, with nullable columns mapped back to null. Each
 * write is its own transaction on __db, and replaceAll runs the interface's default body inside
 * one outer transaction.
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
 * Data-access implementation for the trips table. All methods are blocking and run on the
 * caller's thread through the given database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TripDao_Impl implements TripDao {
  private final RoomDatabase __db;

  // Binds all 23 trip columns. upsert and insertAll share it.
  private final EntityInsertionAdapter<TripEntity> __insertionAdapterOfTripEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForUser;

  // Reusable compiled soft-delete statement. It is acquired and released around each softDelete
  // call.
  private final SharedSQLiteStatement __preparedStmtOfSoftDelete;

  public TripDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTripEntity = new EntityInsertionAdapter<TripEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column list and the placeholders both count 23. bind must fill indices 1 to 23 in
        // this exact order, so any change to the columns touches the list, the placeholders and
        // bind together.
        return "INSERT OR REPLACE INTO `trips` (`id`,`userId`,`name`,`location`,`startDate`,`endDate`,`buddyIds`,`additionalBuddies`,`weightKg`,`heightCm`,`fitnessLevel`,`biologicalSex`,`smokingStatus`,`pfoStatus`,`dcsHistory`,`createdAt`,`updatedAt`,`deletedAt`,`syncState`,`syncVersion`,`rejectionCount`,`lastRejectedAt`,`lastServerVersionSeen`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TripEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getUserId());
        statement.bindString(3, entity.getName());
        // Most trip fields are optional. Each nullable getter is checked first and bound as SQL
        // NULL when absent, since bindString and bindDouble take a value.
        if (entity.getLocation() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getLocation());
        }
        if (entity.getStartDate() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getStartDate());
        }
        if (entity.getEndDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getEndDate());
        }
        // buddyIds is always bound as a string, unlike additionalBuddies, which may be NULL.
        statement.bindString(7, entity.getBuddyIds());
        if (entity.getAdditionalBuddies() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getAdditionalBuddies());
        }
        // weightKg and heightCm are boxed Doubles. Checking for null first avoids unboxing null
        // into bindDouble.
        if (entity.getWeightKg() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getWeightKg());
        }
        if (entity.getHeightCm() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.getHeightCm());
        }
        if (entity.getFitnessLevel() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getFitnessLevel());
        }
        if (entity.getBiologicalSex() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getBiologicalSex());
        }
        if (entity.getSmokingStatus() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getSmokingStatus());
        }
        if (entity.getPfoStatus() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getPfoStatus());
        }
        if (entity.getDcsHistory() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getDcsHistory());
        }
        // createdAt and updatedAt are mandatory, while deletedAt below is NULL for a live trip.
        statement.bindString(16, entity.getCreatedAt());
        statement.bindString(17, entity.getUpdatedAt());
        if (entity.getDeletedAt() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getDeletedAt());
        }
        statement.bindString(19, entity.getSyncState());
        // The sync counters are primitives and always bound. The last-rejection time and the last
        // server version seen may be NULL.
        statement.bindLong(20, entity.getSyncVersion());
        statement.bindLong(21, entity.getRejectionCount());
        if (entity.getLastRejectedAt() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getLastRejectedAt());
        }
        if (entity.getLastServerVersionSeen() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getLastServerVersionSeen());
        }
      }
    };
    this.__preparedStmtOfDeleteAllForUser = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every trip for the user outright, including soft-deleted ones.
        final String _query = "DELETE FROM trips WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSoftDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // There is no deletedAt IS NULL guard, so repeating a soft delete overwrites deletedAt
        // with the newer time. The userId match keeps one user's call from touching another user's
        // trip with the same id.
        final String _query = "UPDATE trips SET deletedAt = ?, updatedAt = ?, syncState = ? WHERE id = ? AND userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void upsert(@NonNull final TripEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An existing trip with the same key is replaced as a whole row, so every column comes from
      // the new entity.
      __insertionAdapterOfTripEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(@NonNull final List<TripEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Entities are inserted one by one with one statement. An exception on any of them rolls
      // back all of them, and an empty list changes nothing.
      __insertionAdapterOfTripEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceAll(@NonNull final String userId, @NonNull final List<TripEntity> entities) {
    // Writes the default body makes through this DAO start nested transactions that join this
    // outer one. The whole replacement commits at once or not at all.
    __db.beginTransaction();
    try {
      TripDao.DefaultImpls.replaceAll(TripDao_Impl.this, userId, entities);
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
        // The deleted-row count is discarded, so a user with no trips is not an error.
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
    // Bound in placeholder order, not parameter order: deletedAt 1, updatedAt 2, syncState 3, id
    // 4, userId 5.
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
        // No matching row, such as an unknown id, updates nothing and raises no error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released in the outer finally, so the shared statement is returned even if execution or
      // commit throws.
      __preparedStmtOfSoftDelete.release(_stmt);
    }
  }

  @Override
  @NonNull
  public List<TripEntity> getAllForUser(@NonNull final String userId) {
    // startDate is compared as text. SQLite sorts NULL lowest, so with DESC the trips without a
    // start date come last. Ties come back in no guaranteed order, and soft-deleted trips are
    // included.
    final String _sql = "SELECT * FROM trips WHERE userId = ? ORDER BY startDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // false keeps the live cursor without copying it, and the null signal means no cancellation.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All 23 indices are resolved once before the loop. A missing column throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfBuddyIds = CursorUtil.getColumnIndexOrThrow(_cursor, "buddyIds");
      final int _cursorIndexOfAdditionalBuddies = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalBuddies");
      final int _cursorIndexOfWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "weightKg");
      final int _cursorIndexOfHeightCm = CursorUtil.getColumnIndexOrThrow(_cursor, "heightCm");
      final int _cursorIndexOfFitnessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "fitnessLevel");
      final int _cursorIndexOfBiologicalSex = CursorUtil.getColumnIndexOrThrow(_cursor, "biologicalSex");
      final int _cursorIndexOfSmokingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "smokingStatus");
      final int _cursorIndexOfPfoStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "pfoStatus");
      final int _cursorIndexOfDcsHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "dcsHistory");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncVersion");
      final int _cursorIndexOfRejectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectionCount");
      final int _cursorIndexOfLastRejectedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRejectedAt");
      final int _cursorIndexOfLastServerVersionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerVersionSeen");
      // Presized to the row count. No trips give an empty list.
      final List<TripEntity> _result = new ArrayList<TripEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TripEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLocation;
        // Each nullable column is tested with isNull first, because getString and getDouble on a
        // NULL column would not give a Java null.
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmpLocation = null;
        } else {
          _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        }
        final String _tmpStartDate;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmpStartDate = null;
        } else {
          _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
        }
        final String _tmpEndDate;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmpEndDate = null;
        } else {
          _tmpEndDate = _cursor.getString(_cursorIndexOfEndDate);
        }
        final String _tmpBuddyIds;
        _tmpBuddyIds = _cursor.getString(_cursorIndexOfBuddyIds);
        final String _tmpAdditionalBuddies;
        if (_cursor.isNull(_cursorIndexOfAdditionalBuddies)) {
          _tmpAdditionalBuddies = null;
        } else {
          _tmpAdditionalBuddies = _cursor.getString(_cursorIndexOfAdditionalBuddies);
        }
        final Double _tmpWeightKg;
        if (_cursor.isNull(_cursorIndexOfWeightKg)) {
          _tmpWeightKg = null;
        } else {
          // Read as double to match the Double field, so values round-trip without the narrowing a
          // float read would cause.
          _tmpWeightKg = _cursor.getDouble(_cursorIndexOfWeightKg);
        }
        final Double _tmpHeightCm;
        if (_cursor.isNull(_cursorIndexOfHeightCm)) {
          _tmpHeightCm = null;
        } else {
          _tmpHeightCm = _cursor.getDouble(_cursorIndexOfHeightCm);
        }
        final String _tmpFitnessLevel;
        if (_cursor.isNull(_cursorIndexOfFitnessLevel)) {
          _tmpFitnessLevel = null;
        } else {
          _tmpFitnessLevel = _cursor.getString(_cursorIndexOfFitnessLevel);
        }
        final String _tmpBiologicalSex;
        if (_cursor.isNull(_cursorIndexOfBiologicalSex)) {
          _tmpBiologicalSex = null;
        } else {
          _tmpBiologicalSex = _cursor.getString(_cursorIndexOfBiologicalSex);
        }
        final String _tmpSmokingStatus;
        if (_cursor.isNull(_cursorIndexOfSmokingStatus)) {
          _tmpSmokingStatus = null;
        } else {
          _tmpSmokingStatus = _cursor.getString(_cursorIndexOfSmokingStatus);
        }
        final String _tmpPfoStatus;
        if (_cursor.isNull(_cursorIndexOfPfoStatus)) {
          _tmpPfoStatus = null;
        } else {
          _tmpPfoStatus = _cursor.getString(_cursorIndexOfPfoStatus);
        }
        final String _tmpDcsHistory;
        if (_cursor.isNull(_cursorIndexOfDcsHistory)) {
          _tmpDcsHistory = null;
        } else {
          _tmpDcsHistory = _cursor.getString(_cursorIndexOfDcsHistory);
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
        // Arguments follow the constructor's 23-parameter order. Many neighbouring String
        // parameters mean a swap would compile but misplace fields.
        _item = new TripEntity(_tmpId,_tmpUserId,_tmpName,_tmpLocation,_tmpStartDate,_tmpEndDate,_tmpBuddyIds,_tmpAdditionalBuddies,_tmpWeightKg,_tmpHeightCm,_tmpFitnessLevel,_tmpBiologicalSex,_tmpSmokingStatus,_tmpPfoStatus,_tmpDcsHistory,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncState,_tmpSyncVersion,_tmpRejectionCount,_tmpLastRejectedAt,_tmpLastServerVersionSeen);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor closes before the pooled query is released, even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No converters are needed, since every column is a String, Double, int or long.
    return Collections.emptyList();
  }
}
