/*
 * Stores post-dive interview records per user and marks them deleted for sync. Writes go through
 * one INSERT OR REPLACE adapter, used by upsert for one row and by insertAll for a list. Two
 * reusable compiled statements handle deletes: one removes every row of a user, the other stamps
 * deletedAt on a dive's live rows. getAllForUser returns all of a user's rows ordered by
 * interviewNumber, soft-deleted rows included. Each write runs in its own transaction on __db, and
 * replaceAll wraps the interface's default body in one outer transaction.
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
 * Data-access implementation for the post_dive_interviews table. All methods are blocking and run
 * on the caller's thread through the given database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PostDiveInterviewDao_Impl implements PostDiveInterviewDao {
  private final RoomDatabase __db;

  // Holds the statement that binds all 21 interview columns. upsert and insertAll both use it, so
  // both have the same replace-on-conflict behaviour.
  private final EntityInsertionAdapter<PostDiveInterviewEntity> __insertionAdapterOfPostDiveInterviewEntity;

  // A reusable compiled statement. Every acquire is paired with a release in a finally block, so
  // the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForUser;

  private final SharedSQLiteStatement __preparedStmtOfSoftDeleteByDiveId;

  public PostDiveInterviewDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPostDiveInterviewEntity = new EntityInsertionAdapter<PostDiveInterviewEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column list and the placeholders both count 21. bind below must fill indices 1 to 21
        // in exactly this column order, so adding a column means changing the list, the
        // placeholders and bind together.
        return "INSERT OR REPLACE INTO `post_dive_interviews` (`id`,`userId`,`diveId`,`interviewNumber`,`createdAt`,`updatedAt`,`neuroSensory`,`musculoskeletal`,`respiratory`,`headEarsSinus`,`generalWellbeing`,`hydrationLitres`,`extraAnswers`,`comments`,`aiAnalysis`,`deletedAt`,`syncState`,`syncVersion`,`rejectionCount`,`lastRejectedAt`,`lastServerVersionSeen`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PostDiveInterviewEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getUserId());
        statement.bindString(3, entity.getDiveId());
        // The int interview number is widened to long, the only integer binding SQLite statements
        // offer.
        statement.bindLong(4, entity.getInterviewNumber());
        statement.bindString(5, entity.getCreatedAt());
        statement.bindString(6, entity.getUpdatedAt());
        statement.bindString(7, entity.getNeuroSensory());
        statement.bindString(8, entity.getMusculoskeletal());
        statement.bindString(9, entity.getRespiratory());
        statement.bindString(10, entity.getHeadEarsSinus());
        statement.bindString(11, entity.getGeneralWellbeing());
        // A null Float cannot be unboxed into bindDouble, so nullable columns are checked first
        // and bound as SQL NULL.
        if (entity.getHydrationLitres() == null) {
          statement.bindNull(12);
        } else {
          // The Float widens to double on the way in, and getAllForUser narrows it back with
          // getFloat. A value such as 2.5 round-trips exactly.
          statement.bindDouble(12, entity.getHydrationLitres());
        }
        statement.bindString(13, entity.getExtraAnswers());
        if (entity.getComments() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getComments());
        }
        if (entity.getAiAnalysis() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getAiAnalysis());
        }
        if (entity.getDeletedAt() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getDeletedAt());
        }
        // syncState, syncVersion and rejectionCount are non-null here. Only the last-rejection
        // time and the last server version seen may be absent.
        statement.bindString(17, entity.getSyncState());
        statement.bindLong(18, entity.getSyncVersion());
        statement.bindLong(19, entity.getRejectionCount());
        if (entity.getLastRejectedAt() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getLastRejectedAt());
        }
        if (entity.getLastServerVersionSeen() == null) {
          statement.bindNull(21);
        } else {
          // The Long is unboxed only after the null check above, so an unset server version is
          // stored as NULL, not as 0.
          statement.bindLong(21, entity.getLastServerVersionSeen());
        }
      }
    };
    this.__preparedStmtOfDeleteAllForUser = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A hard delete of every row for the user, including soft-deleted ones, with nothing kept
        // for sync.
        final String _query = "DELETE FROM post_dive_interviews WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSoftDeleteByDiveId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only rows still live (deletedAt IS NULL) are stamped. Calling this twice for the same
        // dive keeps the first deletion time, and the second call matches zero rows, leaving
        // updatedAt and syncState unchanged too.
        final String _query = "UPDATE post_dive_interviews\n"
                + "           SET deletedAt = ?, updatedAt = ?, syncState = ?\n"
                + "         WHERE userId = ? AND diveId = ? AND deletedAt IS NULL";
        return _query;
      }
    };
  }

  @Override
  public void upsert(@NonNull final PostDiveInterviewEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Under OR REPLACE, an interview whose key already exists is replaced as a whole row, not
      // merged field by field.
      __insertionAdapterOfPostDiveInterviewEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(@NonNull final List<PostDiveInterviewEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter inserts each entity in turn with the one statement. Inside this transaction, a
      // failure on any entity rolls back those already inserted. An empty list commits an empty
      // transaction.
      __insertionAdapterOfPostDiveInterviewEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceAll(@NonNull final String userId, @NonNull final List<PostDiveInterviewEntity> entities) {
    // Transactions on the database nest. Any writes the default body makes through this DAO open
    // inner transactions that join this outer one, so they all commit at endTransaction or none
    // do.
    __db.beginTransaction();
    try {
      // Passes this instance as the receiver for the interface's default replaceAll body, so that
      // body's calls land on these same methods.
      PostDiveInterviewDao.DefaultImpls.replaceAll(PostDiveInterviewDao_Impl.this, userId, entities);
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
    // The user id is bound before the transaction opens. The statement holds it until release
    // clears the slot for reuse.
    _stmt.bindString(_argIndex, userId);
    try {
      __db.beginTransaction();
      try {
        // The affected-row count is discarded, so a user with no rows is not an error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released in the outer finally, so the shared statement is returned even when execution or
      // commit throws.
      __preparedStmtOfDeleteAllForUser.release(_stmt);
    }
  }

  @Override
  public void softDeleteByDiveId(@NonNull final String diveId, @NonNull final String userId, @NonNull final String deletedAt, @NonNull final String updatedAt, @NonNull final String syncState) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSoftDeleteByDiveId.acquire();
    int _argIndex = 1;
    // The signature lists diveId and userId first, but the SQL needs the three new values first.
    // The bindings follow the placeholders: deletedAt 1, updatedAt 2, syncState 3, userId 4,
    // diveId 5.
    _stmt.bindString(_argIndex, deletedAt);
    _argIndex = 2;
    _stmt.bindString(_argIndex, updatedAt);
    _argIndex = 3;
    _stmt.bindString(_argIndex, syncState);
    _argIndex = 4;
    _stmt.bindString(_argIndex, userId);
    _argIndex = 5;
    _stmt.bindString(_argIndex, diveId);
    try {
      __db.beginTransaction();
      try {
        // Zero matching rows, for example a dive already soft-deleted, completes without error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfSoftDeleteByDiveId.release(_stmt);
    }
  }

  @Override
  @NonNull
  public List<PostDiveInterviewEntity> getAllForUser(@NonNull final String userId) {
    // Rows with equal interviewNumber come back in no guaranteed order. Soft-deleted rows are not
    // filtered out, so callers must check deletedAt themselves.
    final String _sql = "SELECT * FROM post_dive_interviews WHERE userId = ? ORDER BY interviewNumber ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // Passing false keeps the live cursor without copying it into memory. The null signal means
    // the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once before the loop. A column missing from the SELECT *
      // result throws here instead of producing a half-built entity.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfDiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "diveId");
      final int _cursorIndexOfInterviewNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "interviewNumber");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfNeuroSensory = CursorUtil.getColumnIndexOrThrow(_cursor, "neuroSensory");
      final int _cursorIndexOfMusculoskeletal = CursorUtil.getColumnIndexOrThrow(_cursor, "musculoskeletal");
      final int _cursorIndexOfRespiratory = CursorUtil.getColumnIndexOrThrow(_cursor, "respiratory");
      final int _cursorIndexOfHeadEarsSinus = CursorUtil.getColumnIndexOrThrow(_cursor, "headEarsSinus");
      final int _cursorIndexOfGeneralWellbeing = CursorUtil.getColumnIndexOrThrow(_cursor, "generalWellbeing");
      final int _cursorIndexOfHydrationLitres = CursorUtil.getColumnIndexOrThrow(_cursor, "hydrationLitres");
      final int _cursorIndexOfExtraAnswers = CursorUtil.getColumnIndexOrThrow(_cursor, "extraAnswers");
      final int _cursorIndexOfComments = CursorUtil.getColumnIndexOrThrow(_cursor, "comments");
      final int _cursorIndexOfAiAnalysis = CursorUtil.getColumnIndexOrThrow(_cursor, "aiAnalysis");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncVersion");
      final int _cursorIndexOfRejectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectionCount");
      final int _cursorIndexOfLastRejectedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRejectedAt");
      final int _cursorIndexOfLastServerVersionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerVersionSeen");
      // Presizing to the row count avoids regrowth. For zero rows the method returns an empty
      // list, never null.
      final List<PostDiveInterviewEntity> _result = new ArrayList<PostDiveInterviewEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PostDiveInterviewEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpDiveId;
        _tmpDiveId = _cursor.getString(_cursorIndexOfDiveId);
        final int _tmpInterviewNumber;
        _tmpInterviewNumber = _cursor.getInt(_cursorIndexOfInterviewNumber);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpNeuroSensory;
        _tmpNeuroSensory = _cursor.getString(_cursorIndexOfNeuroSensory);
        final String _tmpMusculoskeletal;
        _tmpMusculoskeletal = _cursor.getString(_cursorIndexOfMusculoskeletal);
        final String _tmpRespiratory;
        _tmpRespiratory = _cursor.getString(_cursorIndexOfRespiratory);
        final String _tmpHeadEarsSinus;
        _tmpHeadEarsSinus = _cursor.getString(_cursorIndexOfHeadEarsSinus);
        final String _tmpGeneralWellbeing;
        _tmpGeneralWellbeing = _cursor.getString(_cursorIndexOfGeneralWellbeing);
        final Float _tmpHydrationLitres;
        if (_cursor.isNull(_cursorIndexOfHydrationLitres)) {
          _tmpHydrationLitres = null;
        } else {
          // Read as a float to match the entity's Float field. The stored double is narrowed, so
          // only values that fit a float come back unchanged.
          _tmpHydrationLitres = _cursor.getFloat(_cursorIndexOfHydrationLitres);
        }
        final String _tmpExtraAnswers;
        _tmpExtraAnswers = _cursor.getString(_cursorIndexOfExtraAnswers);
        final String _tmpComments;
        if (_cursor.isNull(_cursorIndexOfComments)) {
          _tmpComments = null;
        } else {
          _tmpComments = _cursor.getString(_cursorIndexOfComments);
        }
        final String _tmpAiAnalysis;
        if (_cursor.isNull(_cursorIndexOfAiAnalysis)) {
          _tmpAiAnalysis = null;
        } else {
          _tmpAiAnalysis = _cursor.getString(_cursorIndexOfAiAnalysis);
        }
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
        // Arguments follow the entity constructor's parameter order. Swapping two same-typed
        // String columns here would compile but store data under the wrong field.
        _item = new PostDiveInterviewEntity(_tmpId,_tmpUserId,_tmpDiveId,_tmpInterviewNumber,_tmpCreatedAt,_tmpUpdatedAt,_tmpNeuroSensory,_tmpMusculoskeletal,_tmpRespiratory,_tmpHeadEarsSinus,_tmpGeneralWellbeing,_tmpHydrationLitres,_tmpExtraAnswers,_tmpComments,_tmpAiAnalysis,_tmpDeletedAt,_tmpSyncState,_tmpSyncVersion,_tmpRejectionCount,_tmpLastRejectedAt,_tmpLastServerVersionSeen);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both run even if mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // An empty list: every column maps to a String, number or boolean directly, so no type
    // converter is needed.
    return Collections.emptyList();
  }
}
