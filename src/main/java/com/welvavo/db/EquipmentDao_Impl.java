/*
 * Stores and reads rows of the `equipment` table through Room, always scoped to one user. Writes
 * to the table go through three objects built in the constructor. One insertion adapter turns an
 * EquipmentEntity into a 29-value INSERT OR REPLACE. One reusable statement hard-deletes all rows
 * for a user, and another soft-deletes a row by stamping deletedAt, updatedAt and syncState. Each
 * write method runs inside its own transaction, and replaceAll wraps the interface's default body
 * in an outer one. getAllForUser reads rows back by column name and rebuilds each entity, turning
 * SQL NULL into null and 0/1 integers into booleans.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class EquipmentDao_Impl implements EquipmentDao {
  // Database every statement here runs against; it also owns the transactions that each method
  // begins and ends.
  private final RoomDatabase __db;

  // Built once in the constructor and shared by insertAll and upsert, so both follow the same
  // replace-on-conflict rule.
  private final EntityInsertionAdapter<EquipmentEntity> __insertionAdapterOfEquipmentEntity;

  // Compiled statement reused across calls: acquire and release bracket each use, so a fresh
  // statement is compiled only when the shared one is already in use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForUser;

  // Same reuse scheme for the soft-delete UPDATE; softDelete binds its five placeholders.
  private final SharedSQLiteStatement __preparedStmtOfSoftDelete;

  public EquipmentDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEquipmentEntity = new EntityInsertionAdapter<EquipmentEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE replaces a row that clashes on a unique key as a whole rather than
        // merging it, so every column takes the new entity's value. The column order here fixes
        // the placeholder positions used in bind, from 1 for id through 29 for
        // lastServerVersionSeen.
        return "INSERT OR REPLACE INTO `equipment` (`id`,`userId`,`type`,`customTypeName`,`brand`,`model`,`serialNumber`,`actualDives`,`divesAtLastService`,`dateOfBuying`,`dateOfLastService`,`nextServiceDate`,`serviceIntervalMonths`,`maxDivesBeforeService`,`isDefault`,`isStock`,`size`,`comment`,`lastServiceCenter`,`suitType`,`suitThickness`,`createdAt`,`updatedAt`,`deletedAt`,`syncState`,`syncVersion`,`rejectionCount`,`lastRejectedAt`,`lastServerVersionSeen`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final EquipmentEntity entity) {
        // Bind positions must follow the column list in createQuery, so adding or moving a column
        // means renumbering every later bind. Non-null fields bind directly, and nullable ones
        // bind NULL when absent.
        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getUserId());
        stmt.bindString(3, entity.getType());
        if (entity.getCustomTypeName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getCustomTypeName());
        }
        stmt.bindString(5, entity.getBrand());
        stmt.bindString(6, entity.getModel());
        if (entity.getSerialNumber() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.getSerialNumber());
        }
        stmt.bindLong(8, entity.getActualDives());
        stmt.bindLong(9, entity.getDivesAtLastService());
        if (entity.getDateOfBuying() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, entity.getDateOfBuying());
        }
        if (entity.getDateOfLastService() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, entity.getDateOfLastService());
        }
        if (entity.getNextServiceDate() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, entity.getNextServiceDate());
        }
        if (entity.getServiceIntervalMonths() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, entity.getServiceIntervalMonths());
        }
        if (entity.getMaxDivesBeforeService() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, entity.getMaxDivesBeforeService());
        }
        // Booleans are stored as integers: isDefault true binds 1 and false binds 0. getAllForUser
        // reads any nonzero value back as true.
        final int _tmp = entity.isDefault() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        final int _tmp_1 = entity.isStock() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (entity.getSize() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, entity.getSize());
        }
        if (entity.getComment() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, entity.getComment());
        }
        if (entity.getLastServiceCenter() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, entity.getLastServiceCenter());
        }
        if (entity.getSuitType() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, entity.getSuitType());
        }
        if (entity.getSuitThickness() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, entity.getSuitThickness());
        }
        // createdAt, updatedAt and deletedAt are bound as text, while the date fields above are
        // bound as longs, so the two kinds of timestamp are stored in different forms.
        stmt.bindString(22, entity.getCreatedAt());
        stmt.bindString(23, entity.getUpdatedAt());
        if (entity.getDeletedAt() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, entity.getDeletedAt());
        }
        // Sync bookkeeping columns: syncState, syncVersion and rejectionCount are always written,
        // while lastRejectedAt and lastServerVersionSeen may be NULL.
        stmt.bindString(25, entity.getSyncState());
        stmt.bindLong(26, entity.getSyncVersion());
        stmt.bindLong(27, entity.getRejectionCount());
        if (entity.getLastRejectedAt() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, entity.getLastRejectedAt());
        }
        if (entity.getLastServerVersionSeen() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, entity.getLastServerVersionSeen());
        }
      }
    };
    this.__preparedStmtOfDeleteAllForUser = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes the rows outright, unlike softDelete, which keeps each row and only stamps
        // deletedAt.
        final String _query = "DELETE FROM equipment WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSoftDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only the row matching both id and userId changes, so an id owned by another user updates
        // nothing. No match affects zero rows and raises no error.
        final String _query = "\n        UPDATE equipment\n        SET deletedAt = ?, updatedAt = ?, syncState = ?\n        WHERE id = ? AND userId = ?\n    ";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(@NonNull final List<EquipmentEntity> items) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list: if any insert throws, endTransaction runs without the
    // success mark and none of the rows remain. An empty list commits no rows.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEquipmentEntity.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(@NonNull final EquipmentEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same replace-on-conflict insert as insertAll, for a single entity; an existing row with
      // the same key is overwritten in full.
      __insertionAdapterOfEquipmentEntity.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceAll(@NonNull final String userId, @NonNull final List<EquipmentEntity> entities) {
    // Runs the interface's default implementation inside a single transaction.
    __db.beginTransaction();
    try {
      // Calls back into this DAO that begin their own transactions nest inside this one, so their
      // changes commit only once this outer transaction is marked successful.
      EquipmentDao.DefaultImpls.replaceAll(this, userId, entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllForUser(@NonNull final String userId) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the try block, and the outer finally returns it to the shared
    // slot even if the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForUser.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, userId);
    try {
      // The transaction opens inside the outer try, so release still runs if beginTransaction
      // itself throws.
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
  public void softDelete(@NonNull final String id, @NonNull final String userId,
      @NonNull final String deletedAt, @NonNull final String updatedAt,
      @NonNull final String syncState) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSoftDelete.acquire();
    int _argIndex = 1;
    // Bind order follows the placeholders in SET and then WHERE: deletedAt, updatedAt, syncState,
    // then id and userId. Swapping any two silently writes or matches the wrong values.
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
        // executeUpdateDelete returns the affected row count, but it is discarded here, so the
        // caller cannot tell whether a row matched.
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
  public List<EquipmentEntity> getAllForUser(@NonNull final String userId) {
    final String _sql = "SELECT * FROM equipment WHERE userId = ?";
    // Room pools query objects: acquire takes one sized for a single argument, and the finally
    // block releases it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // No extra cursor copy and no cancellation signal are requested, so the cursor is read
    // directly until it is closed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, because the column order of
      // SELECT * follows the table. A missing column throws here rather than causing rows to be
      // misread.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCustomTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "customTypeName");
      final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
      final int _cursorIndexOfActualDives = CursorUtil.getColumnIndexOrThrow(_cursor, "actualDives");
      final int _cursorIndexOfDivesAtLastService = CursorUtil.getColumnIndexOrThrow(_cursor, "divesAtLastService");
      final int _cursorIndexOfDateOfBuying = CursorUtil.getColumnIndexOrThrow(_cursor, "dateOfBuying");
      final int _cursorIndexOfDateOfLastService = CursorUtil.getColumnIndexOrThrow(_cursor, "dateOfLastService");
      final int _cursorIndexOfNextServiceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "nextServiceDate");
      final int _cursorIndexOfServiceIntervalMonths = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceIntervalMonths");
      final int _cursorIndexOfMaxDivesBeforeService = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDivesBeforeService");
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
      final int _cursorIndexOfIsStock = CursorUtil.getColumnIndexOrThrow(_cursor, "isStock");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfLastServiceCenter = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServiceCenter");
      final int _cursorIndexOfSuitType = CursorUtil.getColumnIndexOrThrow(_cursor, "suitType");
      final int _cursorIndexOfSuitThickness = CursorUtil.getColumnIndexOrThrow(_cursor, "suitThickness");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncVersion");
      final int _cursorIndexOfRejectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectionCount");
      final int _cursorIndexOfLastRejectedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRejectedAt");
      final int _cursorIndexOfLastServerVersionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerVersionSeen");
      // Capacity is taken from the row count; when no rows match, the method returns an empty list
      // rather than null.
      final List<EquipmentEntity> _result = new ArrayList<EquipmentEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EquipmentEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpCustomTypeName;
        // A NULL read through getInt or getLong comes back as 0, so each nullable column is first
        // checked with isNull and kept as null.
        if (_cursor.isNull(_cursorIndexOfCustomTypeName)) {
          _tmpCustomTypeName = null;
        } else {
          _tmpCustomTypeName = _cursor.getString(_cursorIndexOfCustomTypeName);
        }
        final String _tmpBrand;
        _tmpBrand = _cursor.getString(_cursorIndexOfBrand);
        final String _tmpModel;
        _tmpModel = _cursor.getString(_cursorIndexOfModel);
        final String _tmpSerialNumber;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        final int _tmpActualDives;
        _tmpActualDives = _cursor.getInt(_cursorIndexOfActualDives);
        final int _tmpDivesAtLastService;
        _tmpDivesAtLastService = _cursor.getInt(_cursorIndexOfDivesAtLastService);
        final Long _tmpDateOfBuying;
        if (_cursor.isNull(_cursorIndexOfDateOfBuying)) {
          _tmpDateOfBuying = null;
        } else {
          _tmpDateOfBuying = _cursor.getLong(_cursorIndexOfDateOfBuying);
        }
        final Long _tmpDateOfLastService;
        if (_cursor.isNull(_cursorIndexOfDateOfLastService)) {
          _tmpDateOfLastService = null;
        } else {
          _tmpDateOfLastService = _cursor.getLong(_cursorIndexOfDateOfLastService);
        }
        final Long _tmpNextServiceDate;
        if (_cursor.isNull(_cursorIndexOfNextServiceDate)) {
          _tmpNextServiceDate = null;
        } else {
          _tmpNextServiceDate = _cursor.getLong(_cursorIndexOfNextServiceDate);
        }
        final Integer _tmpServiceIntervalMonths;
        if (_cursor.isNull(_cursorIndexOfServiceIntervalMonths)) {
          _tmpServiceIntervalMonths = null;
        } else {
          _tmpServiceIntervalMonths = _cursor.getInt(_cursorIndexOfServiceIntervalMonths);
        }
        final Integer _tmpMaxDivesBeforeService;
        if (_cursor.isNull(_cursorIndexOfMaxDivesBeforeService)) {
          _tmpMaxDivesBeforeService = null;
        } else {
          _tmpMaxDivesBeforeService = _cursor.getInt(_cursorIndexOfMaxDivesBeforeService);
        }
        final boolean _tmpIsDefault;
        final int _tmp;
        // Integer back to boolean: 0 reads as false, and 1 or any other nonzero value reads as
        // true.
        _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
        _tmpIsDefault = _tmp != 0;
        final boolean _tmpIsStock;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsStock);
        _tmpIsStock = _tmp_1 != 0;
        final String _tmpSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null;
        } else {
          _tmpSize = _cursor.getString(_cursorIndexOfSize);
        }
        final String _tmpComment;
        if (_cursor.isNull(_cursorIndexOfComment)) {
          _tmpComment = null;
        } else {
          _tmpComment = _cursor.getString(_cursorIndexOfComment);
        }
        final String _tmpLastServiceCenter;
        if (_cursor.isNull(_cursorIndexOfLastServiceCenter)) {
          _tmpLastServiceCenter = null;
        } else {
          _tmpLastServiceCenter = _cursor.getString(_cursorIndexOfLastServiceCenter);
        }
        final String _tmpSuitType;
        if (_cursor.isNull(_cursorIndexOfSuitType)) {
          _tmpSuitType = null;
        } else {
          _tmpSuitType = _cursor.getString(_cursorIndexOfSuitType);
        }
        final Integer _tmpSuitThickness;
        if (_cursor.isNull(_cursorIndexOfSuitThickness)) {
          _tmpSuitThickness = null;
        } else {
          _tmpSuitThickness = _cursor.getInt(_cursorIndexOfSuitThickness);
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
        // Constructor arguments follow the same 29-column order as the insert, with id first and
        // lastServerVersionSeen last.
        _item = new EquipmentEntity(_tmpId,_tmpUserId,_tmpType,_tmpCustomTypeName,_tmpBrand,_tmpModel,_tmpSerialNumber,_tmpActualDives,_tmpDivesAtLastService,_tmpDateOfBuying,_tmpDateOfLastService,_tmpNextServiceDate,_tmpServiceIntervalMonths,_tmpMaxDivesBeforeService,_tmpIsDefault,_tmpIsStock,_tmpSize,_tmpComment,_tmpLastServiceCenter,_tmpSuitType,_tmpSuitThickness,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncState,_tmpSyncVersion,_tmpRejectionCount,_tmpLastRejectedAt,_tmpLastServerVersionSeen);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and pooled query are released even if mapping throws; the list already holds
      // complete entities, so closing here leaves the result intact.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column maps directly to String, int, long, boolean or their nullable boxed
  // forms, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
