/*
 * Stores and loads DiveLogEntity rows in the dive_logs table through Room, running every call
 * synchronously on the calling thread. Writes go through one insert-or-replace adapter whose bind
 * step fills 74 placeholders in the same order as its column list. Full-row reads resolve each
 * column index by name and rebuild entities field by field, testing isNull on the nullable
 * columns. Every read and delete is scoped to a single userId and either excludes or targets rows
 * by isPendingPurge; deleteAllForUser is the one delete that ignores that flag. Each write runs
 * inside a transaction on the shared RoomDatabase, and pooled statements and cursors are freed in
 * finally blocks.
 */
package com.welvavo.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The warning suppression covers the whole class, which extends the abstract DiveLogDao. Each
 * override either runs its own SQL or, in the case of replaceAllForDevice, wraps the inherited
 * body in a transaction. The instance keeps no per-call data in fields: apart from the reusable
 * compiled statements, all state lives in the database itself.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DiveLogDao_Impl extends DiveLogDao {
  // Every statement is compiled against this database and every transaction is opened on it. The
  // insertion adapter and both shared delete statements are built on this same instance, so their
  // writes join whatever transaction is open on it at the time.
  private final RoomDatabase __db;

  // This single writer serves both upsert and upsertAll. It holds one INSERT OR REPLACE statement
  // and rebinds all 74 parameters for each entity it writes, so the column order in createQuery
  // and the index order in bind must never drift apart.
  private final EntityInsertionAdapter<DiveLogEntity> __insertionAdapterOfDiveLogEntity;

  // A reusable DELETE scoped to one user and one device that leaves purge-flagged rows alone.
  // deleteAllForDevice borrows it and hands it back on every call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForDevice;

  // A reusable DELETE that matches on userId alone, with no isPendingPurge or deletedAt condition,
  // so it clears every row the user owns.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForUser;

  // The constructor only wires the three writers to the database. Each one supplies its SQL
  // through createQuery, and that text is what gets compiled against __db when the writer is first
  // put to use.
  public DiveLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // createQuery and bind must stay in lockstep: placeholder n receives the value of the nth
    // column named in the list. Adding a column therefore means adding its name, one more question
    // mark, and a bind call at the matching index, or later values shift into the wrong columns.
    this.__insertionAdapterOfDiveLogEntity = new EntityInsertionAdapter<DiveLogEntity>(__db) {
      @Override
      protected String createQuery() {
        // With INSERT OR REPLACE, an incoming row that clashes with an existing row on a unique or
        // primary key makes SQLite delete the old row and insert the new one. An upsert therefore
        // rewrites all 74 columns instead of merging, and any field the caller leaves null
        // overwrites the stored value with NULL.
        return "INSERT OR REPLACE INTO `dive_logs` (`id`,`userId`,`externalId`,`datetime`,`deviceName`,`deviceId`,`maxDepth`,`divetime`,`minTemperature`,`maxTemperature`,`avgDepth`,`avgDepthEstimated`,`samplesJson`,`gasMixesJson`,`eventsJson`,`diveMode`,`diveSite`,`buddy`,`diveProfessional`,`diveCenterName`,`divemaster`,`rating`,`visibility`,`currentRating`,`airTemperature`,`waterType`,`suit`,`equipmentIdsJson`,`totalWeight`,`tagsJson`,`notes`,`photosJson`,`photoMetasJson`,`latitude`,`longitude`,`diveNumber`,`waveSize`,`surge`,`chill`,`salinity`,`surfacePressure`,`gfLow`,`gfHigh`,`tripId`,`workload`,`thermalComfort`,`buhlmannMaxCeiling`,`buhlmannDecoMinutes`,`dssgRaw`,`dssgAdjusted`,`dssgStatus`,`adjustedGfContext`,`adjustedGfIncomplete`,`gfHighSurface`,`sacLMin`,`diveCenterStamp`,`stampPhotoId`,`linkedBriefingDayId`,`linkedBriefingDiveId`,`biometricsSnapshotJson`,`environmentSnapshotJson`,`plannedSnapshotJson`,`hydrationSnapshotJson`,`recoveryComplianceSnapshotJson`,`createdAt`,`updatedAt`,`deletedAt`,`deletionKind`,`syncState`,`syncVersion`,`rejectionCount`,`lastRejectedAt`,`lastServerVersionSeen`,`isPendingPurge`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Each placeholder is filled from the matching getter. Nullable boxed fields get an explicit
      // bindNull, because unboxing a null Double, Integer or Long into bindDouble or bindLong
      // would throw a NullPointerException. Non-nullable strings and primitive numbers are bound
      // directly.
      @Override
      protected void bind(SupportSQLiteStatement statement, DiveLogEntity entity) {
        // id and userId are bound with no null check, so every entity must carry both. userId is
        // the column that every read and delete in this DAO filters on.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getUserId());
        // externalId is optional. When absent it is stored as NULL, and getActiveIdPairs later
        // hands that NULL back as a null externalId in the pair.
        if (entity.getExternalId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getExternalId());
        }
        // datetime, deviceName and deviceId are bound as plain strings. The stored deviceId is
        // what the per-device delete and the equal and not-equal device queries compare against.
        statement.bindString(4, entity.getDatetime());
        statement.bindString(5, entity.getDeviceName());
        statement.bindString(6, entity.getDeviceId());
        // maxDepth is a primitive double, bound as it stands.
        statement.bindDouble(7, entity.getMaxDepth());
        // divetime is an int that bindLong widens to long. For example, a divetime of 3120 is
        // bound as 3120L and read back as 3120 through getInt.
        statement.bindLong(8, entity.getDivetime());
        // The temperature fields are optional doubles. null becomes SQL NULL, while a value such
        // as 24.5 is unboxed and bound through bindDouble.
        if (entity.getMinTemperature() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getMinTemperature());
        }
        if (entity.getMaxTemperature() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.getMaxTemperature());
        }
        // avgDepth follows the same nullable-double pattern. Whether the stored value was
        // estimated is recorded separately, in column 12.
        if (entity.getAvgDepth() == null) {
          statement.bindNull(11);
        } else {
          statement.bindDouble(11, entity.getAvgDepth());
        }
        // SQLite has no boolean column type, so this flag is stored as an integer: true binds 1
        // and false binds 0. Every reader reverses this with a not-equal-zero test.
        final int _tmp = entity.getAvgDepthEstimated() ? 1 : 0;
        statement.bindLong(12, _tmp);
        // samplesJson, gasMixesJson and eventsJson are required strings, bound without a null
        // check. This DAO never parses them; it stores and returns the text unchanged.
        statement.bindString(13, entity.getSamplesJson());
        statement.bindString(14, entity.getGasMixesJson());
        statement.bindString(15, entity.getEventsJson());
        // Text columns 16 through 21, diveMode through divemaster, each store NULL when unset. The
        // check-then-bind pattern repeats field by field, with the index always equal to the
        // column's position in the INSERT list.
        if (entity.getDiveMode() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getDiveMode());
        }
        if (entity.getDiveSite() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getDiveSite());
        }
        if (entity.getBuddy() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getBuddy());
        }
        if (entity.getDiveProfessional() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getDiveProfessional());
        }
        if (entity.getDiveCenterName() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getDiveCenterName());
        }
        if (entity.getDivemaster() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getDivemaster());
        }
        // rating, visibility and currentRating are boxed Integers. A set value such as 4 is
        // unboxed and widened so bindLong stores 4, while null stores NULL.
        if (entity.getRating() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.getRating());
        }
        if (entity.getVisibility() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getVisibility());
        }
        if (entity.getCurrentRating() == null) {
          statement.bindNull(24);
        } else {
          statement.bindLong(24, entity.getCurrentRating());
        }
        // airTemperature is an optional double, handled like the water temperatures above.
        if (entity.getAirTemperature() == null) {
          statement.bindNull(25);
        } else {
          statement.bindDouble(25, entity.getAirTemperature());
        }
        // waterType and suit are free-form optional strings, written as NULL when the entity has
        // none.
        if (entity.getWaterType() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getWaterType());
        }
        if (entity.getSuit() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getSuit());
        }
        // equipmentIdsJson is bound with no null check. tagsJson, at index 30, is nullable and may
        // be stored as NULL.
        statement.bindString(28, entity.getEquipmentIdsJson());
        // totalWeight is an optional double; a value such as 7.5 is stored exactly as given.
        if (entity.getTotalWeight() == null) {
          statement.bindNull(29);
        } else {
          statement.bindDouble(29, entity.getTotalWeight());
        }
        if (entity.getTagsJson() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getTagsJson());
        }
        // notes is nullable text, so an entity without notes stores NULL rather than an empty
        // string.
        if (entity.getNotes() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getNotes());
        }
        // photosJson and photoMetasJson are required strings, so both are always written even when
        // they describe no photos.
        statement.bindString(32, entity.getPhotosJson());
        statement.bindString(33, entity.getPhotoMetasJson());
        // latitude and longitude are bound independently. Nothing here pairs them, so one may be
        // NULL while the other holds a value.
        if (entity.getLatitude() == null) {
          statement.bindNull(34);
        } else {
          statement.bindDouble(34, entity.getLatitude());
        }
        if (entity.getLongitude() == null) {
          statement.bindNull(35);
        } else {
          statement.bindDouble(35, entity.getLongitude());
        }
        // diveNumber, waveSize, surge and chill are optional Integers, each widened to long when
        // present.
        if (entity.getDiveNumber() == null) {
          statement.bindNull(36);
        } else {
          statement.bindLong(36, entity.getDiveNumber());
        }
        if (entity.getWaveSize() == null) {
          statement.bindNull(37);
        } else {
          statement.bindLong(37, entity.getWaveSize());
        }
        if (entity.getSurge() == null) {
          statement.bindNull(38);
        } else {
          statement.bindLong(38, entity.getSurge());
        }
        if (entity.getChill() == null) {
          statement.bindNull(39);
        } else {
          statement.bindLong(39, entity.getChill());
        }
        // salinity and surfacePressure are optional doubles.
        if (entity.getSalinity() == null) {
          statement.bindNull(40);
        } else {
          statement.bindDouble(40, entity.getSalinity());
        }
        if (entity.getSurfacePressure() == null) {
          statement.bindNull(41);
        } else {
          statement.bindDouble(41, entity.getSurfacePressure());
        }
        // gfLow and gfHigh are optional Integers stored as whole numbers; a pair such as 30 and 85
        // is bound as 30 and 85.
        if (entity.getGfLow() == null) {
          statement.bindNull(42);
        } else {
          statement.bindLong(42, entity.getGfLow());
        }
        if (entity.getGfHigh() == null) {
          statement.bindNull(43);
        } else {
          statement.bindLong(43, entity.getGfHigh());
        }
        // tripId, workload and thermalComfort are optional strings. tripId is stored as given and
        // never checked against any other table here.
        if (entity.getTripId() == null) {
          statement.bindNull(44);
        } else {
          statement.bindString(44, entity.getTripId());
        }
        if (entity.getWorkload() == null) {
          statement.bindNull(45);
        } else {
          statement.bindString(45, entity.getWorkload());
        }
        if (entity.getThermalComfort() == null) {
          statement.bindNull(46);
        } else {
          statement.bindString(46, entity.getThermalComfort());
        }
        // buhlmannMaxCeiling is an optional double, while buhlmannDecoMinutes, bound next at index
        // 48, is an optional Integer.
        if (entity.getBuhlmannMaxCeiling() == null) {
          statement.bindNull(47);
        } else {
          statement.bindDouble(47, entity.getBuhlmannMaxCeiling());
        }
        if (entity.getBuhlmannDecoMinutes() == null) {
          statement.bindNull(48);
        } else {
          statement.bindLong(48, entity.getBuhlmannDecoMinutes());
        }
        // dssgRaw and dssgAdjusted are optional doubles, and dssgStatus, at index 51, is optional
        // text. Each is written independently, so any combination of them may be NULL.
        if (entity.getDssgRaw() == null) {
          statement.bindNull(49);
        } else {
          statement.bindDouble(49, entity.getDssgRaw());
        }
        if (entity.getDssgAdjusted() == null) {
          statement.bindNull(50);
        } else {
          statement.bindDouble(50, entity.getDssgAdjusted());
        }
        if (entity.getDssgStatus() == null) {
          statement.bindNull(51);
        } else {
          statement.bindString(51, entity.getDssgStatus());
        }
        // adjustedGfContext is optional text. The adjustedGfIncomplete flag that follows is a
        // required boolean, so it is always stored as 0 or 1.
        if (entity.getAdjustedGfContext() == null) {
          statement.bindNull(52);
        } else {
          statement.bindString(52, entity.getAdjustedGfContext());
        }
        // The second stored boolean, encoded the same way as avgDepthEstimated: true is written as
        // 1 at index 53.
        final int _tmp_1 = entity.getAdjustedGfIncomplete() ? 1 : 0;
        statement.bindLong(53, _tmp_1);
        // gfHighSurface and sacLMin are optional doubles; sacLMin goes to index 55.
        if (entity.getGfHighSurface() == null) {
          statement.bindNull(54);
        } else {
          statement.bindDouble(54, entity.getGfHighSurface());
        }
        if (entity.getSacLMin() == null) {
          statement.bindNull(55);
        } else {
          statement.bindDouble(55, entity.getSacLMin());
        }
        // diveCenterStamp and stampPhotoId are optional strings, stored without any link being
        // checked between them.
        if (entity.getDiveCenterStamp() == null) {
          statement.bindNull(56);
        } else {
          statement.bindString(56, entity.getDiveCenterStamp());
        }
        if (entity.getStampPhotoId() == null) {
          statement.bindNull(57);
        } else {
          statement.bindString(57, entity.getStampPhotoId());
        }
        // The two linked briefing identifiers are optional strings, each NULL when the dive is not
        // linked.
        if (entity.getLinkedBriefingDayId() == null) {
          statement.bindNull(58);
        } else {
          statement.bindString(58, entity.getLinkedBriefingDayId());
        }
        if (entity.getLinkedBriefingDiveId() == null) {
          statement.bindNull(59);
        } else {
          statement.bindString(59, entity.getLinkedBriefingDiveId());
        }
        // The five snapshot JSON fields, at indices 60 to 64, are each nullable and stored
        // verbatim when present.
        if (entity.getBiometricsSnapshotJson() == null) {
          statement.bindNull(60);
        } else {
          statement.bindString(60, entity.getBiometricsSnapshotJson());
        }
        if (entity.getEnvironmentSnapshotJson() == null) {
          statement.bindNull(61);
        } else {
          statement.bindString(61, entity.getEnvironmentSnapshotJson());
        }
        if (entity.getPlannedSnapshotJson() == null) {
          statement.bindNull(62);
        } else {
          statement.bindString(62, entity.getPlannedSnapshotJson());
        }
        if (entity.getHydrationSnapshotJson() == null) {
          statement.bindNull(63);
        } else {
          statement.bindString(63, entity.getHydrationSnapshotJson());
        }
        if (entity.getRecoveryComplianceSnapshotJson() == null) {
          statement.bindNull(64);
        } else {
          statement.bindString(64, entity.getRecoveryComplianceSnapshotJson());
        }
        // createdAt and updatedAt are required strings, always bound.
        statement.bindString(65, entity.getCreatedAt());
        statement.bindString(66, entity.getUpdatedAt());
        // A non-NULL deletedAt is what getActiveForUser and getActiveIdPairs exclude, so binding
        // null here keeps the row active for those readers. getAllForUser and the device queries
        // return the row either way.
        if (entity.getDeletedAt() == null) {
          statement.bindNull(67);
        } else {
          statement.bindString(67, entity.getDeletedAt());
        }
        // deletionKind is optional text stored next to deletedAt. This DAO never checks that the
        // two are set together.
        if (entity.getDeletionKind() == null) {
          statement.bindNull(68);
        } else {
          statement.bindString(68, entity.getDeletionKind());
        }
        // syncState is a required string. syncVersion (long) and rejectionCount (int, widened)
        // follow at indices 70 and 71.
        statement.bindString(69, entity.getSyncState());
        statement.bindLong(70, entity.getSyncVersion());
        statement.bindLong(71, entity.getRejectionCount());
        // lastRejectedAt is an optional string, NULL until it is set on the entity.
        if (entity.getLastRejectedAt() == null) {
          statement.bindNull(72);
        } else {
          statement.bindString(72, entity.getLastRejectedAt());
        }
        // lastServerVersionSeen is a boxed Long, so a missing value stays distinguishable from 0
        // and is stored as NULL.
        if (entity.getLastServerVersionSeen() == null) {
          statement.bindNull(73);
        } else {
          statement.bindLong(73, entity.getLastServerVersionSeen());
        }
        // The purge flag is bound last, at index 74. Storing 1 hides the row from every reader
        // except getPendingPurge, and it keeps the row out of deleteAllForDevice and
        // hardDeleteByIds, both of which only match isPendingPurge = 0.
        final int _tmp_2 = entity.isPendingPurge() ? 1 : 0;
        statement.bindLong(74, _tmp_2);
      }
    };
    // This delete matches user and device together and spares rows whose isPendingPurge is 1.
    // After a device wipe, purge-flagged rows remain for removePendingPurge or deleteAllForUser to
    // remove.
    this.__preparedStmtOfDeleteAllForDevice = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dive_logs WHERE userId = ? AND deviceId = ? AND isPendingPurge = 0";
        return _query;
      }
    };
    // The user-wide delete has no other condition, so it also removes soft-deleted rows and rows
    // flagged for purge.
    this.__preparedStmtOfDeleteAllForUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dive_logs WHERE userId = ?";
        return _query;
      }
    };
  }

  // Writes one entity inside its own transaction. If insert throws, setTransactionSuccessful is
  // skipped and endTransaction rolls the write back. When the caller already holds a transaction
  // on __db, this one nests inside it, and the outer transaction decides the final outcome.
  @Override
  public void upsert(final DiveLogEntity entity) {
    // Room's check that this blocking call is not being made under a suspending transaction from
    // another context; it throws instead of running the statement.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert takes the adapter's compiled statement, runs bind for this entity, executes the
      // statement and returns it to the adapter.
      __insertionAdapterOfDiveLogEntity.insert(entity);
      // The commit is marked only after insert returns, so any exception leaves the transaction
      // unmarked.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Writes the whole list in one transaction, so either every entity is stored or, if any insert
  // fails, none are. An empty list opens and commits an empty transaction. If two entities in the
  // list collide on a key, the later one wins, because REPLACE is applied in list order.
  @Override
  public void upsertAll(final List<DiveLogEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert(list) reuses one compiled statement and rebinds it for each element, in iteration
      // order.
      __insertionAdapterOfDiveLogEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the inherited DiveLogDao body for this user, device and list inside one transaction, so
  // whatever that body writes commits together or not at all.
  @Override
  public void replaceAllForDevice(final String userId, final String deviceId,
      final List<DiveLogEntity> entities) {
    __db.beginTransaction();
    try {
      // The inherited body runs on this thread while the transaction is open. If it throws,
      // setTransactionSuccessful is never reached, and the finally block's endTransaction rolls
      // everything back.
      super.replaceAllForDevice(userId, deviceId, entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Borrows the shared compiled DELETE, binds userId to parameter 1 and deviceId to parameter 2,
  // and executes it inside a transaction. The number of deleted rows is not returned, so callers
  // cannot tell whether anything matched.
  @Override
  public void deleteAllForDevice(final String userId, final String deviceId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. The outer finally returns it through
    // release even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForDevice.acquire();
    int _argIndex = 1;
    // The parameters are bound before the transaction begins; the order matches the two question
    // marks in the SQL, user first and device second.
    _stmt.bindString(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindString(_argIndex, deviceId);
    // The two nested try blocks each guarantee something: the inner one ends the transaction and
    // commits only if the delete ran, and the outer one always gives the statement back for reuse.
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the affected row count, which is dropped here; a user and
        // device with no rows simply deletes nothing.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllForDevice.release(_stmt);
    }
  }

  // Uses the same acquire, bind, transaction and release sequence with a single parameter. Every
  // row owned by the user is removed, including soft-deleted and purge-flagged rows.
  @Override
  public void deleteAllForUser(final String userId) {
    __db.assertNotSuspendingTransaction();
    // Borrows the user-wide compiled DELETE. Its release in the outer finally makes it available
    // to the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForUser.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, userId);
    try {
      __db.beginTransaction();
      try {
        // Runs inside the transaction, so a failure partway through leaves every row of the user
        // in place.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllForUser.release(_stmt);
    }
  }

  // Returns every row of the user that is not flagged for purge, including soft-deleted rows with
  // deletedAt set, because deletedAt is not tested. An unknown user yields an empty list, never
  // null. With no ORDER BY, rows arrive in whatever order SQLite produces.
  @Override
  public List<DiveLogEntity> getAllForUser(final String userId) {
    final String _sql = "SELECT * FROM dive_logs WHERE userId = ? AND isPendingPurge = 0";
    // Borrows a pooled query object with one argument slot; the finally block releases it after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // The cursor is fully read on this thread and closed before returning, so the returned list
    // does not depend on the database afterwards.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow fails
      // if a column is missing, which exposes a schema mismatch instead of reading the wrong
      // field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfMaxDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDepth");
      final int _cursorIndexOfDivetime = CursorUtil.getColumnIndexOrThrow(_cursor, "divetime");
      final int _cursorIndexOfMinTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "minTemperature");
      final int _cursorIndexOfMaxTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "maxTemperature");
      final int _cursorIndexOfAvgDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDepth");
      final int _cursorIndexOfAvgDepthEstimated = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDepthEstimated");
      final int _cursorIndexOfSamplesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "samplesJson");
      final int _cursorIndexOfGasMixesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "gasMixesJson");
      final int _cursorIndexOfEventsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "eventsJson");
      final int _cursorIndexOfDiveMode = CursorUtil.getColumnIndexOrThrow(_cursor, "diveMode");
      final int _cursorIndexOfDiveSite = CursorUtil.getColumnIndexOrThrow(_cursor, "diveSite");
      final int _cursorIndexOfBuddy = CursorUtil.getColumnIndexOrThrow(_cursor, "buddy");
      final int _cursorIndexOfDiveProfessional = CursorUtil.getColumnIndexOrThrow(_cursor, "diveProfessional");
      final int _cursorIndexOfDiveCenterName = CursorUtil.getColumnIndexOrThrow(_cursor, "diveCenterName");
      final int _cursorIndexOfDivemaster = CursorUtil.getColumnIndexOrThrow(_cursor, "divemaster");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
      final int _cursorIndexOfCurrentRating = CursorUtil.getColumnIndexOrThrow(_cursor, "currentRating");
      final int _cursorIndexOfAirTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "airTemperature");
      final int _cursorIndexOfWaterType = CursorUtil.getColumnIndexOrThrow(_cursor, "waterType");
      final int _cursorIndexOfSuit = CursorUtil.getColumnIndexOrThrow(_cursor, "suit");
      final int _cursorIndexOfEquipmentIdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "equipmentIdsJson");
      final int _cursorIndexOfTotalWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "totalWeight");
      final int _cursorIndexOfTagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tagsJson");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfPhotosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "photosJson");
      final int _cursorIndexOfPhotoMetasJson = CursorUtil.getColumnIndexOrThrow(_cursor, "photoMetasJson");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfDiveNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "diveNumber");
      final int _cursorIndexOfWaveSize = CursorUtil.getColumnIndexOrThrow(_cursor, "waveSize");
      final int _cursorIndexOfSurge = CursorUtil.getColumnIndexOrThrow(_cursor, "surge");
      final int _cursorIndexOfChill = CursorUtil.getColumnIndexOrThrow(_cursor, "chill");
      final int _cursorIndexOfSalinity = CursorUtil.getColumnIndexOrThrow(_cursor, "salinity");
      final int _cursorIndexOfSurfacePressure = CursorUtil.getColumnIndexOrThrow(_cursor, "surfacePressure");
      final int _cursorIndexOfGfLow = CursorUtil.getColumnIndexOrThrow(_cursor, "gfLow");
      final int _cursorIndexOfGfHigh = CursorUtil.getColumnIndexOrThrow(_cursor, "gfHigh");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
      final int _cursorIndexOfWorkload = CursorUtil.getColumnIndexOrThrow(_cursor, "workload");
      final int _cursorIndexOfThermalComfort = CursorUtil.getColumnIndexOrThrow(_cursor, "thermalComfort");
      final int _cursorIndexOfBuhlmannMaxCeiling = CursorUtil.getColumnIndexOrThrow(_cursor, "buhlmannMaxCeiling");
      final int _cursorIndexOfBuhlmannDecoMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "buhlmannDecoMinutes");
      final int _cursorIndexOfDssgRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "dssgRaw");
      final int _cursorIndexOfDssgAdjusted = CursorUtil.getColumnIndexOrThrow(_cursor, "dssgAdjusted");
      final int _cursorIndexOfDssgStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "dssgStatus");
      final int _cursorIndexOfAdjustedGfContext = CursorUtil.getColumnIndexOrThrow(_cursor, "adjustedGfContext");
      final int _cursorIndexOfAdjustedGfIncomplete = CursorUtil.getColumnIndexOrThrow(_cursor, "adjustedGfIncomplete");
      final int _cursorIndexOfGfHighSurface = CursorUtil.getColumnIndexOrThrow(_cursor, "gfHighSurface");
      final int _cursorIndexOfSacLMin = CursorUtil.getColumnIndexOrThrow(_cursor, "sacLMin");
      final int _cursorIndexOfDiveCenterStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "diveCenterStamp");
      final int _cursorIndexOfStampPhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "stampPhotoId");
      final int _cursorIndexOfLinkedBriefingDayId = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedBriefingDayId");
      final int _cursorIndexOfLinkedBriefingDiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedBriefingDiveId");
      final int _cursorIndexOfBiometricsSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "biometricsSnapshotJson");
      final int _cursorIndexOfEnvironmentSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "environmentSnapshotJson");
      final int _cursorIndexOfPlannedSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedSnapshotJson");
      final int _cursorIndexOfHydrationSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "hydrationSnapshotJson");
      final int _cursorIndexOfRecoveryComplianceSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "recoveryComplianceSnapshotJson");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfDeletionKind = CursorUtil.getColumnIndexOrThrow(_cursor, "deletionKind");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncVersion");
      final int _cursorIndexOfRejectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectionCount");
      final int _cursorIndexOfLastRejectedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRejectedAt");
      final int _cursorIndexOfLastServerVersionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerVersionSeen");
      final int _cursorIndexOfIsPendingPurge = CursorUtil.getColumnIndexOrThrow(_cursor, "isPendingPurge");
      // Presizing to getCount avoids regrowing the list. For zero rows the list stays empty and
      // the loop body never runs.
      final List<DiveLogEntity> _result = new ArrayList<DiveLogEntity>(_cursor.getCount());
      // Each pass reads one row into locals and builds one entity; moveToNext returns false once
      // the last row has been consumed.
      while (_cursor.moveToNext()) {
        final DiveLogEntity _item;
        final String _tmpId;
        // id and userId are read without an isNull check, matching the unconditional binds in
        // bind.
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpExternalId;
        // Nullable columns are tested with isNull first, because the typed getters cannot express
        // NULL. A NULL externalId therefore becomes null rather than some default value.
        if (_cursor.isNull(_cursorIndexOfExternalId)) {
          _tmpExternalId = null;
        } else {
          _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
        }
        final String _tmpDatetime;
        _tmpDatetime = _cursor.getString(_cursorIndexOfDatetime);
        final String _tmpDeviceName;
        _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final double _tmpMaxDepth;
        _tmpMaxDepth = _cursor.getDouble(_cursorIndexOfMaxDepth);
        final int _tmpDivetime;
        // divetime is read with getInt, the counterpart of the widened bindLong in bind; a stored
        // 3120 comes back as 3120.
        _tmpDivetime = _cursor.getInt(_cursorIndexOfDivetime);
        // Nullable reals use Double: NULL becomes null, and a stored 18.0 is boxed into Double
        // 18.0.
        final Double _tmpMinTemperature;
        if (_cursor.isNull(_cursorIndexOfMinTemperature)) {
          _tmpMinTemperature = null;
        } else {
          _tmpMinTemperature = _cursor.getDouble(_cursorIndexOfMinTemperature);
        }
        final Double _tmpMaxTemperature;
        if (_cursor.isNull(_cursorIndexOfMaxTemperature)) {
          _tmpMaxTemperature = null;
        } else {
          _tmpMaxTemperature = _cursor.getDouble(_cursorIndexOfMaxTemperature);
        }
        final Double _tmpAvgDepth;
        if (_cursor.isNull(_cursorIndexOfAvgDepth)) {
          _tmpAvgDepth = null;
        } else {
          _tmpAvgDepth = _cursor.getDouble(_cursorIndexOfAvgDepth);
        }
        final boolean _tmpAvgDepthEstimated;
        final int _tmp;
        // avgDepthEstimated is read with getInt and compared to zero, so a stored 1 gives true and
        // 0 gives false, reversing the encoding in bind.
        _tmp = _cursor.getInt(_cursorIndexOfAvgDepthEstimated);
        _tmpAvgDepthEstimated = _tmp != 0;
        final String _tmpSamplesJson;
        _tmpSamplesJson = _cursor.getString(_cursorIndexOfSamplesJson);
        final String _tmpGasMixesJson;
        _tmpGasMixesJson = _cursor.getString(_cursorIndexOfGasMixesJson);
        final String _tmpEventsJson;
        _tmpEventsJson = _cursor.getString(_cursorIndexOfEventsJson);
        final String _tmpDiveMode;
        if (_cursor.isNull(_cursorIndexOfDiveMode)) {
          _tmpDiveMode = null;
        } else {
          _tmpDiveMode = _cursor.getString(_cursorIndexOfDiveMode);
        }
        final String _tmpDiveSite;
        if (_cursor.isNull(_cursorIndexOfDiveSite)) {
          _tmpDiveSite = null;
        } else {
          _tmpDiveSite = _cursor.getString(_cursorIndexOfDiveSite);
        }
        final String _tmpBuddy;
        if (_cursor.isNull(_cursorIndexOfBuddy)) {
          _tmpBuddy = null;
        } else {
          _tmpBuddy = _cursor.getString(_cursorIndexOfBuddy);
        }
        final String _tmpDiveProfessional;
        if (_cursor.isNull(_cursorIndexOfDiveProfessional)) {
          _tmpDiveProfessional = null;
        } else {
          _tmpDiveProfessional = _cursor.getString(_cursorIndexOfDiveProfessional);
        }
        final String _tmpDiveCenterName;
        if (_cursor.isNull(_cursorIndexOfDiveCenterName)) {
          _tmpDiveCenterName = null;
        } else {
          _tmpDiveCenterName = _cursor.getString(_cursorIndexOfDiveCenterName);
        }
        final String _tmpDivemaster;
        if (_cursor.isNull(_cursorIndexOfDivemaster)) {
          _tmpDivemaster = null;
        } else {
          _tmpDivemaster = _cursor.getString(_cursorIndexOfDivemaster);
        }
        // Nullable integers use Integer: NULL stays null, and a stored 5 is boxed into Integer 5.
        final Integer _tmpRating;
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        }
        final Integer _tmpVisibility;
        if (_cursor.isNull(_cursorIndexOfVisibility)) {
          _tmpVisibility = null;
        } else {
          _tmpVisibility = _cursor.getInt(_cursorIndexOfVisibility);
        }
        final Integer _tmpCurrentRating;
        if (_cursor.isNull(_cursorIndexOfCurrentRating)) {
          _tmpCurrentRating = null;
        } else {
          _tmpCurrentRating = _cursor.getInt(_cursorIndexOfCurrentRating);
        }
        final Double _tmpAirTemperature;
        if (_cursor.isNull(_cursorIndexOfAirTemperature)) {
          _tmpAirTemperature = null;
        } else {
          _tmpAirTemperature = _cursor.getDouble(_cursorIndexOfAirTemperature);
        }
        final String _tmpWaterType;
        if (_cursor.isNull(_cursorIndexOfWaterType)) {
          _tmpWaterType = null;
        } else {
          _tmpWaterType = _cursor.getString(_cursorIndexOfWaterType);
        }
        final String _tmpSuit;
        if (_cursor.isNull(_cursorIndexOfSuit)) {
          _tmpSuit = null;
        } else {
          _tmpSuit = _cursor.getString(_cursorIndexOfSuit);
        }
        // equipmentIdsJson is read straight with getString, mirroring the unconditional bind.
        final String _tmpEquipmentIdsJson;
        _tmpEquipmentIdsJson = _cursor.getString(_cursorIndexOfEquipmentIdsJson);
        final Double _tmpTotalWeight;
        if (_cursor.isNull(_cursorIndexOfTotalWeight)) {
          _tmpTotalWeight = null;
        } else {
          _tmpTotalWeight = _cursor.getDouble(_cursorIndexOfTotalWeight);
        }
        final String _tmpTagsJson;
        if (_cursor.isNull(_cursorIndexOfTagsJson)) {
          _tmpTagsJson = null;
        } else {
          _tmpTagsJson = _cursor.getString(_cursorIndexOfTagsJson);
        }
        final String _tmpNotes;
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _tmpNotes = null;
        } else {
          _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        }
        final String _tmpPhotosJson;
        _tmpPhotosJson = _cursor.getString(_cursorIndexOfPhotosJson);
        final String _tmpPhotoMetasJson;
        _tmpPhotoMetasJson = _cursor.getString(_cursorIndexOfPhotoMetasJson);
        final Double _tmpLatitude;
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
        final Integer _tmpDiveNumber;
        if (_cursor.isNull(_cursorIndexOfDiveNumber)) {
          _tmpDiveNumber = null;
        } else {
          _tmpDiveNumber = _cursor.getInt(_cursorIndexOfDiveNumber);
        }
        final Integer _tmpWaveSize;
        if (_cursor.isNull(_cursorIndexOfWaveSize)) {
          _tmpWaveSize = null;
        } else {
          _tmpWaveSize = _cursor.getInt(_cursorIndexOfWaveSize);
        }
        final Integer _tmpSurge;
        if (_cursor.isNull(_cursorIndexOfSurge)) {
          _tmpSurge = null;
        } else {
          _tmpSurge = _cursor.getInt(_cursorIndexOfSurge);
        }
        final Integer _tmpChill;
        if (_cursor.isNull(_cursorIndexOfChill)) {
          _tmpChill = null;
        } else {
          _tmpChill = _cursor.getInt(_cursorIndexOfChill);
        }
        final Double _tmpSalinity;
        if (_cursor.isNull(_cursorIndexOfSalinity)) {
          _tmpSalinity = null;
        } else {
          _tmpSalinity = _cursor.getDouble(_cursorIndexOfSalinity);
        }
        final Double _tmpSurfacePressure;
        if (_cursor.isNull(_cursorIndexOfSurfacePressure)) {
          _tmpSurfacePressure = null;
        } else {
          _tmpSurfacePressure = _cursor.getDouble(_cursorIndexOfSurfacePressure);
        }
        final Integer _tmpGfLow;
        if (_cursor.isNull(_cursorIndexOfGfLow)) {
          _tmpGfLow = null;
        } else {
          _tmpGfLow = _cursor.getInt(_cursorIndexOfGfLow);
        }
        final Integer _tmpGfHigh;
        if (_cursor.isNull(_cursorIndexOfGfHigh)) {
          _tmpGfHigh = null;
        } else {
          _tmpGfHigh = _cursor.getInt(_cursorIndexOfGfHigh);
        }
        final String _tmpTripId;
        if (_cursor.isNull(_cursorIndexOfTripId)) {
          _tmpTripId = null;
        } else {
          _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
        }
        final String _tmpWorkload;
        if (_cursor.isNull(_cursorIndexOfWorkload)) {
          _tmpWorkload = null;
        } else {
          _tmpWorkload = _cursor.getString(_cursorIndexOfWorkload);
        }
        final String _tmpThermalComfort;
        if (_cursor.isNull(_cursorIndexOfThermalComfort)) {
          _tmpThermalComfort = null;
        } else {
          _tmpThermalComfort = _cursor.getString(_cursorIndexOfThermalComfort);
        }
        final Double _tmpBuhlmannMaxCeiling;
        if (_cursor.isNull(_cursorIndexOfBuhlmannMaxCeiling)) {
          _tmpBuhlmannMaxCeiling = null;
        } else {
          _tmpBuhlmannMaxCeiling = _cursor.getDouble(_cursorIndexOfBuhlmannMaxCeiling);
        }
        final Integer _tmpBuhlmannDecoMinutes;
        if (_cursor.isNull(_cursorIndexOfBuhlmannDecoMinutes)) {
          _tmpBuhlmannDecoMinutes = null;
        } else {
          _tmpBuhlmannDecoMinutes = _cursor.getInt(_cursorIndexOfBuhlmannDecoMinutes);
        }
        final Double _tmpDssgRaw;
        if (_cursor.isNull(_cursorIndexOfDssgRaw)) {
          _tmpDssgRaw = null;
        } else {
          _tmpDssgRaw = _cursor.getDouble(_cursorIndexOfDssgRaw);
        }
        final Double _tmpDssgAdjusted;
        if (_cursor.isNull(_cursorIndexOfDssgAdjusted)) {
          _tmpDssgAdjusted = null;
        } else {
          _tmpDssgAdjusted = _cursor.getDouble(_cursorIndexOfDssgAdjusted);
        }
        final String _tmpDssgStatus;
        if (_cursor.isNull(_cursorIndexOfDssgStatus)) {
          _tmpDssgStatus = null;
        } else {
          _tmpDssgStatus = _cursor.getString(_cursorIndexOfDssgStatus);
        }
        final String _tmpAdjustedGfContext;
        if (_cursor.isNull(_cursorIndexOfAdjustedGfContext)) {
          _tmpAdjustedGfContext = null;
        } else {
          _tmpAdjustedGfContext = _cursor.getString(_cursorIndexOfAdjustedGfContext);
        }
        final boolean _tmpAdjustedGfIncomplete;
        final int _tmp_1;
        // adjustedGfIncomplete is decoded the same way as avgDepthEstimated; any nonzero stored
        // value reads as true.
        _tmp_1 = _cursor.getInt(_cursorIndexOfAdjustedGfIncomplete);
        _tmpAdjustedGfIncomplete = _tmp_1 != 0;
        final Double _tmpGfHighSurface;
        if (_cursor.isNull(_cursorIndexOfGfHighSurface)) {
          _tmpGfHighSurface = null;
        } else {
          _tmpGfHighSurface = _cursor.getDouble(_cursorIndexOfGfHighSurface);
        }
        final Double _tmpSacLMin;
        if (_cursor.isNull(_cursorIndexOfSacLMin)) {
          _tmpSacLMin = null;
        } else {
          _tmpSacLMin = _cursor.getDouble(_cursorIndexOfSacLMin);
        }
        final String _tmpDiveCenterStamp;
        if (_cursor.isNull(_cursorIndexOfDiveCenterStamp)) {
          _tmpDiveCenterStamp = null;
        } else {
          _tmpDiveCenterStamp = _cursor.getString(_cursorIndexOfDiveCenterStamp);
        }
        final String _tmpStampPhotoId;
        if (_cursor.isNull(_cursorIndexOfStampPhotoId)) {
          _tmpStampPhotoId = null;
        } else {
          _tmpStampPhotoId = _cursor.getString(_cursorIndexOfStampPhotoId);
        }
        final String _tmpLinkedBriefingDayId;
        if (_cursor.isNull(_cursorIndexOfLinkedBriefingDayId)) {
          _tmpLinkedBriefingDayId = null;
        } else {
          _tmpLinkedBriefingDayId = _cursor.getString(_cursorIndexOfLinkedBriefingDayId);
        }
        final String _tmpLinkedBriefingDiveId;
        if (_cursor.isNull(_cursorIndexOfLinkedBriefingDiveId)) {
          _tmpLinkedBriefingDiveId = null;
        } else {
          _tmpLinkedBriefingDiveId = _cursor.getString(_cursorIndexOfLinkedBriefingDiveId);
        }
        final String _tmpBiometricsSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfBiometricsSnapshotJson)) {
          _tmpBiometricsSnapshotJson = null;
        } else {
          _tmpBiometricsSnapshotJson = _cursor.getString(_cursorIndexOfBiometricsSnapshotJson);
        }
        final String _tmpEnvironmentSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfEnvironmentSnapshotJson)) {
          _tmpEnvironmentSnapshotJson = null;
        } else {
          _tmpEnvironmentSnapshotJson = _cursor.getString(_cursorIndexOfEnvironmentSnapshotJson);
        }
        final String _tmpPlannedSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfPlannedSnapshotJson)) {
          _tmpPlannedSnapshotJson = null;
        } else {
          _tmpPlannedSnapshotJson = _cursor.getString(_cursorIndexOfPlannedSnapshotJson);
        }
        final String _tmpHydrationSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfHydrationSnapshotJson)) {
          _tmpHydrationSnapshotJson = null;
        } else {
          _tmpHydrationSnapshotJson = _cursor.getString(_cursorIndexOfHydrationSnapshotJson);
        }
        final String _tmpRecoveryComplianceSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfRecoveryComplianceSnapshotJson)) {
          _tmpRecoveryComplianceSnapshotJson = null;
        } else {
          _tmpRecoveryComplianceSnapshotJson = _cursor.getString(_cursorIndexOfRecoveryComplianceSnapshotJson);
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
        final String _tmpDeletionKind;
        if (_cursor.isNull(_cursorIndexOfDeletionKind)) {
          _tmpDeletionKind = null;
        } else {
          _tmpDeletionKind = _cursor.getString(_cursorIndexOfDeletionKind);
        }
        final String _tmpSyncState;
        _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
        final long _tmpSyncVersion;
        // syncVersion is read with getLong into a primitive long, so the full 64-bit value written
        // by bindLong round-trips.
        _tmpSyncVersion = _cursor.getLong(_cursorIndexOfSyncVersion);
        final int _tmpRejectionCount;
        _tmpRejectionCount = _cursor.getInt(_cursorIndexOfRejectionCount);
        final String _tmpLastRejectedAt;
        if (_cursor.isNull(_cursorIndexOfLastRejectedAt)) {
          _tmpLastRejectedAt = null;
        } else {
          _tmpLastRejectedAt = _cursor.getString(_cursorIndexOfLastRejectedAt);
        }
        // lastServerVersionSeen stays a boxed Long, so NULL comes back as null instead of 0.
        final Long _tmpLastServerVersionSeen;
        if (_cursor.isNull(_cursorIndexOfLastServerVersionSeen)) {
          _tmpLastServerVersionSeen = null;
        } else {
          _tmpLastServerVersionSeen = _cursor.getLong(_cursorIndexOfLastServerVersionSeen);
        }
        final boolean _tmpIsPendingPurge;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPendingPurge);
        // Always false in this method, because the WHERE clause only admits rows with
        // isPendingPurge = 0.
        _tmpIsPendingPurge = _tmp_2 != 0;
        // Constructor arguments follow the same 74-column order as the INSERT. Reordering
        // DiveLogEntity's constructor parameters means reordering this argument list too.
        _item = new DiveLogEntity(_tmpId,_tmpUserId,_tmpExternalId,_tmpDatetime,_tmpDeviceName,_tmpDeviceId,_tmpMaxDepth,_tmpDivetime,_tmpMinTemperature,_tmpMaxTemperature,_tmpAvgDepth,_tmpAvgDepthEstimated,_tmpSamplesJson,_tmpGasMixesJson,_tmpEventsJson,_tmpDiveMode,_tmpDiveSite,_tmpBuddy,_tmpDiveProfessional,_tmpDiveCenterName,_tmpDivemaster,_tmpRating,_tmpVisibility,_tmpCurrentRating,_tmpAirTemperature,_tmpWaterType,_tmpSuit,_tmpEquipmentIdsJson,_tmpTotalWeight,_tmpTagsJson,_tmpNotes,_tmpPhotosJson,_tmpPhotoMetasJson,_tmpLatitude,_tmpLongitude,_tmpDiveNumber,_tmpWaveSize,_tmpSurge,_tmpChill,_tmpSalinity,_tmpSurfacePressure,_tmpGfLow,_tmpGfHigh,_tmpTripId,_tmpWorkload,_tmpThermalComfort,_tmpBuhlmannMaxCeiling,_tmpBuhlmannDecoMinutes,_tmpDssgRaw,_tmpDssgAdjusted,_tmpDssgStatus,_tmpAdjustedGfContext,_tmpAdjustedGfIncomplete,_tmpGfHighSurface,_tmpSacLMin,_tmpDiveCenterStamp,_tmpStampPhotoId,_tmpLinkedBriefingDayId,_tmpLinkedBriefingDiveId,_tmpBiometricsSnapshotJson,_tmpEnvironmentSnapshotJson,_tmpPlannedSnapshotJson,_tmpHydrationSnapshotJson,_tmpRecoveryComplianceSnapshotJson,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpDeletionKind,_tmpSyncState,_tmpSyncVersion,_tmpRejectionCount,_tmpLastRejectedAt,_tmpLastServerVersionSeen,_tmpIsPendingPurge);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first and the pooled query released second, so both are freed even
      // when a read throws partway through the loop.
      _cursor.close();
      _statement.release();
    }
  }

  // Adds deletedAt IS NULL to the purge filter, so soft-deleted rows are left out. Binding, column
  // lookup and row mapping otherwise match getAllForUser.
  @Override
  public List<DiveLogEntity> getActiveForUser(final String userId) {
    final String _sql = "SELECT * FROM dive_logs WHERE userId = ? AND deletedAt IS NULL AND isPendingPurge = 0";
    // One argument slot holds userId; the two other conditions are literals in the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // Runs the SELECT on this thread; the resulting cursor is owned by this method and closed in
    // its finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looking up indexes by name keeps the mapping correct even if SELECT * returns the columns
      // in a different order than the constructor expects.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfMaxDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDepth");
      final int _cursorIndexOfDivetime = CursorUtil.getColumnIndexOrThrow(_cursor, "divetime");
      final int _cursorIndexOfMinTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "minTemperature");
      final int _cursorIndexOfMaxTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "maxTemperature");
      final int _cursorIndexOfAvgDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDepth");
      final int _cursorIndexOfAvgDepthEstimated = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDepthEstimated");
      final int _cursorIndexOfSamplesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "samplesJson");
      final int _cursorIndexOfGasMixesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "gasMixesJson");
      final int _cursorIndexOfEventsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "eventsJson");
      final int _cursorIndexOfDiveMode = CursorUtil.getColumnIndexOrThrow(_cursor, "diveMode");
      final int _cursorIndexOfDiveSite = CursorUtil.getColumnIndexOrThrow(_cursor, "diveSite");
      final int _cursorIndexOfBuddy = CursorUtil.getColumnIndexOrThrow(_cursor, "buddy");
      final int _cursorIndexOfDiveProfessional = CursorUtil.getColumnIndexOrThrow(_cursor, "diveProfessional");
      final int _cursorIndexOfDiveCenterName = CursorUtil.getColumnIndexOrThrow(_cursor, "diveCenterName");
      final int _cursorIndexOfDivemaster = CursorUtil.getColumnIndexOrThrow(_cursor, "divemaster");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
      final int _cursorIndexOfCurrentRating = CursorUtil.getColumnIndexOrThrow(_cursor, "currentRating");
      final int _cursorIndexOfAirTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "airTemperature");
      final int _cursorIndexOfWaterType = CursorUtil.getColumnIndexOrThrow(_cursor, "waterType");
      final int _cursorIndexOfSuit = CursorUtil.getColumnIndexOrThrow(_cursor, "suit");
      final int _cursorIndexOfEquipmentIdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "equipmentIdsJson");
      final int _cursorIndexOfTotalWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "totalWeight");
      final int _cursorIndexOfTagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tagsJson");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfPhotosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "photosJson");
      final int _cursorIndexOfPhotoMetasJson = CursorUtil.getColumnIndexOrThrow(_cursor, "photoMetasJson");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfDiveNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "diveNumber");
      final int _cursorIndexOfWaveSize = CursorUtil.getColumnIndexOrThrow(_cursor, "waveSize");
      final int _cursorIndexOfSurge = CursorUtil.getColumnIndexOrThrow(_cursor, "surge");
      final int _cursorIndexOfChill = CursorUtil.getColumnIndexOrThrow(_cursor, "chill");
      final int _cursorIndexOfSalinity = CursorUtil.getColumnIndexOrThrow(_cursor, "salinity");
      final int _cursorIndexOfSurfacePressure = CursorUtil.getColumnIndexOrThrow(_cursor, "surfacePressure");
      final int _cursorIndexOfGfLow = CursorUtil.getColumnIndexOrThrow(_cursor, "gfLow");
      final int _cursorIndexOfGfHigh = CursorUtil.getColumnIndexOrThrow(_cursor, "gfHigh");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
      final int _cursorIndexOfWorkload = CursorUtil.getColumnIndexOrThrow(_cursor, "workload");
      final int _cursorIndexOfThermalComfort = CursorUtil.getColumnIndexOrThrow(_cursor, "thermalComfort");
      final int _cursorIndexOfBuhlmannMaxCeiling = CursorUtil.getColumnIndexOrThrow(_cursor, "buhlmannMaxCeiling");
      final int _cursorIndexOfBuhlmannDecoMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "buhlmannDecoMinutes");
      final int _cursorIndexOfDssgRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "dssgRaw");
      final int _cursorIndexOfDssgAdjusted = CursorUtil.getColumnIndexOrThrow(_cursor, "dssgAdjusted");
      final int _cursorIndexOfDssgStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "dssgStatus");
      final int _cursorIndexOfAdjustedGfContext = CursorUtil.getColumnIndexOrThrow(_cursor, "adjustedGfContext");
      final int _cursorIndexOfAdjustedGfIncomplete = CursorUtil.getColumnIndexOrThrow(_cursor, "adjustedGfIncomplete");
      final int _cursorIndexOfGfHighSurface = CursorUtil.getColumnIndexOrThrow(_cursor, "gfHighSurface");
      final int _cursorIndexOfSacLMin = CursorUtil.getColumnIndexOrThrow(_cursor, "sacLMin");
      final int _cursorIndexOfDiveCenterStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "diveCenterStamp");
      final int _cursorIndexOfStampPhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "stampPhotoId");
      final int _cursorIndexOfLinkedBriefingDayId = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedBriefingDayId");
      final int _cursorIndexOfLinkedBriefingDiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedBriefingDiveId");
      final int _cursorIndexOfBiometricsSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "biometricsSnapshotJson");
      final int _cursorIndexOfEnvironmentSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "environmentSnapshotJson");
      final int _cursorIndexOfPlannedSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedSnapshotJson");
      final int _cursorIndexOfHydrationSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "hydrationSnapshotJson");
      final int _cursorIndexOfRecoveryComplianceSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "recoveryComplianceSnapshotJson");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfDeletionKind = CursorUtil.getColumnIndexOrThrow(_cursor, "deletionKind");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncVersion");
      final int _cursorIndexOfRejectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectionCount");
      final int _cursorIndexOfLastRejectedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRejectedAt");
      final int _cursorIndexOfLastServerVersionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerVersionSeen");
      final int _cursorIndexOfIsPendingPurge = CursorUtil.getColumnIndexOrThrow(_cursor, "isPendingPurge");
      // Sized from getCount: a user whose dives are all soft-deleted gets an empty, zero-capacity
      // list.
      final List<DiveLogEntity> _result = new ArrayList<DiveLogEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DiveLogEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpExternalId;
        if (_cursor.isNull(_cursorIndexOfExternalId)) {
          _tmpExternalId = null;
        } else {
          _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
        }
        final String _tmpDatetime;
        _tmpDatetime = _cursor.getString(_cursorIndexOfDatetime);
        final String _tmpDeviceName;
        _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final double _tmpMaxDepth;
        _tmpMaxDepth = _cursor.getDouble(_cursorIndexOfMaxDepth);
        final int _tmpDivetime;
        _tmpDivetime = _cursor.getInt(_cursorIndexOfDivetime);
        final Double _tmpMinTemperature;
        if (_cursor.isNull(_cursorIndexOfMinTemperature)) {
          _tmpMinTemperature = null;
        } else {
          _tmpMinTemperature = _cursor.getDouble(_cursorIndexOfMinTemperature);
        }
        final Double _tmpMaxTemperature;
        if (_cursor.isNull(_cursorIndexOfMaxTemperature)) {
          _tmpMaxTemperature = null;
        } else {
          _tmpMaxTemperature = _cursor.getDouble(_cursorIndexOfMaxTemperature);
        }
        final Double _tmpAvgDepth;
        if (_cursor.isNull(_cursorIndexOfAvgDepth)) {
          _tmpAvgDepth = null;
        } else {
          _tmpAvgDepth = _cursor.getDouble(_cursorIndexOfAvgDepth);
        }
        final boolean _tmpAvgDepthEstimated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAvgDepthEstimated);
        _tmpAvgDepthEstimated = _tmp != 0;
        final String _tmpSamplesJson;
        _tmpSamplesJson = _cursor.getString(_cursorIndexOfSamplesJson);
        final String _tmpGasMixesJson;
        _tmpGasMixesJson = _cursor.getString(_cursorIndexOfGasMixesJson);
        final String _tmpEventsJson;
        _tmpEventsJson = _cursor.getString(_cursorIndexOfEventsJson);
        final String _tmpDiveMode;
        if (_cursor.isNull(_cursorIndexOfDiveMode)) {
          _tmpDiveMode = null;
        } else {
          _tmpDiveMode = _cursor.getString(_cursorIndexOfDiveMode);
        }
        final String _tmpDiveSite;
        if (_cursor.isNull(_cursorIndexOfDiveSite)) {
          _tmpDiveSite = null;
        } else {
          _tmpDiveSite = _cursor.getString(_cursorIndexOfDiveSite);
        }
        final String _tmpBuddy;
        if (_cursor.isNull(_cursorIndexOfBuddy)) {
          _tmpBuddy = null;
        } else {
          _tmpBuddy = _cursor.getString(_cursorIndexOfBuddy);
        }
        final String _tmpDiveProfessional;
        if (_cursor.isNull(_cursorIndexOfDiveProfessional)) {
          _tmpDiveProfessional = null;
        } else {
          _tmpDiveProfessional = _cursor.getString(_cursorIndexOfDiveProfessional);
        }
        final String _tmpDiveCenterName;
        if (_cursor.isNull(_cursorIndexOfDiveCenterName)) {
          _tmpDiveCenterName = null;
        } else {
          _tmpDiveCenterName = _cursor.getString(_cursorIndexOfDiveCenterName);
        }
        final String _tmpDivemaster;
        if (_cursor.isNull(_cursorIndexOfDivemaster)) {
          _tmpDivemaster = null;
        } else {
          _tmpDivemaster = _cursor.getString(_cursorIndexOfDivemaster);
        }
        final Integer _tmpRating;
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        }
        final Integer _tmpVisibility;
        if (_cursor.isNull(_cursorIndexOfVisibility)) {
          _tmpVisibility = null;
        } else {
          _tmpVisibility = _cursor.getInt(_cursorIndexOfVisibility);
        }
        final Integer _tmpCurrentRating;
        if (_cursor.isNull(_cursorIndexOfCurrentRating)) {
          _tmpCurrentRating = null;
        } else {
          _tmpCurrentRating = _cursor.getInt(_cursorIndexOfCurrentRating);
        }
        final Double _tmpAirTemperature;
        if (_cursor.isNull(_cursorIndexOfAirTemperature)) {
          _tmpAirTemperature = null;
        } else {
          _tmpAirTemperature = _cursor.getDouble(_cursorIndexOfAirTemperature);
        }
        final String _tmpWaterType;
        if (_cursor.isNull(_cursorIndexOfWaterType)) {
          _tmpWaterType = null;
        } else {
          _tmpWaterType = _cursor.getString(_cursorIndexOfWaterType);
        }
        final String _tmpSuit;
        if (_cursor.isNull(_cursorIndexOfSuit)) {
          _tmpSuit = null;
        } else {
          _tmpSuit = _cursor.getString(_cursorIndexOfSuit);
        }
        final String _tmpEquipmentIdsJson;
        _tmpEquipmentIdsJson = _cursor.getString(_cursorIndexOfEquipmentIdsJson);
        final Double _tmpTotalWeight;
        if (_cursor.isNull(_cursorIndexOfTotalWeight)) {
          _tmpTotalWeight = null;
        } else {
          _tmpTotalWeight = _cursor.getDouble(_cursorIndexOfTotalWeight);
        }
        final String _tmpTagsJson;
        if (_cursor.isNull(_cursorIndexOfTagsJson)) {
          _tmpTagsJson = null;
        } else {
          _tmpTagsJson = _cursor.getString(_cursorIndexOfTagsJson);
        }
        final String _tmpNotes;
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _tmpNotes = null;
        } else {
          _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        }
        final String _tmpPhotosJson;
        _tmpPhotosJson = _cursor.getString(_cursorIndexOfPhotosJson);
        final String _tmpPhotoMetasJson;
        _tmpPhotoMetasJson = _cursor.getString(_cursorIndexOfPhotoMetasJson);
        final Double _tmpLatitude;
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
        final Integer _tmpDiveNumber;
        if (_cursor.isNull(_cursorIndexOfDiveNumber)) {
          _tmpDiveNumber = null;
        } else {
          _tmpDiveNumber = _cursor.getInt(_cursorIndexOfDiveNumber);
        }
        final Integer _tmpWaveSize;
        if (_cursor.isNull(_cursorIndexOfWaveSize)) {
          _tmpWaveSize = null;
        } else {
          _tmpWaveSize = _cursor.getInt(_cursorIndexOfWaveSize);
        }
        final Integer _tmpSurge;
        if (_cursor.isNull(_cursorIndexOfSurge)) {
          _tmpSurge = null;
        } else {
          _tmpSurge = _cursor.getInt(_cursorIndexOfSurge);
        }
        final Integer _tmpChill;
        if (_cursor.isNull(_cursorIndexOfChill)) {
          _tmpChill = null;
        } else {
          _tmpChill = _cursor.getInt(_cursorIndexOfChill);
        }
        final Double _tmpSalinity;
        if (_cursor.isNull(_cursorIndexOfSalinity)) {
          _tmpSalinity = null;
        } else {
          _tmpSalinity = _cursor.getDouble(_cursorIndexOfSalinity);
        }
        final Double _tmpSurfacePressure;
        if (_cursor.isNull(_cursorIndexOfSurfacePressure)) {
          _tmpSurfacePressure = null;
        } else {
          _tmpSurfacePressure = _cursor.getDouble(_cursorIndexOfSurfacePressure);
        }
        final Integer _tmpGfLow;
        if (_cursor.isNull(_cursorIndexOfGfLow)) {
          _tmpGfLow = null;
        } else {
          _tmpGfLow = _cursor.getInt(_cursorIndexOfGfLow);
        }
        final Integer _tmpGfHigh;
        if (_cursor.isNull(_cursorIndexOfGfHigh)) {
          _tmpGfHigh = null;
        } else {
          _tmpGfHigh = _cursor.getInt(_cursorIndexOfGfHigh);
        }
        final String _tmpTripId;
        if (_cursor.isNull(_cursorIndexOfTripId)) {
          _tmpTripId = null;
        } else {
          _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
        }
        final String _tmpWorkload;
        if (_cursor.isNull(_cursorIndexOfWorkload)) {
          _tmpWorkload = null;
        } else {
          _tmpWorkload = _cursor.getString(_cursorIndexOfWorkload);
        }
        final String _tmpThermalComfort;
        if (_cursor.isNull(_cursorIndexOfThermalComfort)) {
          _tmpThermalComfort = null;
        } else {
          _tmpThermalComfort = _cursor.getString(_cursorIndexOfThermalComfort);
        }
        final Double _tmpBuhlmannMaxCeiling;
        if (_cursor.isNull(_cursorIndexOfBuhlmannMaxCeiling)) {
          _tmpBuhlmannMaxCeiling = null;
        } else {
          _tmpBuhlmannMaxCeiling = _cursor.getDouble(_cursorIndexOfBuhlmannMaxCeiling);
        }
        final Integer _tmpBuhlmannDecoMinutes;
        if (_cursor.isNull(_cursorIndexOfBuhlmannDecoMinutes)) {
          _tmpBuhlmannDecoMinutes = null;
        } else {
          _tmpBuhlmannDecoMinutes = _cursor.getInt(_cursorIndexOfBuhlmannDecoMinutes);
        }
        final Double _tmpDssgRaw;
        if (_cursor.isNull(_cursorIndexOfDssgRaw)) {
          _tmpDssgRaw = null;
        } else {
          _tmpDssgRaw = _cursor.getDouble(_cursorIndexOfDssgRaw);
        }
        final Double _tmpDssgAdjusted;
        if (_cursor.isNull(_cursorIndexOfDssgAdjusted)) {
          _tmpDssgAdjusted = null;
        } else {
          _tmpDssgAdjusted = _cursor.getDouble(_cursorIndexOfDssgAdjusted);
        }
        final String _tmpDssgStatus;
        if (_cursor.isNull(_cursorIndexOfDssgStatus)) {
          _tmpDssgStatus = null;
        } else {
          _tmpDssgStatus = _cursor.getString(_cursorIndexOfDssgStatus);
        }
        final String _tmpAdjustedGfContext;
        if (_cursor.isNull(_cursorIndexOfAdjustedGfContext)) {
          _tmpAdjustedGfContext = null;
        } else {
          _tmpAdjustedGfContext = _cursor.getString(_cursorIndexOfAdjustedGfContext);
        }
        final boolean _tmpAdjustedGfIncomplete;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAdjustedGfIncomplete);
        _tmpAdjustedGfIncomplete = _tmp_1 != 0;
        final Double _tmpGfHighSurface;
        if (_cursor.isNull(_cursorIndexOfGfHighSurface)) {
          _tmpGfHighSurface = null;
        } else {
          _tmpGfHighSurface = _cursor.getDouble(_cursorIndexOfGfHighSurface);
        }
        final Double _tmpSacLMin;
        if (_cursor.isNull(_cursorIndexOfSacLMin)) {
          _tmpSacLMin = null;
        } else {
          _tmpSacLMin = _cursor.getDouble(_cursorIndexOfSacLMin);
        }
        final String _tmpDiveCenterStamp;
        if (_cursor.isNull(_cursorIndexOfDiveCenterStamp)) {
          _tmpDiveCenterStamp = null;
        } else {
          _tmpDiveCenterStamp = _cursor.getString(_cursorIndexOfDiveCenterStamp);
        }
        final String _tmpStampPhotoId;
        if (_cursor.isNull(_cursorIndexOfStampPhotoId)) {
          _tmpStampPhotoId = null;
        } else {
          _tmpStampPhotoId = _cursor.getString(_cursorIndexOfStampPhotoId);
        }
        final String _tmpLinkedBriefingDayId;
        if (_cursor.isNull(_cursorIndexOfLinkedBriefingDayId)) {
          _tmpLinkedBriefingDayId = null;
        } else {
          _tmpLinkedBriefingDayId = _cursor.getString(_cursorIndexOfLinkedBriefingDayId);
        }
        final String _tmpLinkedBriefingDiveId;
        if (_cursor.isNull(_cursorIndexOfLinkedBriefingDiveId)) {
          _tmpLinkedBriefingDiveId = null;
        } else {
          _tmpLinkedBriefingDiveId = _cursor.getString(_cursorIndexOfLinkedBriefingDiveId);
        }
        final String _tmpBiometricsSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfBiometricsSnapshotJson)) {
          _tmpBiometricsSnapshotJson = null;
        } else {
          _tmpBiometricsSnapshotJson = _cursor.getString(_cursorIndexOfBiometricsSnapshotJson);
        }
        final String _tmpEnvironmentSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfEnvironmentSnapshotJson)) {
          _tmpEnvironmentSnapshotJson = null;
        } else {
          _tmpEnvironmentSnapshotJson = _cursor.getString(_cursorIndexOfEnvironmentSnapshotJson);
        }
        final String _tmpPlannedSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfPlannedSnapshotJson)) {
          _tmpPlannedSnapshotJson = null;
        } else {
          _tmpPlannedSnapshotJson = _cursor.getString(_cursorIndexOfPlannedSnapshotJson);
        }
        final String _tmpHydrationSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfHydrationSnapshotJson)) {
          _tmpHydrationSnapshotJson = null;
        } else {
          _tmpHydrationSnapshotJson = _cursor.getString(_cursorIndexOfHydrationSnapshotJson);
        }
        final String _tmpRecoveryComplianceSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfRecoveryComplianceSnapshotJson)) {
          _tmpRecoveryComplianceSnapshotJson = null;
        } else {
          _tmpRecoveryComplianceSnapshotJson = _cursor.getString(_cursorIndexOfRecoveryComplianceSnapshotJson);
        }
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpDeletedAt;
        // deletedAt is still read through the isNull check, but the WHERE clause only admits rows
        // whose deletedAt is NULL, so in this method it always ends up null.
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmpDeletedAt = null;
        } else {
          _tmpDeletedAt = _cursor.getString(_cursorIndexOfDeletedAt);
        }
        final String _tmpDeletionKind;
        if (_cursor.isNull(_cursorIndexOfDeletionKind)) {
          _tmpDeletionKind = null;
        } else {
          _tmpDeletionKind = _cursor.getString(_cursorIndexOfDeletionKind);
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
        final boolean _tmpIsPendingPurge;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPendingPurge);
        // As in getAllForUser, this flag is always false, because purge-flagged rows are filtered
        // out.
        _tmpIsPendingPurge = _tmp_2 != 0;
        // Each entity is built from the current row only; nothing is carried over from one pass to
        // the next.
        _item = new DiveLogEntity(_tmpId,_tmpUserId,_tmpExternalId,_tmpDatetime,_tmpDeviceName,_tmpDeviceId,_tmpMaxDepth,_tmpDivetime,_tmpMinTemperature,_tmpMaxTemperature,_tmpAvgDepth,_tmpAvgDepthEstimated,_tmpSamplesJson,_tmpGasMixesJson,_tmpEventsJson,_tmpDiveMode,_tmpDiveSite,_tmpBuddy,_tmpDiveProfessional,_tmpDiveCenterName,_tmpDivemaster,_tmpRating,_tmpVisibility,_tmpCurrentRating,_tmpAirTemperature,_tmpWaterType,_tmpSuit,_tmpEquipmentIdsJson,_tmpTotalWeight,_tmpTagsJson,_tmpNotes,_tmpPhotosJson,_tmpPhotoMetasJson,_tmpLatitude,_tmpLongitude,_tmpDiveNumber,_tmpWaveSize,_tmpSurge,_tmpChill,_tmpSalinity,_tmpSurfacePressure,_tmpGfLow,_tmpGfHigh,_tmpTripId,_tmpWorkload,_tmpThermalComfort,_tmpBuhlmannMaxCeiling,_tmpBuhlmannDecoMinutes,_tmpDssgRaw,_tmpDssgAdjusted,_tmpDssgStatus,_tmpAdjustedGfContext,_tmpAdjustedGfIncomplete,_tmpGfHighSurface,_tmpSacLMin,_tmpDiveCenterStamp,_tmpStampPhotoId,_tmpLinkedBriefingDayId,_tmpLinkedBriefingDiveId,_tmpBiometricsSnapshotJson,_tmpEnvironmentSnapshotJson,_tmpPlannedSnapshotJson,_tmpHydrationSnapshotJson,_tmpRecoveryComplianceSnapshotJson,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpDeletionKind,_tmpSyncState,_tmpSyncVersion,_tmpRejectionCount,_tmpLastRejectedAt,_tmpLastServerVersionSeen,_tmpIsPendingPurge);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releasing in finally also covers the case where getColumnIndexOrThrow throws before the
      // loop starts.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns one user's rows from a single device, soft-deleted ones included, and excludes
  // purge-flagged rows. It reads the same rows that deleteAllForDevice would delete for the same
  // arguments.
  @Override
  public List<DiveLogEntity> getForDevice(final String userId, final String deviceId) {
    final String _sql = "SELECT * FROM dive_logs WHERE userId = ? AND deviceId = ? AND isPendingPurge = 0";
    // Two argument slots are requested, one for each question mark in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    _argIndex = 2;
    // userId goes to slot 1 and deviceId to slot 2. Swapping them would compare each value against
    // the wrong column.
    _statement.bindString(_argIndex, deviceId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The column lookup is repeated for every query, because each call gets its own cursor.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfMaxDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDepth");
      final int _cursorIndexOfDivetime = CursorUtil.getColumnIndexOrThrow(_cursor, "divetime");
      final int _cursorIndexOfMinTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "minTemperature");
      final int _cursorIndexOfMaxTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "maxTemperature");
      final int _cursorIndexOfAvgDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDepth");
      final int _cursorIndexOfAvgDepthEstimated = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDepthEstimated");
      final int _cursorIndexOfSamplesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "samplesJson");
      final int _cursorIndexOfGasMixesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "gasMixesJson");
      final int _cursorIndexOfEventsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "eventsJson");
      final int _cursorIndexOfDiveMode = CursorUtil.getColumnIndexOrThrow(_cursor, "diveMode");
      final int _cursorIndexOfDiveSite = CursorUtil.getColumnIndexOrThrow(_cursor, "diveSite");
      final int _cursorIndexOfBuddy = CursorUtil.getColumnIndexOrThrow(_cursor, "buddy");
      final int _cursorIndexOfDiveProfessional = CursorUtil.getColumnIndexOrThrow(_cursor, "diveProfessional");
      final int _cursorIndexOfDiveCenterName = CursorUtil.getColumnIndexOrThrow(_cursor, "diveCenterName");
      final int _cursorIndexOfDivemaster = CursorUtil.getColumnIndexOrThrow(_cursor, "divemaster");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
      final int _cursorIndexOfCurrentRating = CursorUtil.getColumnIndexOrThrow(_cursor, "currentRating");
      final int _cursorIndexOfAirTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "airTemperature");
      final int _cursorIndexOfWaterType = CursorUtil.getColumnIndexOrThrow(_cursor, "waterType");
      final int _cursorIndexOfSuit = CursorUtil.getColumnIndexOrThrow(_cursor, "suit");
      final int _cursorIndexOfEquipmentIdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "equipmentIdsJson");
      final int _cursorIndexOfTotalWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "totalWeight");
      final int _cursorIndexOfTagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tagsJson");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfPhotosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "photosJson");
      final int _cursorIndexOfPhotoMetasJson = CursorUtil.getColumnIndexOrThrow(_cursor, "photoMetasJson");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfDiveNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "diveNumber");
      final int _cursorIndexOfWaveSize = CursorUtil.getColumnIndexOrThrow(_cursor, "waveSize");
      final int _cursorIndexOfSurge = CursorUtil.getColumnIndexOrThrow(_cursor, "surge");
      final int _cursorIndexOfChill = CursorUtil.getColumnIndexOrThrow(_cursor, "chill");
      final int _cursorIndexOfSalinity = CursorUtil.getColumnIndexOrThrow(_cursor, "salinity");
      final int _cursorIndexOfSurfacePressure = CursorUtil.getColumnIndexOrThrow(_cursor, "surfacePressure");
      final int _cursorIndexOfGfLow = CursorUtil.getColumnIndexOrThrow(_cursor, "gfLow");
      final int _cursorIndexOfGfHigh = CursorUtil.getColumnIndexOrThrow(_cursor, "gfHigh");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
      final int _cursorIndexOfWorkload = CursorUtil.getColumnIndexOrThrow(_cursor, "workload");
      final int _cursorIndexOfThermalComfort = CursorUtil.getColumnIndexOrThrow(_cursor, "thermalComfort");
      final int _cursorIndexOfBuhlmannMaxCeiling = CursorUtil.getColumnIndexOrThrow(_cursor, "buhlmannMaxCeiling");
      final int _cursorIndexOfBuhlmannDecoMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "buhlmannDecoMinutes");
      final int _cursorIndexOfDssgRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "dssgRaw");
      final int _cursorIndexOfDssgAdjusted = CursorUtil.getColumnIndexOrThrow(_cursor, "dssgAdjusted");
      final int _cursorIndexOfDssgStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "dssgStatus");
      final int _cursorIndexOfAdjustedGfContext = CursorUtil.getColumnIndexOrThrow(_cursor, "adjustedGfContext");
      final int _cursorIndexOfAdjustedGfIncomplete = CursorUtil.getColumnIndexOrThrow(_cursor, "adjustedGfIncomplete");
      final int _cursorIndexOfGfHighSurface = CursorUtil.getColumnIndexOrThrow(_cursor, "gfHighSurface");
      final int _cursorIndexOfSacLMin = CursorUtil.getColumnIndexOrThrow(_cursor, "sacLMin");
      final int _cursorIndexOfDiveCenterStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "diveCenterStamp");
      final int _cursorIndexOfStampPhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "stampPhotoId");
      final int _cursorIndexOfLinkedBriefingDayId = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedBriefingDayId");
      final int _cursorIndexOfLinkedBriefingDiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedBriefingDiveId");
      final int _cursorIndexOfBiometricsSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "biometricsSnapshotJson");
      final int _cursorIndexOfEnvironmentSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "environmentSnapshotJson");
      final int _cursorIndexOfPlannedSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedSnapshotJson");
      final int _cursorIndexOfHydrationSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "hydrationSnapshotJson");
      final int _cursorIndexOfRecoveryComplianceSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "recoveryComplianceSnapshotJson");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfDeletionKind = CursorUtil.getColumnIndexOrThrow(_cursor, "deletionKind");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncVersion");
      final int _cursorIndexOfRejectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectionCount");
      final int _cursorIndexOfLastRejectedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRejectedAt");
      final int _cursorIndexOfLastServerVersionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerVersionSeen");
      final int _cursorIndexOfIsPendingPurge = CursorUtil.getColumnIndexOrThrow(_cursor, "isPendingPurge");
      // If the device has no rows for this user, the list is empty rather than null.
      final List<DiveLogEntity> _result = new ArrayList<DiveLogEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DiveLogEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpExternalId;
        if (_cursor.isNull(_cursorIndexOfExternalId)) {
          _tmpExternalId = null;
        } else {
          _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
        }
        final String _tmpDatetime;
        _tmpDatetime = _cursor.getString(_cursorIndexOfDatetime);
        final String _tmpDeviceName;
        _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        final String _tmpDeviceId;
        // Every entity in the result carries the requested deviceId, because the WHERE clause
        // fixes it.
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final double _tmpMaxDepth;
        _tmpMaxDepth = _cursor.getDouble(_cursorIndexOfMaxDepth);
        final int _tmpDivetime;
        _tmpDivetime = _cursor.getInt(_cursorIndexOfDivetime);
        final Double _tmpMinTemperature;
        if (_cursor.isNull(_cursorIndexOfMinTemperature)) {
          _tmpMinTemperature = null;
        } else {
          _tmpMinTemperature = _cursor.getDouble(_cursorIndexOfMinTemperature);
        }
        final Double _tmpMaxTemperature;
        if (_cursor.isNull(_cursorIndexOfMaxTemperature)) {
          _tmpMaxTemperature = null;
        } else {
          _tmpMaxTemperature = _cursor.getDouble(_cursorIndexOfMaxTemperature);
        }
        final Double _tmpAvgDepth;
        if (_cursor.isNull(_cursorIndexOfAvgDepth)) {
          _tmpAvgDepth = null;
        } else {
          _tmpAvgDepth = _cursor.getDouble(_cursorIndexOfAvgDepth);
        }
        final boolean _tmpAvgDepthEstimated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAvgDepthEstimated);
        _tmpAvgDepthEstimated = _tmp != 0;
        final String _tmpSamplesJson;
        _tmpSamplesJson = _cursor.getString(_cursorIndexOfSamplesJson);
        final String _tmpGasMixesJson;
        _tmpGasMixesJson = _cursor.getString(_cursorIndexOfGasMixesJson);
        final String _tmpEventsJson;
        _tmpEventsJson = _cursor.getString(_cursorIndexOfEventsJson);
        final String _tmpDiveMode;
        if (_cursor.isNull(_cursorIndexOfDiveMode)) {
          _tmpDiveMode = null;
        } else {
          _tmpDiveMode = _cursor.getString(_cursorIndexOfDiveMode);
        }
        final String _tmpDiveSite;
        if (_cursor.isNull(_cursorIndexOfDiveSite)) {
          _tmpDiveSite = null;
        } else {
          _tmpDiveSite = _cursor.getString(_cursorIndexOfDiveSite);
        }
        final String _tmpBuddy;
        if (_cursor.isNull(_cursorIndexOfBuddy)) {
          _tmpBuddy = null;
        } else {
          _tmpBuddy = _cursor.getString(_cursorIndexOfBuddy);
        }
        final String _tmpDiveProfessional;
        if (_cursor.isNull(_cursorIndexOfDiveProfessional)) {
          _tmpDiveProfessional = null;
        } else {
          _tmpDiveProfessional = _cursor.getString(_cursorIndexOfDiveProfessional);
        }
        final String _tmpDiveCenterName;
        if (_cursor.isNull(_cursorIndexOfDiveCenterName)) {
          _tmpDiveCenterName = null;
        } else {
          _tmpDiveCenterName = _cursor.getString(_cursorIndexOfDiveCenterName);
        }
        final String _tmpDivemaster;
        if (_cursor.isNull(_cursorIndexOfDivemaster)) {
          _tmpDivemaster = null;
        } else {
          _tmpDivemaster = _cursor.getString(_cursorIndexOfDivemaster);
        }
        final Integer _tmpRating;
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        }
        final Integer _tmpVisibility;
        if (_cursor.isNull(_cursorIndexOfVisibility)) {
          _tmpVisibility = null;
        } else {
          _tmpVisibility = _cursor.getInt(_cursorIndexOfVisibility);
        }
        final Integer _tmpCurrentRating;
        if (_cursor.isNull(_cursorIndexOfCurrentRating)) {
          _tmpCurrentRating = null;
        } else {
          _tmpCurrentRating = _cursor.getInt(_cursorIndexOfCurrentRating);
        }
        final Double _tmpAirTemperature;
        if (_cursor.isNull(_cursorIndexOfAirTemperature)) {
          _tmpAirTemperature = null;
        } else {
          _tmpAirTemperature = _cursor.getDouble(_cursorIndexOfAirTemperature);
        }
        final String _tmpWaterType;
        if (_cursor.isNull(_cursorIndexOfWaterType)) {
          _tmpWaterType = null;
        } else {
          _tmpWaterType = _cursor.getString(_cursorIndexOfWaterType);
        }
        final String _tmpSuit;
        if (_cursor.isNull(_cursorIndexOfSuit)) {
          _tmpSuit = null;
        } else {
          _tmpSuit = _cursor.getString(_cursorIndexOfSuit);
        }
        final String _tmpEquipmentIdsJson;
        _tmpEquipmentIdsJson = _cursor.getString(_cursorIndexOfEquipmentIdsJson);
        final Double _tmpTotalWeight;
        if (_cursor.isNull(_cursorIndexOfTotalWeight)) {
          _tmpTotalWeight = null;
        } else {
          _tmpTotalWeight = _cursor.getDouble(_cursorIndexOfTotalWeight);
        }
        final String _tmpTagsJson;
        if (_cursor.isNull(_cursorIndexOfTagsJson)) {
          _tmpTagsJson = null;
        } else {
          _tmpTagsJson = _cursor.getString(_cursorIndexOfTagsJson);
        }
        final String _tmpNotes;
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _tmpNotes = null;
        } else {
          _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        }
        final String _tmpPhotosJson;
        _tmpPhotosJson = _cursor.getString(_cursorIndexOfPhotosJson);
        final String _tmpPhotoMetasJson;
        _tmpPhotoMetasJson = _cursor.getString(_cursorIndexOfPhotoMetasJson);
        final Double _tmpLatitude;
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
        final Integer _tmpDiveNumber;
        if (_cursor.isNull(_cursorIndexOfDiveNumber)) {
          _tmpDiveNumber = null;
        } else {
          _tmpDiveNumber = _cursor.getInt(_cursorIndexOfDiveNumber);
        }
        final Integer _tmpWaveSize;
        if (_cursor.isNull(_cursorIndexOfWaveSize)) {
          _tmpWaveSize = null;
        } else {
          _tmpWaveSize = _cursor.getInt(_cursorIndexOfWaveSize);
        }
        final Integer _tmpSurge;
        if (_cursor.isNull(_cursorIndexOfSurge)) {
          _tmpSurge = null;
        } else {
          _tmpSurge = _cursor.getInt(_cursorIndexOfSurge);
        }
        final Integer _tmpChill;
        if (_cursor.isNull(_cursorIndexOfChill)) {
          _tmpChill = null;
        } else {
          _tmpChill = _cursor.getInt(_cursorIndexOfChill);
        }
        final Double _tmpSalinity;
        if (_cursor.isNull(_cursorIndexOfSalinity)) {
          _tmpSalinity = null;
        } else {
          _tmpSalinity = _cursor.getDouble(_cursorIndexOfSalinity);
        }
        final Double _tmpSurfacePressure;
        if (_cursor.isNull(_cursorIndexOfSurfacePressure)) {
          _tmpSurfacePressure = null;
        } else {
          _tmpSurfacePressure = _cursor.getDouble(_cursorIndexOfSurfacePressure);
        }
        final Integer _tmpGfLow;
        if (_cursor.isNull(_cursorIndexOfGfLow)) {
          _tmpGfLow = null;
        } else {
          _tmpGfLow = _cursor.getInt(_cursorIndexOfGfLow);
        }
        final Integer _tmpGfHigh;
        if (_cursor.isNull(_cursorIndexOfGfHigh)) {
          _tmpGfHigh = null;
        } else {
          _tmpGfHigh = _cursor.getInt(_cursorIndexOfGfHigh);
        }
        final String _tmpTripId;
        if (_cursor.isNull(_cursorIndexOfTripId)) {
          _tmpTripId = null;
        } else {
          _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
        }
        final String _tmpWorkload;
        if (_cursor.isNull(_cursorIndexOfWorkload)) {
          _tmpWorkload = null;
        } else {
          _tmpWorkload = _cursor.getString(_cursorIndexOfWorkload);
        }
        final String _tmpThermalComfort;
        if (_cursor.isNull(_cursorIndexOfThermalComfort)) {
          _tmpThermalComfort = null;
        } else {
          _tmpThermalComfort = _cursor.getString(_cursorIndexOfThermalComfort);
        }
        final Double _tmpBuhlmannMaxCeiling;
        if (_cursor.isNull(_cursorIndexOfBuhlmannMaxCeiling)) {
          _tmpBuhlmannMaxCeiling = null;
        } else {
          _tmpBuhlmannMaxCeiling = _cursor.getDouble(_cursorIndexOfBuhlmannMaxCeiling);
        }
        final Integer _tmpBuhlmannDecoMinutes;
        if (_cursor.isNull(_cursorIndexOfBuhlmannDecoMinutes)) {
          _tmpBuhlmannDecoMinutes = null;
        } else {
          _tmpBuhlmannDecoMinutes = _cursor.getInt(_cursorIndexOfBuhlmannDecoMinutes);
        }
        final Double _tmpDssgRaw;
        if (_cursor.isNull(_cursorIndexOfDssgRaw)) {
          _tmpDssgRaw = null;
        } else {
          _tmpDssgRaw = _cursor.getDouble(_cursorIndexOfDssgRaw);
        }
        final Double _tmpDssgAdjusted;
        if (_cursor.isNull(_cursorIndexOfDssgAdjusted)) {
          _tmpDssgAdjusted = null;
        } else {
          _tmpDssgAdjusted = _cursor.getDouble(_cursorIndexOfDssgAdjusted);
        }
        final String _tmpDssgStatus;
        if (_cursor.isNull(_cursorIndexOfDssgStatus)) {
          _tmpDssgStatus = null;
        } else {
          _tmpDssgStatus = _cursor.getString(_cursorIndexOfDssgStatus);
        }
        final String _tmpAdjustedGfContext;
        if (_cursor.isNull(_cursorIndexOfAdjustedGfContext)) {
          _tmpAdjustedGfContext = null;
        } else {
          _tmpAdjustedGfContext = _cursor.getString(_cursorIndexOfAdjustedGfContext);
        }
        final boolean _tmpAdjustedGfIncomplete;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAdjustedGfIncomplete);
        _tmpAdjustedGfIncomplete = _tmp_1 != 0;
        final Double _tmpGfHighSurface;
        if (_cursor.isNull(_cursorIndexOfGfHighSurface)) {
          _tmpGfHighSurface = null;
        } else {
          _tmpGfHighSurface = _cursor.getDouble(_cursorIndexOfGfHighSurface);
        }
        final Double _tmpSacLMin;
        if (_cursor.isNull(_cursorIndexOfSacLMin)) {
          _tmpSacLMin = null;
        } else {
          _tmpSacLMin = _cursor.getDouble(_cursorIndexOfSacLMin);
        }
        final String _tmpDiveCenterStamp;
        if (_cursor.isNull(_cursorIndexOfDiveCenterStamp)) {
          _tmpDiveCenterStamp = null;
        } else {
          _tmpDiveCenterStamp = _cursor.getString(_cursorIndexOfDiveCenterStamp);
        }
        final String _tmpStampPhotoId;
        if (_cursor.isNull(_cursorIndexOfStampPhotoId)) {
          _tmpStampPhotoId = null;
        } else {
          _tmpStampPhotoId = _cursor.getString(_cursorIndexOfStampPhotoId);
        }
        final String _tmpLinkedBriefingDayId;
        if (_cursor.isNull(_cursorIndexOfLinkedBriefingDayId)) {
          _tmpLinkedBriefingDayId = null;
        } else {
          _tmpLinkedBriefingDayId = _cursor.getString(_cursorIndexOfLinkedBriefingDayId);
        }
        final String _tmpLinkedBriefingDiveId;
        if (_cursor.isNull(_cursorIndexOfLinkedBriefingDiveId)) {
          _tmpLinkedBriefingDiveId = null;
        } else {
          _tmpLinkedBriefingDiveId = _cursor.getString(_cursorIndexOfLinkedBriefingDiveId);
        }
        final String _tmpBiometricsSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfBiometricsSnapshotJson)) {
          _tmpBiometricsSnapshotJson = null;
        } else {
          _tmpBiometricsSnapshotJson = _cursor.getString(_cursorIndexOfBiometricsSnapshotJson);
        }
        final String _tmpEnvironmentSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfEnvironmentSnapshotJson)) {
          _tmpEnvironmentSnapshotJson = null;
        } else {
          _tmpEnvironmentSnapshotJson = _cursor.getString(_cursorIndexOfEnvironmentSnapshotJson);
        }
        final String _tmpPlannedSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfPlannedSnapshotJson)) {
          _tmpPlannedSnapshotJson = null;
        } else {
          _tmpPlannedSnapshotJson = _cursor.getString(_cursorIndexOfPlannedSnapshotJson);
        }
        final String _tmpHydrationSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfHydrationSnapshotJson)) {
          _tmpHydrationSnapshotJson = null;
        } else {
          _tmpHydrationSnapshotJson = _cursor.getString(_cursorIndexOfHydrationSnapshotJson);
        }
        final String _tmpRecoveryComplianceSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfRecoveryComplianceSnapshotJson)) {
          _tmpRecoveryComplianceSnapshotJson = null;
        } else {
          _tmpRecoveryComplianceSnapshotJson = _cursor.getString(_cursorIndexOfRecoveryComplianceSnapshotJson);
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
        final String _tmpDeletionKind;
        if (_cursor.isNull(_cursorIndexOfDeletionKind)) {
          _tmpDeletionKind = null;
        } else {
          _tmpDeletionKind = _cursor.getString(_cursorIndexOfDeletionKind);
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
        final boolean _tmpIsPendingPurge;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPendingPurge);
        _tmpIsPendingPurge = _tmp_2 != 0;
        _item = new DiveLogEntity(_tmpId,_tmpUserId,_tmpExternalId,_tmpDatetime,_tmpDeviceName,_tmpDeviceId,_tmpMaxDepth,_tmpDivetime,_tmpMinTemperature,_tmpMaxTemperature,_tmpAvgDepth,_tmpAvgDepthEstimated,_tmpSamplesJson,_tmpGasMixesJson,_tmpEventsJson,_tmpDiveMode,_tmpDiveSite,_tmpBuddy,_tmpDiveProfessional,_tmpDiveCenterName,_tmpDivemaster,_tmpRating,_tmpVisibility,_tmpCurrentRating,_tmpAirTemperature,_tmpWaterType,_tmpSuit,_tmpEquipmentIdsJson,_tmpTotalWeight,_tmpTagsJson,_tmpNotes,_tmpPhotosJson,_tmpPhotoMetasJson,_tmpLatitude,_tmpLongitude,_tmpDiveNumber,_tmpWaveSize,_tmpSurge,_tmpChill,_tmpSalinity,_tmpSurfacePressure,_tmpGfLow,_tmpGfHigh,_tmpTripId,_tmpWorkload,_tmpThermalComfort,_tmpBuhlmannMaxCeiling,_tmpBuhlmannDecoMinutes,_tmpDssgRaw,_tmpDssgAdjusted,_tmpDssgStatus,_tmpAdjustedGfContext,_tmpAdjustedGfIncomplete,_tmpGfHighSurface,_tmpSacLMin,_tmpDiveCenterStamp,_tmpStampPhotoId,_tmpLinkedBriefingDayId,_tmpLinkedBriefingDiveId,_tmpBiometricsSnapshotJson,_tmpEnvironmentSnapshotJson,_tmpPlannedSnapshotJson,_tmpHydrationSnapshotJson,_tmpRecoveryComplianceSnapshotJson,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpDeletionKind,_tmpSyncState,_tmpSyncVersion,_tmpRejectionCount,_tmpLastRejectedAt,_tmpLastServerVersionSeen,_tmpIsPendingPurge);
        // Rows are appended in cursor order; this method imposes no sorting.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the user's rows from every device except the one given, skipping purge-flagged rows.
  // For example, with stored devices A, B and C and an argument of A, rows from B and C come back,
  // soft-deleted ones included.
  @Override
  public List<DiveLogEntity> getAllForOtherDevices(final String userId,
      final String deviceId) {
    // deviceId != ? excludes only exact matches of the argument. A deviceId that differs only in
    // letter case does not match it, so its rows are still returned.
    final String _sql = "SELECT * FROM dive_logs WHERE userId = ? AND deviceId != ? AND isPendingPurge = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    _argIndex = 2;
    // deviceId is the device to exclude, bound to the second slot after userId.
    _statement.bindString(_argIndex, deviceId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The result uses the same column-by-name lookup and full-row mapping as the other SELECT *
      // readers.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfMaxDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDepth");
      final int _cursorIndexOfDivetime = CursorUtil.getColumnIndexOrThrow(_cursor, "divetime");
      final int _cursorIndexOfMinTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "minTemperature");
      final int _cursorIndexOfMaxTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "maxTemperature");
      final int _cursorIndexOfAvgDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDepth");
      final int _cursorIndexOfAvgDepthEstimated = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDepthEstimated");
      final int _cursorIndexOfSamplesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "samplesJson");
      final int _cursorIndexOfGasMixesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "gasMixesJson");
      final int _cursorIndexOfEventsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "eventsJson");
      final int _cursorIndexOfDiveMode = CursorUtil.getColumnIndexOrThrow(_cursor, "diveMode");
      final int _cursorIndexOfDiveSite = CursorUtil.getColumnIndexOrThrow(_cursor, "diveSite");
      final int _cursorIndexOfBuddy = CursorUtil.getColumnIndexOrThrow(_cursor, "buddy");
      final int _cursorIndexOfDiveProfessional = CursorUtil.getColumnIndexOrThrow(_cursor, "diveProfessional");
      final int _cursorIndexOfDiveCenterName = CursorUtil.getColumnIndexOrThrow(_cursor, "diveCenterName");
      final int _cursorIndexOfDivemaster = CursorUtil.getColumnIndexOrThrow(_cursor, "divemaster");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
      final int _cursorIndexOfCurrentRating = CursorUtil.getColumnIndexOrThrow(_cursor, "currentRating");
      final int _cursorIndexOfAirTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "airTemperature");
      final int _cursorIndexOfWaterType = CursorUtil.getColumnIndexOrThrow(_cursor, "waterType");
      final int _cursorIndexOfSuit = CursorUtil.getColumnIndexOrThrow(_cursor, "suit");
      final int _cursorIndexOfEquipmentIdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "equipmentIdsJson");
      final int _cursorIndexOfTotalWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "totalWeight");
      final int _cursorIndexOfTagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tagsJson");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfPhotosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "photosJson");
      final int _cursorIndexOfPhotoMetasJson = CursorUtil.getColumnIndexOrThrow(_cursor, "photoMetasJson");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfDiveNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "diveNumber");
      final int _cursorIndexOfWaveSize = CursorUtil.getColumnIndexOrThrow(_cursor, "waveSize");
      final int _cursorIndexOfSurge = CursorUtil.getColumnIndexOrThrow(_cursor, "surge");
      final int _cursorIndexOfChill = CursorUtil.getColumnIndexOrThrow(_cursor, "chill");
      final int _cursorIndexOfSalinity = CursorUtil.getColumnIndexOrThrow(_cursor, "salinity");
      final int _cursorIndexOfSurfacePressure = CursorUtil.getColumnIndexOrThrow(_cursor, "surfacePressure");
      final int _cursorIndexOfGfLow = CursorUtil.getColumnIndexOrThrow(_cursor, "gfLow");
      final int _cursorIndexOfGfHigh = CursorUtil.getColumnIndexOrThrow(_cursor, "gfHigh");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
      final int _cursorIndexOfWorkload = CursorUtil.getColumnIndexOrThrow(_cursor, "workload");
      final int _cursorIndexOfThermalComfort = CursorUtil.getColumnIndexOrThrow(_cursor, "thermalComfort");
      final int _cursorIndexOfBuhlmannMaxCeiling = CursorUtil.getColumnIndexOrThrow(_cursor, "buhlmannMaxCeiling");
      final int _cursorIndexOfBuhlmannDecoMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "buhlmannDecoMinutes");
      final int _cursorIndexOfDssgRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "dssgRaw");
      final int _cursorIndexOfDssgAdjusted = CursorUtil.getColumnIndexOrThrow(_cursor, "dssgAdjusted");
      final int _cursorIndexOfDssgStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "dssgStatus");
      final int _cursorIndexOfAdjustedGfContext = CursorUtil.getColumnIndexOrThrow(_cursor, "adjustedGfContext");
      final int _cursorIndexOfAdjustedGfIncomplete = CursorUtil.getColumnIndexOrThrow(_cursor, "adjustedGfIncomplete");
      final int _cursorIndexOfGfHighSurface = CursorUtil.getColumnIndexOrThrow(_cursor, "gfHighSurface");
      final int _cursorIndexOfSacLMin = CursorUtil.getColumnIndexOrThrow(_cursor, "sacLMin");
      final int _cursorIndexOfDiveCenterStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "diveCenterStamp");
      final int _cursorIndexOfStampPhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "stampPhotoId");
      final int _cursorIndexOfLinkedBriefingDayId = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedBriefingDayId");
      final int _cursorIndexOfLinkedBriefingDiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedBriefingDiveId");
      final int _cursorIndexOfBiometricsSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "biometricsSnapshotJson");
      final int _cursorIndexOfEnvironmentSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "environmentSnapshotJson");
      final int _cursorIndexOfPlannedSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedSnapshotJson");
      final int _cursorIndexOfHydrationSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "hydrationSnapshotJson");
      final int _cursorIndexOfRecoveryComplianceSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "recoveryComplianceSnapshotJson");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfDeletionKind = CursorUtil.getColumnIndexOrThrow(_cursor, "deletionKind");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncVersion");
      final int _cursorIndexOfRejectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectionCount");
      final int _cursorIndexOfLastRejectedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRejectedAt");
      final int _cursorIndexOfLastServerVersionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerVersionSeen");
      final int _cursorIndexOfIsPendingPurge = CursorUtil.getColumnIndexOrThrow(_cursor, "isPendingPurge");
      final List<DiveLogEntity> _result = new ArrayList<DiveLogEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DiveLogEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpExternalId;
        if (_cursor.isNull(_cursorIndexOfExternalId)) {
          _tmpExternalId = null;
        } else {
          _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
        }
        final String _tmpDatetime;
        _tmpDatetime = _cursor.getString(_cursorIndexOfDatetime);
        final String _tmpDeviceName;
        _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final double _tmpMaxDepth;
        _tmpMaxDepth = _cursor.getDouble(_cursorIndexOfMaxDepth);
        final int _tmpDivetime;
        _tmpDivetime = _cursor.getInt(_cursorIndexOfDivetime);
        final Double _tmpMinTemperature;
        if (_cursor.isNull(_cursorIndexOfMinTemperature)) {
          _tmpMinTemperature = null;
        } else {
          _tmpMinTemperature = _cursor.getDouble(_cursorIndexOfMinTemperature);
        }
        final Double _tmpMaxTemperature;
        if (_cursor.isNull(_cursorIndexOfMaxTemperature)) {
          _tmpMaxTemperature = null;
        } else {
          _tmpMaxTemperature = _cursor.getDouble(_cursorIndexOfMaxTemperature);
        }
        final Double _tmpAvgDepth;
        if (_cursor.isNull(_cursorIndexOfAvgDepth)) {
          _tmpAvgDepth = null;
        } else {
          _tmpAvgDepth = _cursor.getDouble(_cursorIndexOfAvgDepth);
        }
        final boolean _tmpAvgDepthEstimated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAvgDepthEstimated);
        _tmpAvgDepthEstimated = _tmp != 0;
        final String _tmpSamplesJson;
        _tmpSamplesJson = _cursor.getString(_cursorIndexOfSamplesJson);
        final String _tmpGasMixesJson;
        _tmpGasMixesJson = _cursor.getString(_cursorIndexOfGasMixesJson);
        final String _tmpEventsJson;
        _tmpEventsJson = _cursor.getString(_cursorIndexOfEventsJson);
        final String _tmpDiveMode;
        if (_cursor.isNull(_cursorIndexOfDiveMode)) {
          _tmpDiveMode = null;
        } else {
          _tmpDiveMode = _cursor.getString(_cursorIndexOfDiveMode);
        }
        final String _tmpDiveSite;
        if (_cursor.isNull(_cursorIndexOfDiveSite)) {
          _tmpDiveSite = null;
        } else {
          _tmpDiveSite = _cursor.getString(_cursorIndexOfDiveSite);
        }
        final String _tmpBuddy;
        if (_cursor.isNull(_cursorIndexOfBuddy)) {
          _tmpBuddy = null;
        } else {
          _tmpBuddy = _cursor.getString(_cursorIndexOfBuddy);
        }
        final String _tmpDiveProfessional;
        if (_cursor.isNull(_cursorIndexOfDiveProfessional)) {
          _tmpDiveProfessional = null;
        } else {
          _tmpDiveProfessional = _cursor.getString(_cursorIndexOfDiveProfessional);
        }
        final String _tmpDiveCenterName;
        if (_cursor.isNull(_cursorIndexOfDiveCenterName)) {
          _tmpDiveCenterName = null;
        } else {
          _tmpDiveCenterName = _cursor.getString(_cursorIndexOfDiveCenterName);
        }
        final String _tmpDivemaster;
        if (_cursor.isNull(_cursorIndexOfDivemaster)) {
          _tmpDivemaster = null;
        } else {
          _tmpDivemaster = _cursor.getString(_cursorIndexOfDivemaster);
        }
        final Integer _tmpRating;
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        }
        final Integer _tmpVisibility;
        if (_cursor.isNull(_cursorIndexOfVisibility)) {
          _tmpVisibility = null;
        } else {
          _tmpVisibility = _cursor.getInt(_cursorIndexOfVisibility);
        }
        final Integer _tmpCurrentRating;
        if (_cursor.isNull(_cursorIndexOfCurrentRating)) {
          _tmpCurrentRating = null;
        } else {
          _tmpCurrentRating = _cursor.getInt(_cursorIndexOfCurrentRating);
        }
        final Double _tmpAirTemperature;
        if (_cursor.isNull(_cursorIndexOfAirTemperature)) {
          _tmpAirTemperature = null;
        } else {
          _tmpAirTemperature = _cursor.getDouble(_cursorIndexOfAirTemperature);
        }
        final String _tmpWaterType;
        if (_cursor.isNull(_cursorIndexOfWaterType)) {
          _tmpWaterType = null;
        } else {
          _tmpWaterType = _cursor.getString(_cursorIndexOfWaterType);
        }
        final String _tmpSuit;
        if (_cursor.isNull(_cursorIndexOfSuit)) {
          _tmpSuit = null;
        } else {
          _tmpSuit = _cursor.getString(_cursorIndexOfSuit);
        }
        final String _tmpEquipmentIdsJson;
        _tmpEquipmentIdsJson = _cursor.getString(_cursorIndexOfEquipmentIdsJson);
        final Double _tmpTotalWeight;
        if (_cursor.isNull(_cursorIndexOfTotalWeight)) {
          _tmpTotalWeight = null;
        } else {
          _tmpTotalWeight = _cursor.getDouble(_cursorIndexOfTotalWeight);
        }
        final String _tmpTagsJson;
        if (_cursor.isNull(_cursorIndexOfTagsJson)) {
          _tmpTagsJson = null;
        } else {
          _tmpTagsJson = _cursor.getString(_cursorIndexOfTagsJson);
        }
        final String _tmpNotes;
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _tmpNotes = null;
        } else {
          _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        }
        final String _tmpPhotosJson;
        _tmpPhotosJson = _cursor.getString(_cursorIndexOfPhotosJson);
        final String _tmpPhotoMetasJson;
        _tmpPhotoMetasJson = _cursor.getString(_cursorIndexOfPhotoMetasJson);
        final Double _tmpLatitude;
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
        final Integer _tmpDiveNumber;
        if (_cursor.isNull(_cursorIndexOfDiveNumber)) {
          _tmpDiveNumber = null;
        } else {
          _tmpDiveNumber = _cursor.getInt(_cursorIndexOfDiveNumber);
        }
        final Integer _tmpWaveSize;
        if (_cursor.isNull(_cursorIndexOfWaveSize)) {
          _tmpWaveSize = null;
        } else {
          _tmpWaveSize = _cursor.getInt(_cursorIndexOfWaveSize);
        }
        final Integer _tmpSurge;
        if (_cursor.isNull(_cursorIndexOfSurge)) {
          _tmpSurge = null;
        } else {
          _tmpSurge = _cursor.getInt(_cursorIndexOfSurge);
        }
        final Integer _tmpChill;
        if (_cursor.isNull(_cursorIndexOfChill)) {
          _tmpChill = null;
        } else {
          _tmpChill = _cursor.getInt(_cursorIndexOfChill);
        }
        final Double _tmpSalinity;
        if (_cursor.isNull(_cursorIndexOfSalinity)) {
          _tmpSalinity = null;
        } else {
          _tmpSalinity = _cursor.getDouble(_cursorIndexOfSalinity);
        }
        final Double _tmpSurfacePressure;
        if (_cursor.isNull(_cursorIndexOfSurfacePressure)) {
          _tmpSurfacePressure = null;
        } else {
          _tmpSurfacePressure = _cursor.getDouble(_cursorIndexOfSurfacePressure);
        }
        final Integer _tmpGfLow;
        if (_cursor.isNull(_cursorIndexOfGfLow)) {
          _tmpGfLow = null;
        } else {
          _tmpGfLow = _cursor.getInt(_cursorIndexOfGfLow);
        }
        final Integer _tmpGfHigh;
        if (_cursor.isNull(_cursorIndexOfGfHigh)) {
          _tmpGfHigh = null;
        } else {
          _tmpGfHigh = _cursor.getInt(_cursorIndexOfGfHigh);
        }
        final String _tmpTripId;
        if (_cursor.isNull(_cursorIndexOfTripId)) {
          _tmpTripId = null;
        } else {
          _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
        }
        final String _tmpWorkload;
        if (_cursor.isNull(_cursorIndexOfWorkload)) {
          _tmpWorkload = null;
        } else {
          _tmpWorkload = _cursor.getString(_cursorIndexOfWorkload);
        }
        final String _tmpThermalComfort;
        if (_cursor.isNull(_cursorIndexOfThermalComfort)) {
          _tmpThermalComfort = null;
        } else {
          _tmpThermalComfort = _cursor.getString(_cursorIndexOfThermalComfort);
        }
        final Double _tmpBuhlmannMaxCeiling;
        if (_cursor.isNull(_cursorIndexOfBuhlmannMaxCeiling)) {
          _tmpBuhlmannMaxCeiling = null;
        } else {
          _tmpBuhlmannMaxCeiling = _cursor.getDouble(_cursorIndexOfBuhlmannMaxCeiling);
        }
        final Integer _tmpBuhlmannDecoMinutes;
        if (_cursor.isNull(_cursorIndexOfBuhlmannDecoMinutes)) {
          _tmpBuhlmannDecoMinutes = null;
        } else {
          _tmpBuhlmannDecoMinutes = _cursor.getInt(_cursorIndexOfBuhlmannDecoMinutes);
        }
        final Double _tmpDssgRaw;
        if (_cursor.isNull(_cursorIndexOfDssgRaw)) {
          _tmpDssgRaw = null;
        } else {
          _tmpDssgRaw = _cursor.getDouble(_cursorIndexOfDssgRaw);
        }
        final Double _tmpDssgAdjusted;
        if (_cursor.isNull(_cursorIndexOfDssgAdjusted)) {
          _tmpDssgAdjusted = null;
        } else {
          _tmpDssgAdjusted = _cursor.getDouble(_cursorIndexOfDssgAdjusted);
        }
        final String _tmpDssgStatus;
        if (_cursor.isNull(_cursorIndexOfDssgStatus)) {
          _tmpDssgStatus = null;
        } else {
          _tmpDssgStatus = _cursor.getString(_cursorIndexOfDssgStatus);
        }
        final String _tmpAdjustedGfContext;
        if (_cursor.isNull(_cursorIndexOfAdjustedGfContext)) {
          _tmpAdjustedGfContext = null;
        } else {
          _tmpAdjustedGfContext = _cursor.getString(_cursorIndexOfAdjustedGfContext);
        }
        final boolean _tmpAdjustedGfIncomplete;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAdjustedGfIncomplete);
        _tmpAdjustedGfIncomplete = _tmp_1 != 0;
        final Double _tmpGfHighSurface;
        if (_cursor.isNull(_cursorIndexOfGfHighSurface)) {
          _tmpGfHighSurface = null;
        } else {
          _tmpGfHighSurface = _cursor.getDouble(_cursorIndexOfGfHighSurface);
        }
        final Double _tmpSacLMin;
        if (_cursor.isNull(_cursorIndexOfSacLMin)) {
          _tmpSacLMin = null;
        } else {
          _tmpSacLMin = _cursor.getDouble(_cursorIndexOfSacLMin);
        }
        final String _tmpDiveCenterStamp;
        if (_cursor.isNull(_cursorIndexOfDiveCenterStamp)) {
          _tmpDiveCenterStamp = null;
        } else {
          _tmpDiveCenterStamp = _cursor.getString(_cursorIndexOfDiveCenterStamp);
        }
        final String _tmpStampPhotoId;
        if (_cursor.isNull(_cursorIndexOfStampPhotoId)) {
          _tmpStampPhotoId = null;
        } else {
          _tmpStampPhotoId = _cursor.getString(_cursorIndexOfStampPhotoId);
        }
        final String _tmpLinkedBriefingDayId;
        if (_cursor.isNull(_cursorIndexOfLinkedBriefingDayId)) {
          _tmpLinkedBriefingDayId = null;
        } else {
          _tmpLinkedBriefingDayId = _cursor.getString(_cursorIndexOfLinkedBriefingDayId);
        }
        final String _tmpLinkedBriefingDiveId;
        if (_cursor.isNull(_cursorIndexOfLinkedBriefingDiveId)) {
          _tmpLinkedBriefingDiveId = null;
        } else {
          _tmpLinkedBriefingDiveId = _cursor.getString(_cursorIndexOfLinkedBriefingDiveId);
        }
        final String _tmpBiometricsSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfBiometricsSnapshotJson)) {
          _tmpBiometricsSnapshotJson = null;
        } else {
          _tmpBiometricsSnapshotJson = _cursor.getString(_cursorIndexOfBiometricsSnapshotJson);
        }
        final String _tmpEnvironmentSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfEnvironmentSnapshotJson)) {
          _tmpEnvironmentSnapshotJson = null;
        } else {
          _tmpEnvironmentSnapshotJson = _cursor.getString(_cursorIndexOfEnvironmentSnapshotJson);
        }
        final String _tmpPlannedSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfPlannedSnapshotJson)) {
          _tmpPlannedSnapshotJson = null;
        } else {
          _tmpPlannedSnapshotJson = _cursor.getString(_cursorIndexOfPlannedSnapshotJson);
        }
        final String _tmpHydrationSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfHydrationSnapshotJson)) {
          _tmpHydrationSnapshotJson = null;
        } else {
          _tmpHydrationSnapshotJson = _cursor.getString(_cursorIndexOfHydrationSnapshotJson);
        }
        final String _tmpRecoveryComplianceSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfRecoveryComplianceSnapshotJson)) {
          _tmpRecoveryComplianceSnapshotJson = null;
        } else {
          _tmpRecoveryComplianceSnapshotJson = _cursor.getString(_cursorIndexOfRecoveryComplianceSnapshotJson);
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
        final String _tmpDeletionKind;
        if (_cursor.isNull(_cursorIndexOfDeletionKind)) {
          _tmpDeletionKind = null;
        } else {
          _tmpDeletionKind = _cursor.getString(_cursorIndexOfDeletionKind);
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
        final boolean _tmpIsPendingPurge;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPendingPurge);
        _tmpIsPendingPurge = _tmp_2 != 0;
        // Each entity built here has a deviceId different from the argument.
        _item = new DiveLogEntity(_tmpId,_tmpUserId,_tmpExternalId,_tmpDatetime,_tmpDeviceName,_tmpDeviceId,_tmpMaxDepth,_tmpDivetime,_tmpMinTemperature,_tmpMaxTemperature,_tmpAvgDepth,_tmpAvgDepthEstimated,_tmpSamplesJson,_tmpGasMixesJson,_tmpEventsJson,_tmpDiveMode,_tmpDiveSite,_tmpBuddy,_tmpDiveProfessional,_tmpDiveCenterName,_tmpDivemaster,_tmpRating,_tmpVisibility,_tmpCurrentRating,_tmpAirTemperature,_tmpWaterType,_tmpSuit,_tmpEquipmentIdsJson,_tmpTotalWeight,_tmpTagsJson,_tmpNotes,_tmpPhotosJson,_tmpPhotoMetasJson,_tmpLatitude,_tmpLongitude,_tmpDiveNumber,_tmpWaveSize,_tmpSurge,_tmpChill,_tmpSalinity,_tmpSurfacePressure,_tmpGfLow,_tmpGfHigh,_tmpTripId,_tmpWorkload,_tmpThermalComfort,_tmpBuhlmannMaxCeiling,_tmpBuhlmannDecoMinutes,_tmpDssgRaw,_tmpDssgAdjusted,_tmpDssgStatus,_tmpAdjustedGfContext,_tmpAdjustedGfIncomplete,_tmpGfHighSurface,_tmpSacLMin,_tmpDiveCenterStamp,_tmpStampPhotoId,_tmpLinkedBriefingDayId,_tmpLinkedBriefingDiveId,_tmpBiometricsSnapshotJson,_tmpEnvironmentSnapshotJson,_tmpPlannedSnapshotJson,_tmpHydrationSnapshotJson,_tmpRecoveryComplianceSnapshotJson,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpDeletionKind,_tmpSyncState,_tmpSyncVersion,_tmpRejectionCount,_tmpLastRejectedAt,_tmpLastServerVersionSeen,_tmpIsPendingPurge);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Cleanup order matches the other readers: cursor first, then the pooled query.
      _statement.release();
    }
  }

  // Lists the distinct device IDs among the user's rows that are not flagged for purge.
  // Soft-deleted rows still contribute their device. For stored devices A, A and B the result
  // holds A and B once each, in an order SQLite chooses.
  @Override
  public List<String> getDeviceIds(final String userId) {
    final String _sql = "SELECT DISTINCT deviceId FROM dive_logs WHERE userId = ? AND isPendingPurge = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // Only one column is selected, so it is read by position 0 with no lookup by name.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the id of every row of the user that is not flagged for purge, soft-deleted rows
  // included. An empty list means the user has no such rows.
  @Override
  public List<String> getAllIds(final String userId) {
    final String _sql = "SELECT id FROM dive_logs WHERE userId = ? AND isPendingPurge = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // The single selected column, id, sits at position 0; id is bound non-null, so no isNull
        // check is needed.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns id and externalId for each of the user's rows that is neither soft-deleted nor flagged
  // for purge, the same row set as getActiveForUser, without loading the other columns.
  @Override
  public List<DiveIdPair> getActiveIdPairs(final String userId) {
    final String _sql = "SELECT id, externalId FROM dive_logs WHERE userId = ? AND deletedAt IS NULL AND isPendingPurge = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DiveIdPair> _result = new ArrayList<DiveIdPair>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DiveIdPair _item;
        final String _tmpId;
        // Positions 0 and 1 follow the SELECT list, id then externalId; changing the SQL column
        // order would swap them.
        _tmpId = _cursor.getString(0);
        final String _tmpExternalId;
        // externalId may be NULL, and then the pair carries a null externalId.
        if (_cursor.isNull(1)) {
          _tmpExternalId = null;
        } else {
          _tmpExternalId = _cursor.getString(1);
        }
        _item = new DiveIdPair(_tmpId,_tmpExternalId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the datetime of each of the user's rows that is not flagged for purge. With no
  // DISTINCT, two dives with the same datetime produce two equal entries.
  @Override
  public List<String> getAllDatetimes(final String userId) {
    final String _sql = "SELECT datetime FROM dive_logs WHERE userId = ? AND isPendingPurge = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // Reads the single selected column by position as a string, exactly as stored.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The inverse of getAllForUser: only rows with isPendingPurge = 1 are returned, whether or not
  // deletedAt is set. These are the rows that removePendingPurge is meant to delete.
  @Override
  public List<DiveLogEntity> getPendingPurge(final String userId) {
    // The literal 1 must match what bind stores for true; a purge flag written as any other
    // nonzero value would not be selected here.
    final String _sql = "SELECT * FROM dive_logs WHERE userId = ? AND isPendingPurge = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The full 74-column mapping runs for flagged rows as well, so callers receive complete
      // entities.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfMaxDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDepth");
      final int _cursorIndexOfDivetime = CursorUtil.getColumnIndexOrThrow(_cursor, "divetime");
      final int _cursorIndexOfMinTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "minTemperature");
      final int _cursorIndexOfMaxTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "maxTemperature");
      final int _cursorIndexOfAvgDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDepth");
      final int _cursorIndexOfAvgDepthEstimated = CursorUtil.getColumnIndexOrThrow(_cursor, "avgDepthEstimated");
      final int _cursorIndexOfSamplesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "samplesJson");
      final int _cursorIndexOfGasMixesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "gasMixesJson");
      final int _cursorIndexOfEventsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "eventsJson");
      final int _cursorIndexOfDiveMode = CursorUtil.getColumnIndexOrThrow(_cursor, "diveMode");
      final int _cursorIndexOfDiveSite = CursorUtil.getColumnIndexOrThrow(_cursor, "diveSite");
      final int _cursorIndexOfBuddy = CursorUtil.getColumnIndexOrThrow(_cursor, "buddy");
      final int _cursorIndexOfDiveProfessional = CursorUtil.getColumnIndexOrThrow(_cursor, "diveProfessional");
      final int _cursorIndexOfDiveCenterName = CursorUtil.getColumnIndexOrThrow(_cursor, "diveCenterName");
      final int _cursorIndexOfDivemaster = CursorUtil.getColumnIndexOrThrow(_cursor, "divemaster");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
      final int _cursorIndexOfCurrentRating = CursorUtil.getColumnIndexOrThrow(_cursor, "currentRating");
      final int _cursorIndexOfAirTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "airTemperature");
      final int _cursorIndexOfWaterType = CursorUtil.getColumnIndexOrThrow(_cursor, "waterType");
      final int _cursorIndexOfSuit = CursorUtil.getColumnIndexOrThrow(_cursor, "suit");
      final int _cursorIndexOfEquipmentIdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "equipmentIdsJson");
      final int _cursorIndexOfTotalWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "totalWeight");
      final int _cursorIndexOfTagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "tagsJson");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfPhotosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "photosJson");
      final int _cursorIndexOfPhotoMetasJson = CursorUtil.getColumnIndexOrThrow(_cursor, "photoMetasJson");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfDiveNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "diveNumber");
      final int _cursorIndexOfWaveSize = CursorUtil.getColumnIndexOrThrow(_cursor, "waveSize");
      final int _cursorIndexOfSurge = CursorUtil.getColumnIndexOrThrow(_cursor, "surge");
      final int _cursorIndexOfChill = CursorUtil.getColumnIndexOrThrow(_cursor, "chill");
      final int _cursorIndexOfSalinity = CursorUtil.getColumnIndexOrThrow(_cursor, "salinity");
      final int _cursorIndexOfSurfacePressure = CursorUtil.getColumnIndexOrThrow(_cursor, "surfacePressure");
      final int _cursorIndexOfGfLow = CursorUtil.getColumnIndexOrThrow(_cursor, "gfLow");
      final int _cursorIndexOfGfHigh = CursorUtil.getColumnIndexOrThrow(_cursor, "gfHigh");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
      final int _cursorIndexOfWorkload = CursorUtil.getColumnIndexOrThrow(_cursor, "workload");
      final int _cursorIndexOfThermalComfort = CursorUtil.getColumnIndexOrThrow(_cursor, "thermalComfort");
      final int _cursorIndexOfBuhlmannMaxCeiling = CursorUtil.getColumnIndexOrThrow(_cursor, "buhlmannMaxCeiling");
      final int _cursorIndexOfBuhlmannDecoMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "buhlmannDecoMinutes");
      final int _cursorIndexOfDssgRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "dssgRaw");
      final int _cursorIndexOfDssgAdjusted = CursorUtil.getColumnIndexOrThrow(_cursor, "dssgAdjusted");
      final int _cursorIndexOfDssgStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "dssgStatus");
      final int _cursorIndexOfAdjustedGfContext = CursorUtil.getColumnIndexOrThrow(_cursor, "adjustedGfContext");
      final int _cursorIndexOfAdjustedGfIncomplete = CursorUtil.getColumnIndexOrThrow(_cursor, "adjustedGfIncomplete");
      final int _cursorIndexOfGfHighSurface = CursorUtil.getColumnIndexOrThrow(_cursor, "gfHighSurface");
      final int _cursorIndexOfSacLMin = CursorUtil.getColumnIndexOrThrow(_cursor, "sacLMin");
      final int _cursorIndexOfDiveCenterStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "diveCenterStamp");
      final int _cursorIndexOfStampPhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "stampPhotoId");
      final int _cursorIndexOfLinkedBriefingDayId = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedBriefingDayId");
      final int _cursorIndexOfLinkedBriefingDiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedBriefingDiveId");
      final int _cursorIndexOfBiometricsSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "biometricsSnapshotJson");
      final int _cursorIndexOfEnvironmentSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "environmentSnapshotJson");
      final int _cursorIndexOfPlannedSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedSnapshotJson");
      final int _cursorIndexOfHydrationSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "hydrationSnapshotJson");
      final int _cursorIndexOfRecoveryComplianceSnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "recoveryComplianceSnapshotJson");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfDeletionKind = CursorUtil.getColumnIndexOrThrow(_cursor, "deletionKind");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncVersion");
      final int _cursorIndexOfRejectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectionCount");
      final int _cursorIndexOfLastRejectedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRejectedAt");
      final int _cursorIndexOfLastServerVersionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerVersionSeen");
      final int _cursorIndexOfIsPendingPurge = CursorUtil.getColumnIndexOrThrow(_cursor, "isPendingPurge");
      final List<DiveLogEntity> _result = new ArrayList<DiveLogEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DiveLogEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpExternalId;
        if (_cursor.isNull(_cursorIndexOfExternalId)) {
          _tmpExternalId = null;
        } else {
          _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
        }
        final String _tmpDatetime;
        _tmpDatetime = _cursor.getString(_cursorIndexOfDatetime);
        final String _tmpDeviceName;
        _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final double _tmpMaxDepth;
        _tmpMaxDepth = _cursor.getDouble(_cursorIndexOfMaxDepth);
        final int _tmpDivetime;
        _tmpDivetime = _cursor.getInt(_cursorIndexOfDivetime);
        final Double _tmpMinTemperature;
        if (_cursor.isNull(_cursorIndexOfMinTemperature)) {
          _tmpMinTemperature = null;
        } else {
          _tmpMinTemperature = _cursor.getDouble(_cursorIndexOfMinTemperature);
        }
        final Double _tmpMaxTemperature;
        if (_cursor.isNull(_cursorIndexOfMaxTemperature)) {
          _tmpMaxTemperature = null;
        } else {
          _tmpMaxTemperature = _cursor.getDouble(_cursorIndexOfMaxTemperature);
        }
        final Double _tmpAvgDepth;
        if (_cursor.isNull(_cursorIndexOfAvgDepth)) {
          _tmpAvgDepth = null;
        } else {
          _tmpAvgDepth = _cursor.getDouble(_cursorIndexOfAvgDepth);
        }
        final boolean _tmpAvgDepthEstimated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAvgDepthEstimated);
        _tmpAvgDepthEstimated = _tmp != 0;
        final String _tmpSamplesJson;
        _tmpSamplesJson = _cursor.getString(_cursorIndexOfSamplesJson);
        final String _tmpGasMixesJson;
        _tmpGasMixesJson = _cursor.getString(_cursorIndexOfGasMixesJson);
        final String _tmpEventsJson;
        _tmpEventsJson = _cursor.getString(_cursorIndexOfEventsJson);
        final String _tmpDiveMode;
        if (_cursor.isNull(_cursorIndexOfDiveMode)) {
          _tmpDiveMode = null;
        } else {
          _tmpDiveMode = _cursor.getString(_cursorIndexOfDiveMode);
        }
        final String _tmpDiveSite;
        if (_cursor.isNull(_cursorIndexOfDiveSite)) {
          _tmpDiveSite = null;
        } else {
          _tmpDiveSite = _cursor.getString(_cursorIndexOfDiveSite);
        }
        final String _tmpBuddy;
        if (_cursor.isNull(_cursorIndexOfBuddy)) {
          _tmpBuddy = null;
        } else {
          _tmpBuddy = _cursor.getString(_cursorIndexOfBuddy);
        }
        final String _tmpDiveProfessional;
        if (_cursor.isNull(_cursorIndexOfDiveProfessional)) {
          _tmpDiveProfessional = null;
        } else {
          _tmpDiveProfessional = _cursor.getString(_cursorIndexOfDiveProfessional);
        }
        final String _tmpDiveCenterName;
        if (_cursor.isNull(_cursorIndexOfDiveCenterName)) {
          _tmpDiveCenterName = null;
        } else {
          _tmpDiveCenterName = _cursor.getString(_cursorIndexOfDiveCenterName);
        }
        final String _tmpDivemaster;
        if (_cursor.isNull(_cursorIndexOfDivemaster)) {
          _tmpDivemaster = null;
        } else {
          _tmpDivemaster = _cursor.getString(_cursorIndexOfDivemaster);
        }
        final Integer _tmpRating;
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        }
        final Integer _tmpVisibility;
        if (_cursor.isNull(_cursorIndexOfVisibility)) {
          _tmpVisibility = null;
        } else {
          _tmpVisibility = _cursor.getInt(_cursorIndexOfVisibility);
        }
        final Integer _tmpCurrentRating;
        if (_cursor.isNull(_cursorIndexOfCurrentRating)) {
          _tmpCurrentRating = null;
        } else {
          _tmpCurrentRating = _cursor.getInt(_cursorIndexOfCurrentRating);
        }
        final Double _tmpAirTemperature;
        if (_cursor.isNull(_cursorIndexOfAirTemperature)) {
          _tmpAirTemperature = null;
        } else {
          _tmpAirTemperature = _cursor.getDouble(_cursorIndexOfAirTemperature);
        }
        final String _tmpWaterType;
        if (_cursor.isNull(_cursorIndexOfWaterType)) {
          _tmpWaterType = null;
        } else {
          _tmpWaterType = _cursor.getString(_cursorIndexOfWaterType);
        }
        final String _tmpSuit;
        if (_cursor.isNull(_cursorIndexOfSuit)) {
          _tmpSuit = null;
        } else {
          _tmpSuit = _cursor.getString(_cursorIndexOfSuit);
        }
        final String _tmpEquipmentIdsJson;
        _tmpEquipmentIdsJson = _cursor.getString(_cursorIndexOfEquipmentIdsJson);
        final Double _tmpTotalWeight;
        if (_cursor.isNull(_cursorIndexOfTotalWeight)) {
          _tmpTotalWeight = null;
        } else {
          _tmpTotalWeight = _cursor.getDouble(_cursorIndexOfTotalWeight);
        }
        final String _tmpTagsJson;
        if (_cursor.isNull(_cursorIndexOfTagsJson)) {
          _tmpTagsJson = null;
        } else {
          _tmpTagsJson = _cursor.getString(_cursorIndexOfTagsJson);
        }
        final String _tmpNotes;
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _tmpNotes = null;
        } else {
          _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        }
        final String _tmpPhotosJson;
        _tmpPhotosJson = _cursor.getString(_cursorIndexOfPhotosJson);
        final String _tmpPhotoMetasJson;
        _tmpPhotoMetasJson = _cursor.getString(_cursorIndexOfPhotoMetasJson);
        final Double _tmpLatitude;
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
        final Integer _tmpDiveNumber;
        if (_cursor.isNull(_cursorIndexOfDiveNumber)) {
          _tmpDiveNumber = null;
        } else {
          _tmpDiveNumber = _cursor.getInt(_cursorIndexOfDiveNumber);
        }
        final Integer _tmpWaveSize;
        if (_cursor.isNull(_cursorIndexOfWaveSize)) {
          _tmpWaveSize = null;
        } else {
          _tmpWaveSize = _cursor.getInt(_cursorIndexOfWaveSize);
        }
        final Integer _tmpSurge;
        if (_cursor.isNull(_cursorIndexOfSurge)) {
          _tmpSurge = null;
        } else {
          _tmpSurge = _cursor.getInt(_cursorIndexOfSurge);
        }
        final Integer _tmpChill;
        if (_cursor.isNull(_cursorIndexOfChill)) {
          _tmpChill = null;
        } else {
          _tmpChill = _cursor.getInt(_cursorIndexOfChill);
        }
        final Double _tmpSalinity;
        if (_cursor.isNull(_cursorIndexOfSalinity)) {
          _tmpSalinity = null;
        } else {
          _tmpSalinity = _cursor.getDouble(_cursorIndexOfSalinity);
        }
        final Double _tmpSurfacePressure;
        if (_cursor.isNull(_cursorIndexOfSurfacePressure)) {
          _tmpSurfacePressure = null;
        } else {
          _tmpSurfacePressure = _cursor.getDouble(_cursorIndexOfSurfacePressure);
        }
        final Integer _tmpGfLow;
        if (_cursor.isNull(_cursorIndexOfGfLow)) {
          _tmpGfLow = null;
        } else {
          _tmpGfLow = _cursor.getInt(_cursorIndexOfGfLow);
        }
        final Integer _tmpGfHigh;
        if (_cursor.isNull(_cursorIndexOfGfHigh)) {
          _tmpGfHigh = null;
        } else {
          _tmpGfHigh = _cursor.getInt(_cursorIndexOfGfHigh);
        }
        final String _tmpTripId;
        if (_cursor.isNull(_cursorIndexOfTripId)) {
          _tmpTripId = null;
        } else {
          _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
        }
        final String _tmpWorkload;
        if (_cursor.isNull(_cursorIndexOfWorkload)) {
          _tmpWorkload = null;
        } else {
          _tmpWorkload = _cursor.getString(_cursorIndexOfWorkload);
        }
        final String _tmpThermalComfort;
        if (_cursor.isNull(_cursorIndexOfThermalComfort)) {
          _tmpThermalComfort = null;
        } else {
          _tmpThermalComfort = _cursor.getString(_cursorIndexOfThermalComfort);
        }
        final Double _tmpBuhlmannMaxCeiling;
        if (_cursor.isNull(_cursorIndexOfBuhlmannMaxCeiling)) {
          _tmpBuhlmannMaxCeiling = null;
        } else {
          _tmpBuhlmannMaxCeiling = _cursor.getDouble(_cursorIndexOfBuhlmannMaxCeiling);
        }
        final Integer _tmpBuhlmannDecoMinutes;
        if (_cursor.isNull(_cursorIndexOfBuhlmannDecoMinutes)) {
          _tmpBuhlmannDecoMinutes = null;
        } else {
          _tmpBuhlmannDecoMinutes = _cursor.getInt(_cursorIndexOfBuhlmannDecoMinutes);
        }
        final Double _tmpDssgRaw;
        if (_cursor.isNull(_cursorIndexOfDssgRaw)) {
          _tmpDssgRaw = null;
        } else {
          _tmpDssgRaw = _cursor.getDouble(_cursorIndexOfDssgRaw);
        }
        final Double _tmpDssgAdjusted;
        if (_cursor.isNull(_cursorIndexOfDssgAdjusted)) {
          _tmpDssgAdjusted = null;
        } else {
          _tmpDssgAdjusted = _cursor.getDouble(_cursorIndexOfDssgAdjusted);
        }
        final String _tmpDssgStatus;
        if (_cursor.isNull(_cursorIndexOfDssgStatus)) {
          _tmpDssgStatus = null;
        } else {
          _tmpDssgStatus = _cursor.getString(_cursorIndexOfDssgStatus);
        }
        final String _tmpAdjustedGfContext;
        if (_cursor.isNull(_cursorIndexOfAdjustedGfContext)) {
          _tmpAdjustedGfContext = null;
        } else {
          _tmpAdjustedGfContext = _cursor.getString(_cursorIndexOfAdjustedGfContext);
        }
        final boolean _tmpAdjustedGfIncomplete;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAdjustedGfIncomplete);
        _tmpAdjustedGfIncomplete = _tmp_1 != 0;
        final Double _tmpGfHighSurface;
        if (_cursor.isNull(_cursorIndexOfGfHighSurface)) {
          _tmpGfHighSurface = null;
        } else {
          _tmpGfHighSurface = _cursor.getDouble(_cursorIndexOfGfHighSurface);
        }
        final Double _tmpSacLMin;
        if (_cursor.isNull(_cursorIndexOfSacLMin)) {
          _tmpSacLMin = null;
        } else {
          _tmpSacLMin = _cursor.getDouble(_cursorIndexOfSacLMin);
        }
        final String _tmpDiveCenterStamp;
        if (_cursor.isNull(_cursorIndexOfDiveCenterStamp)) {
          _tmpDiveCenterStamp = null;
        } else {
          _tmpDiveCenterStamp = _cursor.getString(_cursorIndexOfDiveCenterStamp);
        }
        final String _tmpStampPhotoId;
        if (_cursor.isNull(_cursorIndexOfStampPhotoId)) {
          _tmpStampPhotoId = null;
        } else {
          _tmpStampPhotoId = _cursor.getString(_cursorIndexOfStampPhotoId);
        }
        final String _tmpLinkedBriefingDayId;
        if (_cursor.isNull(_cursorIndexOfLinkedBriefingDayId)) {
          _tmpLinkedBriefingDayId = null;
        } else {
          _tmpLinkedBriefingDayId = _cursor.getString(_cursorIndexOfLinkedBriefingDayId);
        }
        final String _tmpLinkedBriefingDiveId;
        if (_cursor.isNull(_cursorIndexOfLinkedBriefingDiveId)) {
          _tmpLinkedBriefingDiveId = null;
        } else {
          _tmpLinkedBriefingDiveId = _cursor.getString(_cursorIndexOfLinkedBriefingDiveId);
        }
        final String _tmpBiometricsSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfBiometricsSnapshotJson)) {
          _tmpBiometricsSnapshotJson = null;
        } else {
          _tmpBiometricsSnapshotJson = _cursor.getString(_cursorIndexOfBiometricsSnapshotJson);
        }
        final String _tmpEnvironmentSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfEnvironmentSnapshotJson)) {
          _tmpEnvironmentSnapshotJson = null;
        } else {
          _tmpEnvironmentSnapshotJson = _cursor.getString(_cursorIndexOfEnvironmentSnapshotJson);
        }
        final String _tmpPlannedSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfPlannedSnapshotJson)) {
          _tmpPlannedSnapshotJson = null;
        } else {
          _tmpPlannedSnapshotJson = _cursor.getString(_cursorIndexOfPlannedSnapshotJson);
        }
        final String _tmpHydrationSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfHydrationSnapshotJson)) {
          _tmpHydrationSnapshotJson = null;
        } else {
          _tmpHydrationSnapshotJson = _cursor.getString(_cursorIndexOfHydrationSnapshotJson);
        }
        final String _tmpRecoveryComplianceSnapshotJson;
        if (_cursor.isNull(_cursorIndexOfRecoveryComplianceSnapshotJson)) {
          _tmpRecoveryComplianceSnapshotJson = null;
        } else {
          _tmpRecoveryComplianceSnapshotJson = _cursor.getString(_cursorIndexOfRecoveryComplianceSnapshotJson);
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
        final String _tmpDeletionKind;
        if (_cursor.isNull(_cursorIndexOfDeletionKind)) {
          _tmpDeletionKind = null;
        } else {
          _tmpDeletionKind = _cursor.getString(_cursorIndexOfDeletionKind);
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
        final boolean _tmpIsPendingPurge;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPendingPurge);
        // Always true in this method, since the WHERE clause admits only rows with isPendingPurge
        // = 1.
        _tmpIsPendingPurge = _tmp_2 != 0;
        _item = new DiveLogEntity(_tmpId,_tmpUserId,_tmpExternalId,_tmpDatetime,_tmpDeviceName,_tmpDeviceId,_tmpMaxDepth,_tmpDivetime,_tmpMinTemperature,_tmpMaxTemperature,_tmpAvgDepth,_tmpAvgDepthEstimated,_tmpSamplesJson,_tmpGasMixesJson,_tmpEventsJson,_tmpDiveMode,_tmpDiveSite,_tmpBuddy,_tmpDiveProfessional,_tmpDiveCenterName,_tmpDivemaster,_tmpRating,_tmpVisibility,_tmpCurrentRating,_tmpAirTemperature,_tmpWaterType,_tmpSuit,_tmpEquipmentIdsJson,_tmpTotalWeight,_tmpTagsJson,_tmpNotes,_tmpPhotosJson,_tmpPhotoMetasJson,_tmpLatitude,_tmpLongitude,_tmpDiveNumber,_tmpWaveSize,_tmpSurge,_tmpChill,_tmpSalinity,_tmpSurfacePressure,_tmpGfLow,_tmpGfHigh,_tmpTripId,_tmpWorkload,_tmpThermalComfort,_tmpBuhlmannMaxCeiling,_tmpBuhlmannDecoMinutes,_tmpDssgRaw,_tmpDssgAdjusted,_tmpDssgStatus,_tmpAdjustedGfContext,_tmpAdjustedGfIncomplete,_tmpGfHighSurface,_tmpSacLMin,_tmpDiveCenterStamp,_tmpStampPhotoId,_tmpLinkedBriefingDayId,_tmpLinkedBriefingDiveId,_tmpBiometricsSnapshotJson,_tmpEnvironmentSnapshotJson,_tmpPlannedSnapshotJson,_tmpHydrationSnapshotJson,_tmpRecoveryComplianceSnapshotJson,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpDeletionKind,_tmpSyncState,_tmpSyncVersion,_tmpRejectionCount,_tmpLastRejectedAt,_tmpLastServerVersionSeen,_tmpIsPendingPurge);
        _result.add(_item);
      }
      // The list holds one entity per flagged row, or is empty when nothing is pending.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deletes the given ids for the user but spares rows flagged for purge. Ids that do not exist,
  // belong to another user, or are flagged simply match nothing. The SQL is built on each call
  // because the length of the IN list varies, so no shared statement can be reused.
  @Override
  public void hardDeleteByIds(final List<String> ids, final String userId) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM dive_logs WHERE id IN (");
    // The list size sets both the number of placeholders and the slot for userId.
    final int _inputSize = ids.size();
    // appendPlaceholders writes one question mark per id, separated by commas. For three ids the
    // SQL becomes DELETE FROM dive_logs WHERE id IN (?,?,?) AND userId = ? AND isPendingPurge = 0.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND isPendingPurge = 0");
    final String _sql = _stringBuilder.toString();
    // A fresh statement is compiled on every call. A list with more ids than SQLite's limit on
    // bound parameters fails here, before any row is touched.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Ids fill slots 1 to n in list order; duplicate ids just bind the same value twice and still
    // match one row.
    for (String _item : ids) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    // userId goes to slot n + 1. With three ids it lands in slot 4, and with an empty list it
    // lands in slot 1, right after an empty IN list.
    _argIndex = 1 + _inputSize;
    _stmt.bindString(_argIndex, userId);
    // The delete runs in a transaction, so it removes all matching rows or, on failure, none.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the given ids for the user only when they are flagged for purge, which makes it the
  // counterpart of getPendingPurge. Ids of ordinary rows are left alone even when listed.
  @Override
  public void removePendingPurge(final List<String> ids, final String userId) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM dive_logs WHERE id IN (");
    final int _inputSize = ids.size();
    // Same placeholder layout as hardDeleteByIds: n question marks for the ids, then one for
    // userId.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    // isPendingPurge = 1 is the only difference from hardDeleteByIds. Together the two split any
    // id list into rows that are deleted and rows that are kept, depending on the flag.
    _stringBuilder.append(" AND isPendingPurge = 1");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    // userId again takes slot n + 1; for two ids that is slot 3.
    _argIndex = 1 + _inputSize;
    _stmt.bindString(_argIndex, userId);
    __db.beginTransaction();
    try {
      // The affected row count is ignored here too, so callers cannot tell how many of the listed
      // ids were actually purged.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Tells Room that this DAO needs no type converters, which holds because every column maps
  // directly to a string, a number or a 0/1 boolean.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
