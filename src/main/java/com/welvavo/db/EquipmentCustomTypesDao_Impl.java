/*
 * Keeps one JSON text of custom equipment types per user. save writes the whole userId/typesJson
 * pair through a reusable insertion adapter tied to __db. getTypesJson reads that text back with a
 * one-parameter query. Nothing is cached in memory, so each read sees the last committed save.
 */
package com.welvavo.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * Data-access implementation for the equipment_custom_types table, one row per user. All methods
 * are blocking and run on the caller's thread through the given database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EquipmentCustomTypesDao_Impl implements EquipmentCustomTypesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EquipmentCustomTypesEntity> __insertionAdapterOfEquipmentCustomTypesEntity;

  public EquipmentCustomTypesDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEquipmentCustomTypesEntity = new EntityInsertionAdapter<EquipmentCustomTypesEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // When the new row conflicts with an existing row on a primary key or unique constraint,
        // SQLite deletes the old row first, so a save overwrites instead of failing.
        return "INSERT OR REPLACE INTO `equipment_custom_types` (`userId`,`typesJson`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EquipmentCustomTypesEntity entity) {
        statement.bindString(1, entity.getUserId());
        statement.bindString(2, entity.getTypesJson());
      }
    };
  }

  @Override
  public void save(@NonNull final EquipmentCustomTypesEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEquipmentCustomTypesEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      // If insert threw, setTransactionSuccessful was never reached, so ending the transaction
      // here rolls the write back.
      __db.endTransaction();
    }
  }

  @Override
  @Nullable
  public String getTypesJson(@NonNull final String userId) {
    final String _sql = "SELECT typesJson FROM equipment_custom_types WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // A missing row and a stored NULL both produce null, so a caller cannot tell the two cases
      // apart.
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query object goes back to its pool only after the cursor is closed, and it must
      // not be touched after this line.
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
