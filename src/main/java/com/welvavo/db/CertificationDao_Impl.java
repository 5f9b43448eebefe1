/*
 * Stores, replaces, soft-deletes and lists certification records in the SQLite table
 * certification_records through Room. All inserts use one insertion adapter whose SQL is INSERT OR
 * REPLACE, so an entity that clashes with an existing row on a unique or primary key replaces that
 * row instead of failing. Two shared prepared statements handle deleting every row of a user and
 * soft-deleting one record. Each write method opens a transaction and marks it successful only
 * after its statement has run, so an exception rolls the write back. getAllForUser rebuilds
 * entities column by column, turning SQL NULL into Java null for the optional columns.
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
 * Holds the database, the insertion adapter and two reusable statements, all built once in the
 * constructor and shared by every call. The column order, the bind positions and the cursor reads
 * below must stay in step with one another and with CertificationEntity's constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CertificationDao_Impl implements CertificationDao {
  // Database used for every transaction, statement and query in this class.
  private final RoomDatabase __db;

  // Writes entities with the INSERT OR REPLACE statement from createQuery, filling its
  // placeholders through bind; used by insertAll, upsert and, through the interface's default
  // logic, possibly by replaceAll.
  private final EntityInsertionAdapter<CertificationEntity> __insertionAdapterOfCertificationEntity;

  // Reusable DELETE-by-user statement; each use must acquire it and release it afterwards so later
  // calls can use it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForUser;

  // Reusable UPDATE statement that marks one record as deleted instead of removing the row;
  // acquired and released around each softDelete call.
  private final SharedSQLiteStatement __preparedStmtOfSoftDelete;

  // Builds the insertion adapter and both shared statements over the given database; no query runs
  // here, and each method later uses these objects.
  public CertificationDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCertificationEntity = new EntityInsertionAdapter<CertificationEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Column names are listed in the same order as the 44 placeholders, and bind fills them by
        // that position, so column 1 is id and column 44 is lastServerVersionSeen. Adding a column
        // means adding a name, a placeholder, a bind step and a cursor read in getAllForUser.
        return "INSERT OR REPLACE INTO `certification_records` (`id`,`userId`,`externalId`,`createdAt`,`updatedAt`,`deletedAt`,`syncState`,`syncVersion`,`documentType`,`title`,`supportingKind`,`issuerAgency`,`issuerAgencyCustom`,`level`,`levelCustom`,`insuranceProvider`,`insurancePlan`,`holderName`,`documentNumber`,`issueDate`,`effectiveDate`,`expiryDate`,`birthDate`,`instructorName`,`instructorNumber`,`issuingDiveCenter`,`country`,`isoQualification`,`coverageType`,`emergencyContactNumber`,`notes`,`ocrStatus`,`ocrSource`,`ocrCompletedAt`,`ocrLanguage`,`ocrRawText`,`ocrConfidence`,`extractedFields`,`hasManualOverrides`,`userReviewedAt`,`files`,`rejectionCount`,`lastRejectedAt`,`lastServerVersionSeen`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills one row's 44 placeholders from the entity. Nullable getters are checked first and
      // bound as SQL NULL when null; the other getters are bound directly. Example: an entity with
      // externalId null and deletedAt set gets NULL at position 3 and the deletedAt string at
      // position 6.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CertificationEntity entity) {
        // id and userId are bound with no null check, so the entity is expected to always carry
        // both.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getUserId());
        if (entity.getExternalId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getExternalId());
        }
        // createdAt and updatedAt are bound as plain strings with no null check, unlike deletedAt
        // just below.
        statement.bindString(4, entity.getCreatedAt());
        statement.bindString(5, entity.getUpdatedAt());
        if (entity.getDeletedAt() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDeletedAt());
        }
        // syncState is required text; syncVersion is bound as an integer through bindLong.
        statement.bindString(7, entity.getSyncState());
        statement.bindLong(8, entity.getSyncVersion());
        statement.bindString(9, entity.getDocumentType());
        statement.bindString(10, entity.getTitle());
        if (entity.getSupportingKind() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getSupportingKind());
        }
        if (entity.getIssuerAgency() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getIssuerAgency());
        }
        if (entity.getIssuerAgencyCustom() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getIssuerAgencyCustom());
        }
        if (entity.getLevel() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getLevel());
        }
        if (entity.getLevelCustom() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getLevelCustom());
        }
        if (entity.getInsuranceProvider() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getInsuranceProvider());
        }
        if (entity.getInsurancePlan() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getInsurancePlan());
        }
        if (entity.getHolderName() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getHolderName());
        }
        if (entity.getDocumentNumber() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getDocumentNumber());
        }
        if (entity.getIssueDate() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getIssueDate());
        }
        if (entity.getEffectiveDate() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getEffectiveDate());
        }
        if (entity.getExpiryDate() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getExpiryDate());
        }
        if (entity.getBirthDate() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getBirthDate());
        }
        if (entity.getInstructorName() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getInstructorName());
        }
        if (entity.getInstructorNumber() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getInstructorNumber());
        }
        if (entity.getIssuingDiveCenter() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getIssuingDiveCenter());
        }
        if (entity.getCountry() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getCountry());
        }
        if (entity.getIsoQualification() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getIsoQualification());
        }
        if (entity.getCoverageType() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getCoverageType());
        }
        if (entity.getEmergencyContactNumber() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getEmergencyContactNumber());
        }
        if (entity.getNotes() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getNotes());
        }
        // ocrStatus is bound with no null check, unlike the other OCR columns around it.
        statement.bindString(32, entity.getOcrStatus());
        if (entity.getOcrSource() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getOcrSource());
        }
        if (entity.getOcrCompletedAt() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getOcrCompletedAt());
        }
        if (entity.getOcrLanguage() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getOcrLanguage());
        }
        if (entity.getOcrRawText() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getOcrRawText());
        }
        // ocrConfidence is a boxed Double, so it is checked for null before unboxing; otherwise
        // unboxing a null would throw, and the null is stored as SQL NULL instead.
        if (entity.getOcrConfidence() == null) {
          statement.bindNull(37);
        } else {
          statement.bindDouble(37, entity.getOcrConfidence());
        }
        // extractedFields is bound as one text value with no null check, so it must never be null
        // when inserted.
        statement.bindString(38, entity.getExtractedFields());
        // The boolean is stored as an integer, 1 for true and 0 for false; getAllForUser reads it
        // back as true for any non-zero value.
        final int _tmp = entity.getHasManualOverrides() ? 1 : 0;
        statement.bindLong(39, _tmp);
        if (entity.getUserReviewedAt() == null) {
          statement.bindNull(40);
        } else {
          statement.bindString(40, entity.getUserReviewedAt());
        }
        // files is bound as one text value with no null check.
        statement.bindString(41, entity.getFiles());
        // rejectionCount is an int widened to long by bindLong, so any int value fits.
        statement.bindLong(42, entity.getRejectionCount());
        if (entity.getLastRejectedAt() == null) {
          statement.bindNull(43);
        } else {
          statement.bindString(43, entity.getLastRejectedAt());
        }
        // lastServerVersionSeen is a boxed Long; the null check keeps absent values as SQL NULL
        // instead of throwing on unboxing.
        if (entity.getLastServerVersionSeen() == null) {
          statement.bindNull(44);
        } else {
          statement.bindLong(44, entity.getLastServerVersionSeen());
        }
      }
    };
    // Removes every row of one user in a single statement, whatever the rows' deletedAt or
    // syncState values.
    this.__preparedStmtOfDeleteAllForUser = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM certification_records WHERE userId = ?";
        return _query;
      }
    };
    // Sets deletedAt, updatedAt and syncState on one row and keeps the row itself. The WHERE
    // clause needs both id and userId, so an id owned by another user changes nothing. Placeholder
    // order is deletedAt, updatedAt, syncState, id, userId, and softDelete binds them in that same
    // order.
    this.__preparedStmtOfSoftDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "\n"
                + "        UPDATE certification_records\n"
                + "        SET deletedAt = ?, updatedAt = ?, syncState = ?\n"
                + "        WHERE id = ? AND userId = ?\n"
                + "    ";
        return _query;
      }
    };
  }

  // Inserts or replaces the whole list inside one transaction, so if any row throws, none of the
  // list is kept. An empty list commits a transaction with no changes. The first call throws if
  // this thread carries a suspending Room transaction's context without being inside that
  // transaction.
  @Override
  public void insertAll(@NonNull final List<CertificationEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCertificationEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same path as insertAll for a single entity; because the adapter uses INSERT OR REPLACE, this
  // either adds a new row or overwrites the row it clashes with.
  @Override
  public void upsert(@NonNull final CertificationEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCertificationEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the interface's default replaceAll logic, passing this DAO so any writes it makes go
  // through these methods. Those methods open their own transactions, which nest inside this outer
  // one, so the whole replacement commits or rolls back as one unit. Unlike the other methods, it
  // does not call assertNotSuspendingTransaction first.
  @Override
  public void replaceAll(@NonNull final String userId,
      @NonNull final List<CertificationEntity> entities) {
    __db.beginTransaction();
    try {
      CertificationDao.DefaultImpls.replaceAll(CertificationDao_Impl.this, userId, entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Binds userId, runs the DELETE in a transaction, and releases the shared statement in the outer
  // finally so it returns for reuse even when the delete throws.
  @Override
  public void deleteAllForUser(@NonNull final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForUser.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, userId);
    try {
      __db.beginTransaction();
      try {
        // The number of deleted rows is not used; a user with no rows is not treated as an error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllForUser.release(_stmt);
    }
  }

  // Binds all five values in the order of the UPDATE's placeholders, then runs it in a transaction
  // and releases the shared statement in the outer finally.
  @Override
  public void softDelete(@NonNull final String id, @NonNull final String userId,
      @NonNull final String deletedAt, @NonNull final String updatedAt,
      @NonNull final String syncState) {
    __db.assertNotSuspendingTransaction();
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
        // If no row matches both id and userId, zero rows change and no error is raised.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfSoftDelete.release(_stmt);
    }
  }

  // Returns every row of the user, soft-deleted ones included, because the query does not filter
  // on deletedAt. The SQL has no ORDER BY, so row order is not fixed. A user with no rows gets an
  // empty list.
  @Override
  @NonNull
  public List<CertificationEntity> getAllForUser(@NonNull final String userId) {
    final String _sql = "SELECT * FROM certification_records WHERE userId = ?";
    // Takes a query object with room for one argument; it is released in the finally block after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // The false flag asks for the cursor without copying its rows first, so rows are read straight
    // from it and it is closed in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up by name once, before the loop, and reused for every row; a
      // missing column throws here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfSyncVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "syncVersion");
      final int _cursorIndexOfDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "documentType");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSupportingKind = CursorUtil.getColumnIndexOrThrow(_cursor, "supportingKind");
      final int _cursorIndexOfIssuerAgency = CursorUtil.getColumnIndexOrThrow(_cursor, "issuerAgency");
      final int _cursorIndexOfIssuerAgencyCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "issuerAgencyCustom");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfLevelCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "levelCustom");
      final int _cursorIndexOfInsuranceProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "insuranceProvider");
      final int _cursorIndexOfInsurancePlan = CursorUtil.getColumnIndexOrThrow(_cursor, "insurancePlan");
      final int _cursorIndexOfHolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "holderName");
      final int _cursorIndexOfDocumentNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "documentNumber");
      final int _cursorIndexOfIssueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "issueDate");
      final int _cursorIndexOfEffectiveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "effectiveDate");
      final int _cursorIndexOfExpiryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expiryDate");
      final int _cursorIndexOfBirthDate = CursorUtil.getColumnIndexOrThrow(_cursor, "birthDate");
      final int _cursorIndexOfInstructorName = CursorUtil.getColumnIndexOrThrow(_cursor, "instructorName");
      final int _cursorIndexOfInstructorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "instructorNumber");
      final int _cursorIndexOfIssuingDiveCenter = CursorUtil.getColumnIndexOrThrow(_cursor, "issuingDiveCenter");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfIsoQualification = CursorUtil.getColumnIndexOrThrow(_cursor, "isoQualification");
      final int _cursorIndexOfCoverageType = CursorUtil.getColumnIndexOrThrow(_cursor, "coverageType");
      final int _cursorIndexOfEmergencyContactNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "emergencyContactNumber");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfOcrStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ocrStatus");
      final int _cursorIndexOfOcrSource = CursorUtil.getColumnIndexOrThrow(_cursor, "ocrSource");
      final int _cursorIndexOfOcrCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "ocrCompletedAt");
      final int _cursorIndexOfOcrLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "ocrLanguage");
      final int _cursorIndexOfOcrRawText = CursorUtil.getColumnIndexOrThrow(_cursor, "ocrRawText");
      final int _cursorIndexOfOcrConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "ocrConfidence");
      final int _cursorIndexOfExtractedFields = CursorUtil.getColumnIndexOrThrow(_cursor, "extractedFields");
      final int _cursorIndexOfHasManualOverrides = CursorUtil.getColumnIndexOrThrow(_cursor, "hasManualOverrides");
      final int _cursorIndexOfUserReviewedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "userReviewedAt");
      final int _cursorIndexOfFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "files");
      final int _cursorIndexOfRejectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectionCount");
      final int _cursorIndexOfLastRejectedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRejectedAt");
      final int _cursorIndexOfLastServerVersionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerVersionSeen");
      // Sized to the cursor's row count so adding the rows does not force the list to grow.
      final List<CertificationEntity> _result = new ArrayList<CertificationEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CertificationEntity _item;
        final String _tmpId;
        // Columns bound without null checks on insert are read directly with no isNull test.
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpExternalId;
        // Optional text columns are tested with isNull first so SQL NULL becomes Java null rather
        // than whatever getString would return for it.
        if (_cursor.isNull(_cursorIndexOfExternalId)) {
          _tmpExternalId = null;
        } else {
          _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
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
        // syncVersion is read as a long, matching the bindLong used on insert.
        _tmpSyncVersion = _cursor.getLong(_cursorIndexOfSyncVersion);
        final String _tmpDocumentType;
        _tmpDocumentType = _cursor.getString(_cursorIndexOfDocumentType);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSupportingKind;
        if (_cursor.isNull(_cursorIndexOfSupportingKind)) {
          _tmpSupportingKind = null;
        } else {
          _tmpSupportingKind = _cursor.getString(_cursorIndexOfSupportingKind);
        }
        final String _tmpIssuerAgency;
        if (_cursor.isNull(_cursorIndexOfIssuerAgency)) {
          _tmpIssuerAgency = null;
        } else {
          _tmpIssuerAgency = _cursor.getString(_cursorIndexOfIssuerAgency);
        }
        final String _tmpIssuerAgencyCustom;
        if (_cursor.isNull(_cursorIndexOfIssuerAgencyCustom)) {
          _tmpIssuerAgencyCustom = null;
        } else {
          _tmpIssuerAgencyCustom = _cursor.getString(_cursorIndexOfIssuerAgencyCustom);
        }
        final String _tmpLevel;
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _tmpLevel = null;
        } else {
          _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        }
        final String _tmpLevelCustom;
        if (_cursor.isNull(_cursorIndexOfLevelCustom)) {
          _tmpLevelCustom = null;
        } else {
          _tmpLevelCustom = _cursor.getString(_cursorIndexOfLevelCustom);
        }
        final String _tmpInsuranceProvider;
        if (_cursor.isNull(_cursorIndexOfInsuranceProvider)) {
          _tmpInsuranceProvider = null;
        } else {
          _tmpInsuranceProvider = _cursor.getString(_cursorIndexOfInsuranceProvider);
        }
        final String _tmpInsurancePlan;
        if (_cursor.isNull(_cursorIndexOfInsurancePlan)) {
          _tmpInsurancePlan = null;
        } else {
          _tmpInsurancePlan = _cursor.getString(_cursorIndexOfInsurancePlan);
        }
        final String _tmpHolderName;
        if (_cursor.isNull(_cursorIndexOfHolderName)) {
          _tmpHolderName = null;
        } else {
          _tmpHolderName = _cursor.getString(_cursorIndexOfHolderName);
        }
        final String _tmpDocumentNumber;
        if (_cursor.isNull(_cursorIndexOfDocumentNumber)) {
          _tmpDocumentNumber = null;
        } else {
          _tmpDocumentNumber = _cursor.getString(_cursorIndexOfDocumentNumber);
        }
        final String _tmpIssueDate;
        if (_cursor.isNull(_cursorIndexOfIssueDate)) {
          _tmpIssueDate = null;
        } else {
          _tmpIssueDate = _cursor.getString(_cursorIndexOfIssueDate);
        }
        final String _tmpEffectiveDate;
        if (_cursor.isNull(_cursorIndexOfEffectiveDate)) {
          _tmpEffectiveDate = null;
        } else {
          _tmpEffectiveDate = _cursor.getString(_cursorIndexOfEffectiveDate);
        }
        final String _tmpExpiryDate;
        if (_cursor.isNull(_cursorIndexOfExpiryDate)) {
          _tmpExpiryDate = null;
        } else {
          _tmpExpiryDate = _cursor.getString(_cursorIndexOfExpiryDate);
        }
        final String _tmpBirthDate;
        if (_cursor.isNull(_cursorIndexOfBirthDate)) {
          _tmpBirthDate = null;
        } else {
          _tmpBirthDate = _cursor.getString(_cursorIndexOfBirthDate);
        }
        final String _tmpInstructorName;
        if (_cursor.isNull(_cursorIndexOfInstructorName)) {
          _tmpInstructorName = null;
        } else {
          _tmpInstructorName = _cursor.getString(_cursorIndexOfInstructorName);
        }
        final String _tmpInstructorNumber;
        if (_cursor.isNull(_cursorIndexOfInstructorNumber)) {
          _tmpInstructorNumber = null;
        } else {
          _tmpInstructorNumber = _cursor.getString(_cursorIndexOfInstructorNumber);
        }
        final String _tmpIssuingDiveCenter;
        if (_cursor.isNull(_cursorIndexOfIssuingDiveCenter)) {
          _tmpIssuingDiveCenter = null;
        } else {
          _tmpIssuingDiveCenter = _cursor.getString(_cursorIndexOfIssuingDiveCenter);
        }
        final String _tmpCountry;
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null;
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        }
        final String _tmpIsoQualification;
        if (_cursor.isNull(_cursorIndexOfIsoQualification)) {
          _tmpIsoQualification = null;
        } else {
          _tmpIsoQualification = _cursor.getString(_cursorIndexOfIsoQualification);
        }
        final String _tmpCoverageType;
        if (_cursor.isNull(_cursorIndexOfCoverageType)) {
          _tmpCoverageType = null;
        } else {
          _tmpCoverageType = _cursor.getString(_cursorIndexOfCoverageType);
        }
        final String _tmpEmergencyContactNumber;
        if (_cursor.isNull(_cursorIndexOfEmergencyContactNumber)) {
          _tmpEmergencyContactNumber = null;
        } else {
          _tmpEmergencyContactNumber = _cursor.getString(_cursorIndexOfEmergencyContactNumber);
        }
        final String _tmpNotes;
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _tmpNotes = null;
        } else {
          _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        }
        final String _tmpOcrStatus;
        _tmpOcrStatus = _cursor.getString(_cursorIndexOfOcrStatus);
        final String _tmpOcrSource;
        if (_cursor.isNull(_cursorIndexOfOcrSource)) {
          _tmpOcrSource = null;
        } else {
          _tmpOcrSource = _cursor.getString(_cursorIndexOfOcrSource);
        }
        final String _tmpOcrCompletedAt;
        if (_cursor.isNull(_cursorIndexOfOcrCompletedAt)) {
          _tmpOcrCompletedAt = null;
        } else {
          _tmpOcrCompletedAt = _cursor.getString(_cursorIndexOfOcrCompletedAt);
        }
        final String _tmpOcrLanguage;
        if (_cursor.isNull(_cursorIndexOfOcrLanguage)) {
          _tmpOcrLanguage = null;
        } else {
          _tmpOcrLanguage = _cursor.getString(_cursorIndexOfOcrLanguage);
        }
        final String _tmpOcrRawText;
        if (_cursor.isNull(_cursorIndexOfOcrRawText)) {
          _tmpOcrRawText = null;
        } else {
          _tmpOcrRawText = _cursor.getString(_cursorIndexOfOcrRawText);
        }
        // Held as a boxed Double so a NULL confidence stays null instead of turning into 0.0.
        final Double _tmpOcrConfidence;
        if (_cursor.isNull(_cursorIndexOfOcrConfidence)) {
          _tmpOcrConfidence = null;
        } else {
          _tmpOcrConfidence = _cursor.getDouble(_cursorIndexOfOcrConfidence);
        }
        final String _tmpExtractedFields;
        _tmpExtractedFields = _cursor.getString(_cursorIndexOfExtractedFields);
        final boolean _tmpHasManualOverrides;
        final int _tmp;
        // Stored as 1 or 0 on insert; any non-zero integer reads as true, so 1 gives true and 0
        // gives false.
        _tmp = _cursor.getInt(_cursorIndexOfHasManualOverrides);
        _tmpHasManualOverrides = _tmp != 0;
        final String _tmpUserReviewedAt;
        if (_cursor.isNull(_cursorIndexOfUserReviewedAt)) {
          _tmpUserReviewedAt = null;
        } else {
          _tmpUserReviewedAt = _cursor.getString(_cursorIndexOfUserReviewedAt);
        }
        final String _tmpFiles;
        _tmpFiles = _cursor.getString(_cursorIndexOfFiles);
        final int _tmpRejectionCount;
        // rejectionCount is read as an int, matching the int bound by bindLong on insert.
        _tmpRejectionCount = _cursor.getInt(_cursorIndexOfRejectionCount);
        final String _tmpLastRejectedAt;
        if (_cursor.isNull(_cursorIndexOfLastRejectedAt)) {
          _tmpLastRejectedAt = null;
        } else {
          _tmpLastRejectedAt = _cursor.getString(_cursorIndexOfLastRejectedAt);
        }
        // Held as a boxed Long so a NULL stays null instead of turning into 0.
        final Long _tmpLastServerVersionSeen;
        if (_cursor.isNull(_cursorIndexOfLastServerVersionSeen)) {
          _tmpLastServerVersionSeen = null;
        } else {
          _tmpLastServerVersionSeen = _cursor.getLong(_cursorIndexOfLastServerVersionSeen);
        }
        // Arguments follow the same 44-column order as the INSERT statement, so the entity's
        // constructor must accept them in exactly this order.
        _item = new CertificationEntity(_tmpId,_tmpUserId,_tmpExternalId,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncState,_tmpSyncVersion,_tmpDocumentType,_tmpTitle,_tmpSupportingKind,_tmpIssuerAgency,_tmpIssuerAgencyCustom,_tmpLevel,_tmpLevelCustom,_tmpInsuranceProvider,_tmpInsurancePlan,_tmpHolderName,_tmpDocumentNumber,_tmpIssueDate,_tmpEffectiveDate,_tmpExpiryDate,_tmpBirthDate,_tmpInstructorName,_tmpInstructorNumber,_tmpIssuingDiveCenter,_tmpCountry,_tmpIsoQualification,_tmpCoverageType,_tmpEmergencyContactNumber,_tmpNotes,_tmpOcrStatus,_tmpOcrSource,_tmpOcrCompletedAt,_tmpOcrLanguage,_tmpOcrRawText,_tmpOcrConfidence,_tmpExtractedFields,_tmpHasManualOverrides,_tmpUserReviewedAt,_tmpFiles,_tmpRejectionCount,_tmpLastRejectedAt,_tmpLastServerVersionSeen);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor before releasing the query object, on both normal return and exception.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column here maps to String, long, int, double or boolean,
  // so no type converter is needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
