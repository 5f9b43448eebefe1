/*
 * Stores and reads briefing-day rows in the SQLite table briefing_days through Room, implementing
 * BriefingDayDao against the RoomDatabase given to the constructor. Writes go through three
 * objects built once in the constructor and shared by every call. The first is an insertion
 * adapter that binds all 27 columns of a BriefingDayEntity into an INSERT OR REPLACE. The other
 * two are reusable statements for the per-user delete and the soft delete. Each write runs inside
 * a database transaction, while the three readers bind a userId, walk a cursor and rebuild
 * entities column by column. The active and archived lookups split a user's rows by status and
 * deletedAt, while getAllForUser returns both kinds.
 */
package com.welvavo.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
public final class BriefingDayDao_Impl implements BriefingDayDao {
  // The database every method runs against. Its beginTransaction/endTransaction pairs give each
  // write all-or-nothing behaviour, and the shared statements below are tied to it.
  private final RoomDatabase __db;

  // Used by both insertAll and upsert. Its query and its bind method together fix a column order
  // that must stay identical in both places.
  private final EntityInsertionAdapter<BriefingDayEntity> __insertionAdapterOfBriefingDayEntity;

  // One compiled DELETE reused across calls and bound with a fresh userId each time. Every acquire
  // must be matched by a release so the next caller can reuse the statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForUser;

  // One compiled UPDATE reused by every softDelete call. It uses the same acquire/release pairing
  // as the delete statement.
  private final SharedSQLiteStatement __preparedStmtOfSoftDelete;

  // Only builds the adapter and the two shared statements. No SQL executes here; each statement
  // runs only when its method is called.
  public BriefingDayDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter supplies two pieces to Room: the SQL text and a bind step that fills
    // its placeholders from one entity. Room repeats the bind step for each entity passed to
    // insert.
    this.__insertionAdapterOfBriefingDayEntity = new EntityInsertionAdapter<BriefingDayEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a new row that collides with an existing one on a primary-key or unique
        // constraint removes the old row first. A write therefore replaces the whole row and never
        // merges fields. The 27 placeholders map in order to bind positions 1 through 27 below.
        // Adding or moving a column means changing the column list, the placeholder count and
        // every bind index together.
        return "INSERT OR REPLACE INTO `briefing_days` (`id`,`userId`,`startedAt`,`status`,`archivedAt`,`tripId`,`headerLatitude`,`headerLongitude`,`headerWaveHeightM`,`headerWaveDirectionDeg`,`headerCurrentVelocityMs`,`headerCurrentDirectionDeg`,`headerWindSpeedKt`,`headerWindGustKt`,`headerWindDirectionDeg`,`headerWaterTempC`,`headerAirTempC`,`alcoholUnitsLast12h`,`caffeineServingsLast8h`,`dives`,`updatedAt`,`syncState`,`syncVersion`,`deletedAt`,`rejectionCount`,`lastRejectedAt`,`lastServerVersionSeen`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Positions are 1-based and follow the column list exactly. For example, an entity with
      // archivedAt null and tripId "t1" gets NULL at position 5 and "t1" at position 6.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BriefingDayEntity entity) {
        // id, userId, startedAt and status are bound with no null branch, so rows written here
        // always carry a value in these four columns.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getUserId());
        statement.bindString(3, entity.getStartedAt());
        statement.bindString(4, entity.getStatus());
        // Nullable text fields are tested first, and a null getter result is written as SQL NULL
        // rather than passed to bindString.
        if (entity.getArchivedAt() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getArchivedAt());
        }
        if (entity.getTripId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getTripId());
        }
        // Header readings are boxed Double values and are unboxed only in the else branch.
        // Unboxing a null would throw NullPointerException, so a missing reading is stored as
        // NULL. A reading of 0.0 is a real value and is stored as 0.0, not NULL.
        if (entity.getHeaderLatitude() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getHeaderLatitude());
        }
        if (entity.getHeaderLongitude() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getHeaderLongitude());
        }
        if (entity.getHeaderWaveHeightM() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getHeaderWaveHeightM());
        }
        if (entity.getHeaderWaveDirectionDeg() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.getHeaderWaveDirectionDeg());
        }
        if (entity.getHeaderCurrentVelocityMs() == null) {
          statement.bindNull(11);
        } else {
          statement.bindDouble(11, entity.getHeaderCurrentVelocityMs());
        }
        if (entity.getHeaderCurrentDirectionDeg() == null) {
          statement.bindNull(12);
        } else {
          statement.bindDouble(12, entity.getHeaderCurrentDirectionDeg());
        }
        if (entity.getHeaderWindSpeedKt() == null) {
          statement.bindNull(13);
        } else {
          statement.bindDouble(13, entity.getHeaderWindSpeedKt());
        }
        if (entity.getHeaderWindGustKt() == null) {
          statement.bindNull(14);
        } else {
          statement.bindDouble(14, entity.getHeaderWindGustKt());
        }
        if (entity.getHeaderWindDirectionDeg() == null) {
          statement.bindNull(15);
        } else {
          statement.bindDouble(15, entity.getHeaderWindDirectionDeg());
        }
        if (entity.getHeaderWaterTempC() == null) {
          statement.bindNull(16);
        } else {
          statement.bindDouble(16, entity.getHeaderWaterTempC());
        }
        if (entity.getHeaderAirTempC() == null) {
          statement.bindNull(17);
        } else {
          statement.bindDouble(17, entity.getHeaderAirTempC());
        }
        // Alcohol and caffeine values are bound as plain doubles with no null branch, so every
        // stored row has a number here; zero is stored as 0.0.
        statement.bindDouble(18, entity.getAlcoholUnitsLast12h());
        statement.bindDouble(19, entity.getCaffeineServingsLast8h());
        // dives is written as one text column straight from the entity. No type converter is
        // involved, so whatever string the entity holds is stored unchanged.
        statement.bindString(20, entity.getDives());
        statement.bindString(21, entity.getUpdatedAt());
        statement.bindString(22, entity.getSyncState());
        // syncVersion is a long. rejectionCount, at position 25, is an int widened to long by
        // bindLong. Neither can become NULL through this adapter.
        statement.bindLong(23, entity.getSyncVersion());
        if (entity.getDeletedAt() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getDeletedAt());
        }
        statement.bindLong(25, entity.getRejectionCount());
        if (entity.getLastRejectedAt() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getLastRejectedAt());
        }
        // lastServerVersionSeen is a boxed Long, so an absent value is stored as NULL and stays
        // distinct from a stored version 0.
        if (entity.getLastServerVersionSeen() == null) {
          statement.bindNull(27);
        } else {
          statement.bindLong(27, entity.getLastServerVersionSeen());
        }
      }
    };
    // Deletes every row of one user in a single statement, whatever its status or deletedAt value.
    this.__preparedStmtOfDeleteAllForUser = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM briefing_days WHERE userId = ?";
        return _query;
      }
    };
    // Shared UPDATE that soft-deletes one row of one user by changing three columns instead of
    // removing the row.
    this.__preparedStmtOfSoftDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Sets only the three listed columns. Placeholders 1 to 3 are the new values and 4 and 5
        // select the row, which is why softDelete binds deletedAt, updatedAt, syncState, id,
        // userId in that order. Matching on both id and userId leaves a row with the same id but
        // another owner untouched. The surrounding newlines and spaces are whitespace that SQLite
        // ignores.
        final String _query = "\n"
                + "        UPDATE briefing_days\n"
                + "        SET deletedAt = ?, updatedAt = ?, syncState = ?\n"
                + "        WHERE id = ? AND userId = ?\n"
                + "    ";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction. If any row fails, setTransactionSuccessful is
  // skipped and endTransaction rolls back every row already written in this call. Rows are written
  // in list order, so if two entries collide on a key, the later one is the row left in the table.
  // An empty list opens and commits a transaction that writes nothing.
  @Override
  public void insertAll(@NonNull final List<BriefingDayEntity> days) {
    // Room rejects this blocking call when the current thread is already inside a suspending
    // (coroutine) transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBriefingDayEntity.insert(days);
      // Marking success must come after the last insert. endTransaction commits only if this line
      // was reached.
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is always closed. After an exception it ends without
      // the success mark, which rolls the transaction back.
      __db.endTransaction();
    }
  }

  // Single-entity counterpart of insertAll using the same INSERT OR REPLACE. An existing row is
  // fully overwritten, so the caller must pass every field with the value it wants kept, including
  // sync fields such as syncVersion, rejectionCount and lastServerVersionSeen.
  @Override
  public void upsert(@NonNull final BriefingDayEntity briefingDay) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The same adapter as insertAll, called with one entity instead of a list.
      __insertionAdapterOfBriefingDayEntity.insert(briefingDay);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the interface's default replaceAll body inside one transaction, so everything that body
  // writes commits together. If the body throws, setTransactionSuccessful is skipped and all of
  // its writes are rolled back.
  @Override
  public void replaceAll(@NonNull final String userId,
      @NonNull final List<BriefingDayEntity> days) {
    __db.beginTransaction();
    try {
      // Passing this as the receiver makes the default body's calls to DAO methods run on this
      // instance, inside the transaction opened above.
      BriefingDayDao.DefaultImpls.replaceAll(this, userId, days);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Physically removes every row of the given user, including soft-deleted ones; other users' rows
  // are not touched. A userId with no rows deletes nothing and raises no error, because the
  // affected-row count is not checked.
  @Override
  public void deleteAllForUser(@NonNull final String userId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. The release in the outer finally returns it
    // even if the delete or the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForUser.acquire();
    int _argIndex = 1;
    // The single placeholder is the userId in the WHERE clause.
    _stmt.bindString(_argIndex, userId);
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the number of rows affected, and this method discards it.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Release happens after endTransaction, so the statement goes back for reuse only once this
      // call's work is finished or rolled back.
      __preparedStmtOfDeleteAllForUser.release(_stmt);
    }
  }

  // Marks one row deleted without removing it. The row stays in getAllForUser, drops out of
  // getActiveForUser, and appears in getArchivedForUser because deletedAt becomes non-NULL. For
  // example, an ACTIVE row soft-deleted with deletedAt "x" matches the archived query's deletedAt
  // IS NOT NULL branch while its status stays ACTIVE. If no row matches both id and userId,
  // nothing changes and no error is raised.
  @Override
  public void softDelete(@NonNull final String id, @NonNull final String userId,
      @NonNull final String deletedAt, @NonNull final String updatedAt,
      @NonNull final String syncState) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSoftDelete.acquire();
    int _argIndex = 1;
    // The bind order follows the placeholders in the UPDATE: the three new values first, then id
    // and userId for the WHERE clause. Swapping any two would write a value into the wrong column
    // or match no row.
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
        // The affected-row count is discarded, so the caller cannot tell from this method whether
        // a row was marked.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Returns the shared statement after the transaction ends, whether the update succeeded or
      // threw.
      __preparedStmtOfSoftDelete.release(_stmt);
    }
  }

  // Returns every row of the user regardless of status or deletedAt, so soft-deleted and archived
  // rows are included. The query has no ORDER BY, so the row order is whatever SQLite returns and
  // callers must not rely on it. An unknown user yields an empty list, never null.
  @Override
  @NonNull
  public List<BriefingDayEntity> getAllForUser(@NonNull final String userId) {
    final String _sql = "SELECT * FROM briefing_days WHERE userId = ?";
    // Pooled query object sized for one argument. The release in the finally returns it to the
    // pool after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // Runs the query and returns its cursor. The null argument means no cancellation signal is
    // attached.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow fails at
      // once if the result lacks a column the entity needs, rather than reading a wrong column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfArchivedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "archivedAt");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
      final int _cursorIndexOfHeaderLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "headerLatitude");
      final int _cursorIndexOfHeaderLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "headerLongitude");
      final int _cursorIndexOfHeaderWaveHeightM = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWaveHeightM");
      final int _cursorIndexOfHeaderWaveDirectionDeg = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWaveDirectionDeg");
      final int _cursorIndexOfHeaderCurrentVelocityMs = CursorUtil.getColumnIndexOrThrow(_cursor, "headerCurrentVelocityMs");
      final int _cursorIndexOfHeaderCurrentDirectionDeg = CursorUtil.getColumnIndexOrThrow(_cursor, "headerCurrentDirectionDeg");
      final int _cursorIndexOfHeaderWindSpeedKt = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWindSpeedKt");
      final int _cursorIndexOfHeaderWindGustKt = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWindGustKt");
      final int _cursorIndexOfHeaderWindDirectionDeg = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWindDirectionDeg");
      final int _cursorIndexOfHeaderWaterTempC = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWaterTempC");
      final int _cursorIndexOfHeaderAirTempC = CursorUtil.getColumnIndexOrThrow(_cursor, "headerAirTempC");
      final int _cursorIndexOfAlcoholUnitsLast12h = CursorUtil.getColumnIndexOrThrow(_cursor, "alcoholUnitsLast12h");
      final int _cursorIndexOfCaffeineServingsLast8h = CursorUtil.getColumnIndexOrThrow(_cursor, "caffeineServingsLast8h");
      final int _cursorIndexOfDives = CursorUtil.getColumnIndexOrThrow(_cursor, "dives");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncVersion");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfRejectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectionCount");
      final int _cursorIndexOfLastRejectedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRejectedAt");
      final int _cursorIndexOfLastServerVersionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerVersionSeen");
      // The list is presized with the cursor's row count, and the loop then reads each row once in
      // cursor order.
      final List<BriefingDayEntity> _result = new ArrayList<BriefingDayEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BriefingDayEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpStartedAt;
        _tmpStartedAt = _cursor.getString(_cursorIndexOfStartedAt);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpArchivedAt;
        // Nullable columns are checked with isNull first, so a SQL NULL becomes null instead of
        // whatever the typed getter would return for NULL.
        if (_cursor.isNull(_cursorIndexOfArchivedAt)) {
          _tmpArchivedAt = null;
        } else {
          _tmpArchivedAt = _cursor.getString(_cursorIndexOfArchivedAt);
        }
        final String _tmpTripId;
        if (_cursor.isNull(_cursorIndexOfTripId)) {
          _tmpTripId = null;
        } else {
          _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
        }
        // Header values are read into boxed Doubles, so a stored NULL comes back as null while a
        // stored 0.0 comes back as 0.0.
        final Double _tmpHeaderLatitude;
        if (_cursor.isNull(_cursorIndexOfHeaderLatitude)) {
          _tmpHeaderLatitude = null;
        } else {
          _tmpHeaderLatitude = _cursor.getDouble(_cursorIndexOfHeaderLatitude);
        }
        final Double _tmpHeaderLongitude;
        if (_cursor.isNull(_cursorIndexOfHeaderLongitude)) {
          _tmpHeaderLongitude = null;
        } else {
          _tmpHeaderLongitude = _cursor.getDouble(_cursorIndexOfHeaderLongitude);
        }
        final Double _tmpHeaderWaveHeightM;
        if (_cursor.isNull(_cursorIndexOfHeaderWaveHeightM)) {
          _tmpHeaderWaveHeightM = null;
        } else {
          _tmpHeaderWaveHeightM = _cursor.getDouble(_cursorIndexOfHeaderWaveHeightM);
        }
        final Double _tmpHeaderWaveDirectionDeg;
        if (_cursor.isNull(_cursorIndexOfHeaderWaveDirectionDeg)) {
          _tmpHeaderWaveDirectionDeg = null;
        } else {
          _tmpHeaderWaveDirectionDeg = _cursor.getDouble(_cursorIndexOfHeaderWaveDirectionDeg);
        }
        final Double _tmpHeaderCurrentVelocityMs;
        if (_cursor.isNull(_cursorIndexOfHeaderCurrentVelocityMs)) {
          _tmpHeaderCurrentVelocityMs = null;
        } else {
          _tmpHeaderCurrentVelocityMs = _cursor.getDouble(_cursorIndexOfHeaderCurrentVelocityMs);
        }
        final Double _tmpHeaderCurrentDirectionDeg;
        if (_cursor.isNull(_cursorIndexOfHeaderCurrentDirectionDeg)) {
          _tmpHeaderCurrentDirectionDeg = null;
        } else {
          _tmpHeaderCurrentDirectionDeg = _cursor.getDouble(_cursorIndexOfHeaderCurrentDirectionDeg);
        }
        final Double _tmpHeaderWindSpeedKt;
        if (_cursor.isNull(_cursorIndexOfHeaderWindSpeedKt)) {
          _tmpHeaderWindSpeedKt = null;
        } else {
          _tmpHeaderWindSpeedKt = _cursor.getDouble(_cursorIndexOfHeaderWindSpeedKt);
        }
        final Double _tmpHeaderWindGustKt;
        if (_cursor.isNull(_cursorIndexOfHeaderWindGustKt)) {
          _tmpHeaderWindGustKt = null;
        } else {
          _tmpHeaderWindGustKt = _cursor.getDouble(_cursorIndexOfHeaderWindGustKt);
        }
        final Double _tmpHeaderWindDirectionDeg;
        if (_cursor.isNull(_cursorIndexOfHeaderWindDirectionDeg)) {
          _tmpHeaderWindDirectionDeg = null;
        } else {
          _tmpHeaderWindDirectionDeg = _cursor.getDouble(_cursorIndexOfHeaderWindDirectionDeg);
        }
        final Double _tmpHeaderWaterTempC;
        if (_cursor.isNull(_cursorIndexOfHeaderWaterTempC)) {
          _tmpHeaderWaterTempC = null;
        } else {
          _tmpHeaderWaterTempC = _cursor.getDouble(_cursorIndexOfHeaderWaterTempC);
        }
        final Double _tmpHeaderAirTempC;
        if (_cursor.isNull(_cursorIndexOfHeaderAirTempC)) {
          _tmpHeaderAirTempC = null;
        } else {
          _tmpHeaderAirTempC = _cursor.getDouble(_cursorIndexOfHeaderAirTempC);
        }
        // Columns that the binder never writes as NULL are read with no isNull check, straight
        // into primitives or strings.
        final double _tmpAlcoholUnitsLast12h;
        _tmpAlcoholUnitsLast12h = _cursor.getDouble(_cursorIndexOfAlcoholUnitsLast12h);
        final double _tmpCaffeineServingsLast8h;
        _tmpCaffeineServingsLast8h = _cursor.getDouble(_cursorIndexOfCaffeineServingsLast8h);
        final String _tmpDives;
        _tmpDives = _cursor.getString(_cursorIndexOfDives);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpSyncState;
        _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
        final long _tmpSyncVersion;
        _tmpSyncVersion = _cursor.getLong(_cursorIndexOfSyncVersion);
        final String _tmpDeletedAt;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmpDeletedAt = null;
        } else {
          _tmpDeletedAt = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        final int _tmpRejectionCount;
        _tmpRejectionCount = _cursor.getInt(_cursorIndexOfRejectionCount);
        final String _tmpLastRejectedAt;
        if (_cursor.isNull(_cursorIndexOfLastRejectedAt)) {
          _tmpLastRejectedAt = null;
        } else {
          _tmpLastRejectedAt = _cursor.getString(_cursorIndexOfLastRejectedAt);
        }
        // Read as a boxed Long, so NULL stays null and is not confused with version 0.
        final Long _tmpLastServerVersionSeen;
        if (_cursor.isNull(_cursorIndexOfLastServerVersionSeen)) {
          _tmpLastServerVersionSeen = null;
        } else {
          _tmpLastServerVersionSeen = _cursor.getLong(_cursorIndexOfLastServerVersionSeen);
        }
        // Arguments follow the table's column order. Any change to the entity constructor's
        // parameter order has to be mirrored here and in the two other readers.
        _item = new BriefingDayEntity(_tmpId,_tmpUserId,_tmpStartedAt,_tmpStatus,_tmpArchivedAt,_tmpTripId,_tmpHeaderLatitude,_tmpHeaderLongitude,_tmpHeaderWaveHeightM,_tmpHeaderWaveDirectionDeg,_tmpHeaderCurrentVelocityMs,_tmpHeaderCurrentDirectionDeg,_tmpHeaderWindSpeedKt,_tmpHeaderWindGustKt,_tmpHeaderWindDirectionDeg,_tmpHeaderWaterTempC,_tmpHeaderAirTempC,_tmpAlcoholUnitsLast12h,_tmpCaffeineServingsLast8h,_tmpDives,_tmpUpdatedAt,_tmpSyncState,_tmpSyncVersion,_tmpDeletedAt,_tmpRejectionCount,_tmpLastRejectedAt,_tmpLastServerVersionSeen);
        _result.add(_item);
      }
      // The list holds fully built entities; the cursor is no longer needed once this returns.
      return _result;
    } finally {
      // The cursor is closed before the query object is released, on both the normal and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns one row whose status is exactly 'ACTIVE' and whose deletedAt is NULL, or null when
  // there is none. LIMIT 1 comes with no ORDER BY, so if several such rows exist for the user, the
  // query does not define which one comes back.
  @Override
  @Nullable
  public BriefingDayEntity getActiveForUser(@NonNull final String userId) {
    // The literal comparison is case-sensitive under SQLite's default collation, so a status
    // stored as 'active' would not match.
    final String _sql = "SELECT * FROM briefing_days WHERE userId = ? AND status = 'ACTIVE' AND deletedAt IS NULL LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfArchivedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "archivedAt");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
      final int _cursorIndexOfHeaderLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "headerLatitude");
      final int _cursorIndexOfHeaderLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "headerLongitude");
      final int _cursorIndexOfHeaderWaveHeightM = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWaveHeightM");
      final int _cursorIndexOfHeaderWaveDirectionDeg = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWaveDirectionDeg");
      final int _cursorIndexOfHeaderCurrentVelocityMs = CursorUtil.getColumnIndexOrThrow(_cursor, "headerCurrentVelocityMs");
      final int _cursorIndexOfHeaderCurrentDirectionDeg = CursorUtil.getColumnIndexOrThrow(_cursor, "headerCurrentDirectionDeg");
      final int _cursorIndexOfHeaderWindSpeedKt = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWindSpeedKt");
      final int _cursorIndexOfHeaderWindGustKt = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWindGustKt");
      final int _cursorIndexOfHeaderWindDirectionDeg = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWindDirectionDeg");
      final int _cursorIndexOfHeaderWaterTempC = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWaterTempC");
      final int _cursorIndexOfHeaderAirTempC = CursorUtil.getColumnIndexOrThrow(_cursor, "headerAirTempC");
      final int _cursorIndexOfAlcoholUnitsLast12h = CursorUtil.getColumnIndexOrThrow(_cursor, "alcoholUnitsLast12h");
      final int _cursorIndexOfCaffeineServingsLast8h = CursorUtil.getColumnIndexOrThrow(_cursor, "caffeineServingsLast8h");
      final int _cursorIndexOfDives = CursorUtil.getColumnIndexOrThrow(_cursor, "dives");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncVersion");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfRejectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectionCount");
      final int _cursorIndexOfLastRejectedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRejectedAt");
      final int _cursorIndexOfLastServerVersionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerVersionSeen");
      final BriefingDayEntity _result;
      // moveToFirst returns false on an empty result, which leads to the null return below. At
      // most one row is read because of LIMIT 1.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpStartedAt;
        _tmpStartedAt = _cursor.getString(_cursorIndexOfStartedAt);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpArchivedAt;
        if (_cursor.isNull(_cursorIndexOfArchivedAt)) {
          _tmpArchivedAt = null;
        } else {
          _tmpArchivedAt = _cursor.getString(_cursorIndexOfArchivedAt);
        }
        final String _tmpTripId;
        if (_cursor.isNull(_cursorIndexOfTripId)) {
          _tmpTripId = null;
        } else {
          _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
        }
        final Double _tmpHeaderLatitude;
        if (_cursor.isNull(_cursorIndexOfHeaderLatitude)) {
          _tmpHeaderLatitude = null;
        } else {
          _tmpHeaderLatitude = _cursor.getDouble(_cursorIndexOfHeaderLatitude);
        }
        final Double _tmpHeaderLongitude;
        if (_cursor.isNull(_cursorIndexOfHeaderLongitude)) {
          _tmpHeaderLongitude = null;
        } else {
          _tmpHeaderLongitude = _cursor.getDouble(_cursorIndexOfHeaderLongitude);
        }
        final Double _tmpHeaderWaveHeightM;
        if (_cursor.isNull(_cursorIndexOfHeaderWaveHeightM)) {
          _tmpHeaderWaveHeightM = null;
        } else {
          _tmpHeaderWaveHeightM = _cursor.getDouble(_cursorIndexOfHeaderWaveHeightM);
        }
        final Double _tmpHeaderWaveDirectionDeg;
        if (_cursor.isNull(_cursorIndexOfHeaderWaveDirectionDeg)) {
          _tmpHeaderWaveDirectionDeg = null;
        } else {
          _tmpHeaderWaveDirectionDeg = _cursor.getDouble(_cursorIndexOfHeaderWaveDirectionDeg);
        }
        final Double _tmpHeaderCurrentVelocityMs;
        if (_cursor.isNull(_cursorIndexOfHeaderCurrentVelocityMs)) {
          _tmpHeaderCurrentVelocityMs = null;
        } else {
          _tmpHeaderCurrentVelocityMs = _cursor.getDouble(_cursorIndexOfHeaderCurrentVelocityMs);
        }
        final Double _tmpHeaderCurrentDirectionDeg;
        if (_cursor.isNull(_cursorIndexOfHeaderCurrentDirectionDeg)) {
          _tmpHeaderCurrentDirectionDeg = null;
        } else {
          _tmpHeaderCurrentDirectionDeg = _cursor.getDouble(_cursorIndexOfHeaderCurrentDirectionDeg);
        }
        final Double _tmpHeaderWindSpeedKt;
        if (_cursor.isNull(_cursorIndexOfHeaderWindSpeedKt)) {
          _tmpHeaderWindSpeedKt = null;
        } else {
          _tmpHeaderWindSpeedKt = _cursor.getDouble(_cursorIndexOfHeaderWindSpeedKt);
        }
        final Double _tmpHeaderWindGustKt;
        if (_cursor.isNull(_cursorIndexOfHeaderWindGustKt)) {
          _tmpHeaderWindGustKt = null;
        } else {
          _tmpHeaderWindGustKt = _cursor.getDouble(_cursorIndexOfHeaderWindGustKt);
        }
        final Double _tmpHeaderWindDirectionDeg;
        if (_cursor.isNull(_cursorIndexOfHeaderWindDirectionDeg)) {
          _tmpHeaderWindDirectionDeg = null;
        } else {
          _tmpHeaderWindDirectionDeg = _cursor.getDouble(_cursorIndexOfHeaderWindDirectionDeg);
        }
        final Double _tmpHeaderWaterTempC;
        if (_cursor.isNull(_cursorIndexOfHeaderWaterTempC)) {
          _tmpHeaderWaterTempC = null;
        } else {
          _tmpHeaderWaterTempC = _cursor.getDouble(_cursorIndexOfHeaderWaterTempC);
        }
        final Double _tmpHeaderAirTempC;
        if (_cursor.isNull(_cursorIndexOfHeaderAirTempC)) {
          _tmpHeaderAirTempC = null;
        } else {
          _tmpHeaderAirTempC = _cursor.getDouble(_cursorIndexOfHeaderAirTempC);
        }
        final double _tmpAlcoholUnitsLast12h;
        _tmpAlcoholUnitsLast12h = _cursor.getDouble(_cursorIndexOfAlcoholUnitsLast12h);
        final double _tmpCaffeineServingsLast8h;
        _tmpCaffeineServingsLast8h = _cursor.getDouble(_cursorIndexOfCaffeineServingsLast8h);
        final String _tmpDives;
        _tmpDives = _cursor.getString(_cursorIndexOfDives);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpSyncState;
        _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
        final long _tmpSyncVersion;
        _tmpSyncVersion = _cursor.getLong(_cursorIndexOfSyncVersion);
        final String _tmpDeletedAt;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmpDeletedAt = null;
        } else {
          _tmpDeletedAt = _cursor.getString(_cursorIndexOfDeletedAt);
        }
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
        // Builds the entity from the first row only, using the same column-to-argument order as
        // the list readers.
        _result = new BriefingDayEntity(_tmpId,_tmpUserId,_tmpStartedAt,_tmpStatus,_tmpArchivedAt,_tmpTripId,_tmpHeaderLatitude,_tmpHeaderLongitude,_tmpHeaderWaveHeightM,_tmpHeaderWaveDirectionDeg,_tmpHeaderCurrentVelocityMs,_tmpHeaderCurrentDirectionDeg,_tmpHeaderWindSpeedKt,_tmpHeaderWindGustKt,_tmpHeaderWindDirectionDeg,_tmpHeaderWaterTempC,_tmpHeaderAirTempC,_tmpAlcoholUnitsLast12h,_tmpCaffeineServingsLast8h,_tmpDives,_tmpUpdatedAt,_tmpSyncState,_tmpSyncVersion,_tmpDeletedAt,_tmpRejectionCount,_tmpLastRejectedAt,_tmpLastServerVersionSeen);
      } else {
        // No active, non-deleted row exists for this user.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query object is released after the cursor is closed, whether an entity, null or an
      // exception came out.
      _statement.release();
    }
  }

  // Covers every row of the user that getActiveForUser's conditions exclude: status other than
  // 'ACTIVE', or a set deletedAt. Status 'ARCHIVED' with deletedAt NULL is included. Status
  // 'ACTIVE' with deletedAt set is also included. Status 'ACTIVE' with deletedAt NULL is excluded
  // and is exactly what the active lookup finds. Order is unspecified, and an empty result gives
  // an empty list.
  @Override
  @NonNull
  public List<BriefingDayEntity> getArchivedForUser(@NonNull final String userId) {
    // If a row had a NULL status and a NULL deletedAt, status != 'ACTIVE' would evaluate to NULL
    // and the row would appear in neither this list nor the active lookup. The bind step above
    // always writes a status string, so rows stored through this class have one.
    final String _sql = "SELECT * FROM briefing_days WHERE userId = ? AND (status != 'ACTIVE' OR deletedAt IS NOT NULL)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfArchivedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "archivedAt");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
      final int _cursorIndexOfHeaderLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "headerLatitude");
      final int _cursorIndexOfHeaderLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "headerLongitude");
      final int _cursorIndexOfHeaderWaveHeightM = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWaveHeightM");
      final int _cursorIndexOfHeaderWaveDirectionDeg = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWaveDirectionDeg");
      final int _cursorIndexOfHeaderCurrentVelocityMs = CursorUtil.getColumnIndexOrThrow(_cursor, "headerCurrentVelocityMs");
      final int _cursorIndexOfHeaderCurrentDirectionDeg = CursorUtil.getColumnIndexOrThrow(_cursor, "headerCurrentDirectionDeg");
      final int _cursorIndexOfHeaderWindSpeedKt = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWindSpeedKt");
      final int _cursorIndexOfHeaderWindGustKt = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWindGustKt");
      final int _cursorIndexOfHeaderWindDirectionDeg = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWindDirectionDeg");
      final int _cursorIndexOfHeaderWaterTempC = CursorUtil.getColumnIndexOrThrow(_cursor, "headerWaterTempC");
      final int _cursorIndexOfHeaderAirTempC = CursorUtil.getColumnIndexOrThrow(_cursor, "headerAirTempC");
      final int _cursorIndexOfAlcoholUnitsLast12h = CursorUtil.getColumnIndexOrThrow(_cursor, "alcoholUnitsLast12h");
      final int _cursorIndexOfCaffeineServingsLast8h = CursorUtil.getColumnIndexOrThrow(_cursor, "caffeineServingsLast8h");
      final int _cursorIndexOfDives = CursorUtil.getColumnIndexOrThrow(_cursor, "dives");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncVersion");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfRejectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectionCount");
      final int _cursorIndexOfLastRejectedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRejectedAt");
      final int _cursorIndexOfLastServerVersionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerVersionSeen");
      // Presized from the row count, then filled in cursor order just as in getAllForUser.
      final List<BriefingDayEntity> _result = new ArrayList<BriefingDayEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BriefingDayEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpStartedAt;
        _tmpStartedAt = _cursor.getString(_cursorIndexOfStartedAt);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpArchivedAt;
        if (_cursor.isNull(_cursorIndexOfArchivedAt)) {
          _tmpArchivedAt = null;
        } else {
          _tmpArchivedAt = _cursor.getString(_cursorIndexOfArchivedAt);
        }
        final String _tmpTripId;
        if (_cursor.isNull(_cursorIndexOfTripId)) {
          _tmpTripId = null;
        } else {
          _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
        }
        final Double _tmpHeaderLatitude;
        if (_cursor.isNull(_cursorIndexOfHeaderLatitude)) {
          _tmpHeaderLatitude = null;
        } else {
          _tmpHeaderLatitude = _cursor.getDouble(_cursorIndexOfHeaderLatitude);
        }
        final Double _tmpHeaderLongitude;
        if (_cursor.isNull(_cursorIndexOfHeaderLongitude)) {
          _tmpHeaderLongitude = null;
        } else {
          _tmpHeaderLongitude = _cursor.getDouble(_cursorIndexOfHeaderLongitude);
        }
        final Double _tmpHeaderWaveHeightM;
        if (_cursor.isNull(_cursorIndexOfHeaderWaveHeightM)) {
          _tmpHeaderWaveHeightM = null;
        } else {
          _tmpHeaderWaveHeightM = _cursor.getDouble(_cursorIndexOfHeaderWaveHeightM);
        }
        final Double _tmpHeaderWaveDirectionDeg;
        if (_cursor.isNull(_cursorIndexOfHeaderWaveDirectionDeg)) {
          _tmpHeaderWaveDirectionDeg = null;
        } else {
          _tmpHeaderWaveDirectionDeg = _cursor.getDouble(_cursorIndexOfHeaderWaveDirectionDeg);
        }
        final Double _tmpHeaderCurrentVelocityMs;
        if (_cursor.isNull(_cursorIndexOfHeaderCurrentVelocityMs)) {
          _tmpHeaderCurrentVelocityMs = null;
        } else {
          _tmpHeaderCurrentVelocityMs = _cursor.getDouble(_cursorIndexOfHeaderCurrentVelocityMs);
        }
        final Double _tmpHeaderCurrentDirectionDeg;
        if (_cursor.isNull(_cursorIndexOfHeaderCurrentDirectionDeg)) {
          _tmpHeaderCurrentDirectionDeg = null;
        } else {
          _tmpHeaderCurrentDirectionDeg = _cursor.getDouble(_cursorIndexOfHeaderCurrentDirectionDeg);
        }
        final Double _tmpHeaderWindSpeedKt;
        if (_cursor.isNull(_cursorIndexOfHeaderWindSpeedKt)) {
          _tmpHeaderWindSpeedKt = null;
        } else {
          _tmpHeaderWindSpeedKt = _cursor.getDouble(_cursorIndexOfHeaderWindSpeedKt);
        }
        final Double _tmpHeaderWindGustKt;
        if (_cursor.isNull(_cursorIndexOfHeaderWindGustKt)) {
          _tmpHeaderWindGustKt = null;
        } else {
          _tmpHeaderWindGustKt = _cursor.getDouble(_cursorIndexOfHeaderWindGustKt);
        }
        final Double _tmpHeaderWindDirectionDeg;
        if (_cursor.isNull(_cursorIndexOfHeaderWindDirectionDeg)) {
          _tmpHeaderWindDirectionDeg = null;
        } else {
          _tmpHeaderWindDirectionDeg = _cursor.getDouble(_cursorIndexOfHeaderWindDirectionDeg);
        }
        final Double _tmpHeaderWaterTempC;
        if (_cursor.isNull(_cursorIndexOfHeaderWaterTempC)) {
          _tmpHeaderWaterTempC = null;
        } else {
          _tmpHeaderWaterTempC = _cursor.getDouble(_cursorIndexOfHeaderWaterTempC);
        }
        final Double _tmpHeaderAirTempC;
        if (_cursor.isNull(_cursorIndexOfHeaderAirTempC)) {
          _tmpHeaderAirTempC = null;
        } else {
          _tmpHeaderAirTempC = _cursor.getDouble(_cursorIndexOfHeaderAirTempC);
        }
        final double _tmpAlcoholUnitsLast12h;
        _tmpAlcoholUnitsLast12h = _cursor.getDouble(_cursorIndexOfAlcoholUnitsLast12h);
        final double _tmpCaffeineServingsLast8h;
        _tmpCaffeineServingsLast8h = _cursor.getDouble(_cursorIndexOfCaffeineServingsLast8h);
        final String _tmpDives;
        _tmpDives = _cursor.getString(_cursorIndexOfDives);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpSyncState;
        _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
        final long _tmpSyncVersion;
        _tmpSyncVersion = _cursor.getLong(_cursorIndexOfSyncVersion);
        final String _tmpDeletedAt;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmpDeletedAt = null;
        } else {
          _tmpDeletedAt = _cursor.getString(_cursorIndexOfDeletedAt);
        }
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
        // Same argument order as the other two readers, so all three rebuild identical entities
        // from identical rows.
        _item = new BriefingDayEntity(_tmpId,_tmpUserId,_tmpStartedAt,_tmpStatus,_tmpArchivedAt,_tmpTripId,_tmpHeaderLatitude,_tmpHeaderLongitude,_tmpHeaderWaveHeightM,_tmpHeaderWaveDirectionDeg,_tmpHeaderCurrentVelocityMs,_tmpHeaderCurrentDirectionDeg,_tmpHeaderWindSpeedKt,_tmpHeaderWindGustKt,_tmpHeaderWindDirectionDeg,_tmpHeaderWaterTempC,_tmpHeaderAirTempC,_tmpAlcoholUnitsLast12h,_tmpCaffeineServingsLast8h,_tmpDives,_tmpUpdatedAt,_tmpSyncState,_tmpSyncVersion,_tmpDeletedAt,_tmpRejectionCount,_tmpLastRejectedAt,_tmpLastServerVersionSeen);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, on every exit path.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column maps directly to a string, double or integer
  // binding, so no type-converter class is needed for this table.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
