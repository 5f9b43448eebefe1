/*
 * Records in the migration_meta table which entities have finished migrating, and answers whether
 * a given one has. markMigrated writes an entityName and migratedAt pair through a
 * replace-on-conflict insert in its own transaction. isMigrated counts the rows for a name, so a
 * mark can be written again without error and still reads as migrated.
 */
package com.welvavo.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MigrationMetaDao_Impl implements MigrationMetaDao {
  private final RoomDatabase __db;

  // Created once per DAO and reused for every markMigrated call.
  private final EntityInsertionAdapter<MigrationMetaEntity> __insertionAdapterOfMigrationMetaEntity;

  public MigrationMetaDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMigrationMetaEntity = new EntityInsertionAdapter<MigrationMetaEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE overwrites the record on a key clash. Marking an entity again
        // updates its migratedAt and reports no error.
        return "INSERT OR REPLACE INTO `migration_meta` (`entityName`,`migratedAt`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final MigrationMetaEntity entity) {
        // Both values are bound as text, so migratedAt is stored as whatever string the entity
        // holds.
        stmt.bindString(1, entity.getEntityName());
        stmt.bindString(2, entity.getMigratedAt());
      }
    };
  }

  @Override
  public void markMigrated(@NonNull final MigrationMetaEntity meta) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A replaced duplicate still counts as a successful transaction.
      __insertionAdapterOfMigrationMetaEntity.insert(meta);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public boolean isMigrated(@NonNull final String entityName) {
    // COUNT(*) returns exactly one row even when no name matches, holding 0 in that case; any
    // nonzero count means the entity is marked.
    final String _sql = "SELECT COUNT(*) FROM migration_meta WHERE entityName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, entityName);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        // Reached only if the cursor has no row, which is treated as not migrated.
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
