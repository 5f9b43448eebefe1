/*
 * Defines the concrete Room database for schema version 13. It creates thirteen entity tables with
 * their indexes, checks an existing file against that exact shape, and hands out one lazily built
 * DAO object per accessor. createOpenHelper wires a RoomOpenHelper delegate whose callbacks
 * create, drop, validate and open the database, then builds the platform open helper from the
 * builder configuration. The invalidation tracker lists the same thirteen tables, and
 * clearAllTables empties them in one transaction before checkpointing and compacting the file. The
 * CREATE statements, the validation maps and the identity hash must change together, with the
 * version raised, or opening an existing file fails.
 */
package com.welvavo.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies the schema, validation, change tracking and DAO accessors for DiveSyncDb. Shared state
 * is the inherited mDatabase and mCallbacks plus the volatile DAO fields below, each written at
 * most once under this instance's lock.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DiveSyncDb_Impl extends DiveSyncDb {
  // Holds the single MigrationMetaDao_Impl for this database and stays null until
  // migrationMetaDao() first runs. It is volatile so a thread that sees a non-null value also sees
  // a fully built object, which the unlocked fast path in the getter depends on.
  private volatile MigrationMetaDao _migrationMetaDao;

  // Cached DiveCenterDao_Impl, filled on the first diveCenterDao() call and never reset, so every
  // caller shares one instance bound to this database.
  private volatile DiveCenterDao _diveCenterDao;

  // Cached DiveProfessionalDao_Impl; null until diveProfessionalDao() first runs, after which it
  // is returned without locking.
  private volatile DiveProfessionalDao _diveProfessionalDao;

  // Cached BuddyDao_Impl, written once under the instance lock by buddyDao().
  private volatile BuddyDao _buddyDao;

  // Cached CylinderDao_Impl. Like every DAO field here it is volatile because the getter reads it
  // outside the lock.
  private volatile CylinderDao _cylinderDao;

  // Cached EquipmentDao_Impl, built lazily by equipmentDao() and kept for the life of this
  // database object.
  private volatile EquipmentDao _equipmentDao;

  // Cached EquipmentCustomTypesDao_Impl, set on first use by equipmentCustomTypesDao().
  private volatile EquipmentCustomTypesDao _equipmentCustomTypesDao;

  // Cached TripDao_Impl; tripDao() fills it once and then only reads it.
  private volatile TripDao _tripDao;

  // Cached SyncedDiveSiteDao_Impl, filled under the lock on the first syncedDiveSiteDao() call.
  private volatile SyncedDiveSiteDao _syncedDiveSiteDao;

  // Cached CertificationDao_Impl, lazily created by certificationDao().
  private volatile CertificationDao _certificationDao;

  // Cached BriefingDayDao_Impl, null until briefingDayDao() first runs.
  private volatile BriefingDayDao _briefingDayDao;

  // Cached PostDiveInterviewDao_Impl, written once by postDiveInterviewDao().
  private volatile PostDiveInterviewDao _postDiveInterviewDao;

  // Cached DiveLogDao_Impl, created on the first diveLogDao() call and shared afterwards.
  private volatile DiveLogDao _diveLogDao;

  // Builds the framework open helper whose callback is a RoomOpenHelper. Room's initialisation
  // calls this with the builder's configuration, and every create, upgrade, validation and open
  // event for the file is then routed through the delegate defined inside.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(13) declares schema version 13; RoomOpenHelper compares it with the file's stored
    // version to choose between create, upgrade or downgrade handling. The first string passed
    // after the delegate is the identity hash that createAllTables also writes into
    // room_master_table. RoomOpenHelper compares the stored copy on open and also accepts the
    // second string, so a schema edit without a matching hash and version change makes opening
    // fail.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(13) {
      // Runs when RoomOpenHelper creates a new file, and again after dropAllTables on a
      // destructive migration. Every statement uses IF NOT EXISTS, so a table that already exists
      // is left untouched rather than rebuilt. The final INSERT OR REPLACE rewrites the identity
      // row either way.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Keyed by entityName, so each name holds at most one row and a second insert with the
        // same name hits the primary key. Unlike the other tables it has no userId column and no
        // index.
        db.execSQL("CREATE TABLE IF NOT EXISTS `migration_meta` (`entityName` TEXT NOT NULL, `migratedAt` TEXT NOT NULL, PRIMARY KEY(`entityName`))");
        // Most tables repeat the same tail: createdAt, updatedAt, a nullable deletedAt, syncState,
        // syncVersion, rejectionCount, lastRejectedAt and lastServerVersionSeen. Inserting a row
        // with a null syncState, syncVersion or rejectionCount fails the NOT NULL constraint.
        // Latitude and longitude are nullable here.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dive_centers` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `name` TEXT NOT NULL, `storeId` TEXT, `locationText` TEXT, `latitude` REAL, `longitude` REAL, `stampImage` TEXT, `contactEmail` TEXT, `contactPhone` TEXT, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `deletedAt` TEXT, `syncState` TEXT NOT NULL, `syncVersion` INTEGER NOT NULL, `rejectionCount` INTEGER NOT NULL, `lastRejectedAt` TEXT, `lastServerVersionSeen` INTEGER, PRIMARY KEY(`id`))");
        // Non-unique ascending index on userId. The validation code expects exactly this index,
        // and a change to its uniqueness, columns or order makes dive_centers fail validation.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dive_centers_userId` ON `dive_centers` (`userId`)");
        // workplaceDiveCenterIds is NOT NULL TEXT, and the table declares no foreign key to
        // dive_centers, so SQLite does not check any ids stored in it against that table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dive_professionals` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `name` TEXT NOT NULL, `memberId` TEXT, `proLevel` TEXT, `contactEmail` TEXT, `contactPhone` TEXT, `signatureImage` TEXT, `workplaceDiveCenterIds` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `deletedAt` TEXT, `syncState` TEXT NOT NULL, `syncVersion` INTEGER NOT NULL, `rejectionCount` INTEGER NOT NULL, `lastRejectedAt` TEXT, `lastServerVersionSeen` INTEGER, PRIMARY KEY(`id`))");
        // Same single-column userId index pattern as dive_centers, checked by the validation code
        // in the same way.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dive_professionals_userId` ON `dive_professionals` (`userId`)");
        // The smallest table carrying the sync tail, with 14 columns. Among name, address, email
        // and phone, only name is NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `buddies` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `name` TEXT NOT NULL, `address` TEXT, `email` TEXT, `phone` TEXT, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `deletedAt` TEXT, `syncState` TEXT NOT NULL, `syncVersion` INTEGER NOT NULL, `rejectionCount` INTEGER NOT NULL, `lastRejectedAt` TEXT, `lastServerVersionSeen` INTEGER, PRIMARY KEY(`id`))");
        // Non-unique userId index, expected by validation with ascending order.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_buddies_userId` ON `buddies` (`userId`)");
        // volumeL and cylinderType are required while workingPressure and description are
        // optional. isDefault and isStock are INTEGER NOT NULL, so every row must supply both.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cylinders` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `name` TEXT NOT NULL, `volumeL` REAL NOT NULL, `cylinderType` TEXT NOT NULL, `workingPressure` REAL, `description` TEXT, `isDefault` INTEGER NOT NULL, `isStock` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `deletedAt` TEXT, `syncState` TEXT NOT NULL, `syncVersion` INTEGER NOT NULL, `rejectionCount` INTEGER NOT NULL, `lastRejectedAt` TEXT, `lastServerVersionSeen` INTEGER, PRIMARY KEY(`id`))");
        // userId index for cylinders.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cylinders_userId` ON `cylinders` (`userId`)");
        // dateOfBuying, dateOfLastService and nextServiceDate are INTEGER columns, unlike the TEXT
        // createdAt and updatedAt, so the two kinds of date cannot be compared directly in SQL.
        // actualDives and divesAtLastService are required, while serviceIntervalMonths and
        // maxDivesBeforeService may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `equipment` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `type` TEXT NOT NULL, `customTypeName` TEXT, `brand` TEXT NOT NULL, `model` TEXT NOT NULL, `serialNumber` TEXT, `actualDives` INTEGER NOT NULL, `divesAtLastService` INTEGER NOT NULL, `dateOfBuying` INTEGER, `dateOfLastService` INTEGER, `nextServiceDate` INTEGER, `serviceIntervalMonths` INTEGER, `maxDivesBeforeService` INTEGER, `isDefault` INTEGER NOT NULL, `isStock` INTEGER NOT NULL, `size` TEXT, `comment` TEXT, `lastServiceCenter` TEXT, `suitType` TEXT, `suitThickness` INTEGER, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `deletedAt` TEXT, `syncState` TEXT NOT NULL, `syncVersion` INTEGER NOT NULL, `rejectionCount` INTEGER NOT NULL, `lastRejectedAt` TEXT, `lastServerVersionSeen` INTEGER, PRIMARY KEY(`id`))");
        // userId index for equipment.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_equipment_userId` ON `equipment` (`userId`)");
        // userId is the whole primary key, so each user has at most one row. typesJson is NOT
        // NULL, so a row cannot exist without some text in it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `equipment_custom_types` (`userId` TEXT NOT NULL, `typesJson` TEXT NOT NULL, PRIMARY KEY(`userId`))");
        // buddyIds is NOT NULL TEXT with no foreign key to buddies, so the database never checks
        // it. The optional fields from weightKg through dcsHistory may all be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `trips` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `name` TEXT NOT NULL, `location` TEXT, `startDate` TEXT, `endDate` TEXT, `buddyIds` TEXT NOT NULL, `additionalBuddies` TEXT, `weightKg` REAL, `heightCm` REAL, `fitnessLevel` TEXT, `biologicalSex` TEXT, `smokingStatus` TEXT, `pfoStatus` TEXT, `dcsHistory` TEXT, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `deletedAt` TEXT, `syncState` TEXT NOT NULL, `syncVersion` INTEGER NOT NULL, `rejectionCount` INTEGER NOT NULL, `lastRejectedAt` TEXT, `lastServerVersionSeen` INTEGER, PRIMARY KEY(`id`))");
        // userId index for trips.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_trips_userId` ON `trips` (`userId`)");
        // Here latitude and longitude are NOT NULL, unlike the nullable pair in dive_centers.
        // Three sharing columns follow the sync tail: isShared and pendingShare are required
        // integers and sharedAt is optional.
        db.execSQL("CREATE TABLE IF NOT EXISTS `synced_dive_sites` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `kind` TEXT NOT NULL, `name` TEXT NOT NULL, `locationLabel` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `deletedAt` TEXT, `syncState` TEXT NOT NULL, `syncVersion` INTEGER NOT NULL, `rejectionCount` INTEGER NOT NULL, `lastRejectedAt` TEXT, `lastServerVersionSeen` INTEGER, `isShared` INTEGER NOT NULL, `sharedAt` TEXT, `pendingShare` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // userId index for synced_dive_sites.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_synced_dive_sites_userId` ON `synced_dive_sites` (`userId`)");
        // The sync columns are split here: syncState and syncVersion sit near the front and the
        // rejection columns at the end. Column order in CREATE does not affect validation, which
        // compares maps keyed by name, but it does fix the column order that SELECT * returns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `certification_records` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `externalId` TEXT, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `deletedAt` TEXT, `syncState` TEXT NOT NULL, `syncVersion` INTEGER NOT NULL, `documentType` TEXT NOT NULL, `title` TEXT NOT NULL, `supportingKind` TEXT, `issuerAgency` TEXT, `issuerAgencyCustom` TEXT, `level` TEXT, `levelCustom` TEXT, `insuranceProvider` TEXT, `insurancePlan` TEXT, `holderName` TEXT, `documentNumber` TEXT, `issueDate` TEXT, `effectiveDate` TEXT, `expiryDate` TEXT, `birthDate` TEXT, `instructorName` TEXT, `instructorNumber` TEXT, `issuingDiveCenter` TEXT, `country` TEXT, `isoQualification` TEXT, `coverageType` TEXT, `emergencyContactNumber` TEXT, `notes` TEXT, `ocrStatus` TEXT NOT NULL, `ocrSource` TEXT, `ocrCompletedAt` TEXT, `ocrLanguage` TEXT, `ocrRawText` TEXT, `ocrConfidence` REAL, `extractedFields` TEXT NOT NULL, `hasManualOverrides` INTEGER NOT NULL, `userReviewedAt` TEXT, `files` TEXT NOT NULL, `rejectionCount` INTEGER NOT NULL, `lastRejectedAt` TEXT, `lastServerVersionSeen` INTEGER, PRIMARY KEY(`id`))");
        // userId index for certification_records.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_certification_records_userId` ON `certification_records` (`userId`)");
        // Has updatedAt but no createdAt. alcoholUnitsLast12h and caffeineServingsLast8h are NOT
        // NULL REAL columns, so each row must carry numbers for both even when all the header
        // fields are NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `briefing_days` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `startedAt` TEXT NOT NULL, `status` TEXT NOT NULL, `archivedAt` TEXT, `tripId` TEXT, `headerLatitude` REAL, `headerLongitude` REAL, `headerWaveHeightM` REAL, `headerWaveDirectionDeg` REAL, `headerCurrentVelocityMs` REAL, `headerCurrentDirectionDeg` REAL, `headerWindSpeedKt` REAL, `headerWindGustKt` REAL, `headerWindDirectionDeg` REAL, `headerWaterTempC` REAL, `headerAirTempC` REAL, `alcoholUnitsLast12h` REAL NOT NULL, `caffeineServingsLast8h` REAL NOT NULL, `dives` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `syncState` TEXT NOT NULL, `syncVersion` INTEGER NOT NULL, `deletedAt` TEXT, `rejectionCount` INTEGER NOT NULL, `lastRejectedAt` TEXT, `lastServerVersionSeen` INTEGER, PRIMARY KEY(`id`))");
        // Single-column userId index, kept alongside the composite one that follows.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_briefing_days_userId` ON `briefing_days` (`userId`)");
        // Composite index on (userId, status). SQLite can use it for filters on userId alone or on
        // userId with status, but not on status alone, because userId is the leading column.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_briefing_days_userId_status` ON `briefing_days` (`userId`, `status`)");
        // diveId and interviewNumber are required, yet no unique constraint covers them, so
        // several rows may share the same diveId and interviewNumber.
        db.execSQL("CREATE TABLE IF NOT EXISTS `post_dive_interviews` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `diveId` TEXT NOT NULL, `interviewNumber` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `neuroSensory` TEXT NOT NULL, `musculoskeletal` TEXT NOT NULL, `respiratory` TEXT NOT NULL, `headEarsSinus` TEXT NOT NULL, `generalWellbeing` TEXT NOT NULL, `hydrationLitres` REAL, `extraAnswers` TEXT NOT NULL, `comments` TEXT, `aiAnalysis` TEXT, `deletedAt` TEXT, `syncState` TEXT NOT NULL, `syncVersion` INTEGER NOT NULL, `rejectionCount` INTEGER NOT NULL, `lastRejectedAt` TEXT, `lastServerVersionSeen` INTEGER, PRIMARY KEY(`id`))");
        // userId index for post_dive_interviews.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_post_dive_interviews_userId` ON `post_dive_interviews` (`userId`)");
        // Composite (userId, diveId) index with userId leading, so it can serve filters on userId
        // alone or on userId with diveId.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_post_dive_interviews_userId_diveId` ON `post_dive_interviews` (`userId`, `diveId`)");
        // The widest table, with 74 columns. NOT NULL applies only to id, userId, datetime,
        // deviceName, deviceId, maxDepth, divetime, avgDepthEstimated, samplesJson, gasMixesJson,
        // eventsJson, equipmentIdsJson, photosJson, photoMetasJson, adjustedGfIncomplete,
        // createdAt, updatedAt, syncState, syncVersion, rejectionCount and isPendingPurge.
        // tagsJson and every snapshot column may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dive_logs` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `externalId` TEXT, `datetime` TEXT NOT NULL, `deviceName` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `maxDepth` REAL NOT NULL, `divetime` INTEGER NOT NULL, `minTemperature` REAL, `maxTemperature` REAL, `avgDepth` REAL, `avgDepthEstimated` INTEGER NOT NULL, `samplesJson` TEXT NOT NULL, `gasMixesJson` TEXT NOT NULL, `eventsJson` TEXT NOT NULL, `diveMode` TEXT, `diveSite` TEXT, `buddy` TEXT, `diveProfessional` TEXT, `diveCenterName` TEXT, `divemaster` TEXT, `rating` INTEGER, `visibility` INTEGER, `currentRating` INTEGER, `airTemperature` REAL, `waterType` TEXT, `suit` TEXT, `equipmentIdsJson` TEXT NOT NULL, `totalWeight` REAL, `tagsJson` TEXT, `notes` TEXT, `photosJson` TEXT NOT NULL, `photoMetasJson` TEXT NOT NULL, `latitude` REAL, `longitude` REAL, `diveNumber` INTEGER, `waveSize` INTEGER, `surge` INTEGER, `chill` INTEGER, `salinity` REAL, `surfacePressure` REAL, `gfLow` INTEGER, `gfHigh` INTEGER, `tripId` TEXT, `workload` TEXT, `thermalComfort` TEXT, `buhlmannMaxCeiling` REAL, `buhlmannDecoMinutes` INTEGER, `dssgRaw` REAL, `dssgAdjusted` REAL, `dssgStatus` TEXT, `adjustedGfContext` TEXT, `adjustedGfIncomplete` INTEGER NOT NULL, `gfHighSurface` REAL, `sacLMin` REAL, `diveCenterStamp` TEXT, `stampPhotoId` TEXT, `linkedBriefingDayId` TEXT, `linkedBriefingDiveId` TEXT, `biometricsSnapshotJson` TEXT, `environmentSnapshotJson` TEXT, `plannedSnapshotJson` TEXT, `hydrationSnapshotJson` TEXT, `recoveryComplianceSnapshotJson` TEXT, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `deletedAt` TEXT, `deletionKind` TEXT, `syncState` TEXT NOT NULL, `syncVersion` INTEGER NOT NULL, `rejectionCount` INTEGER NOT NULL, `lastRejectedAt` TEXT, `lastServerVersionSeen` INTEGER, `isPendingPurge` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // userId index for dive_logs.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dive_logs_userId` ON `dive_logs` (`userId`)");
        // Composite (userId, deviceId) index, non-unique, so duplicate device ids for one user are
        // allowed.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dive_logs_userId_deviceId` ON `dive_logs` (`userId`, `deviceId`)");
        // Composite (userId, deletedAt) index. SQLite indexes NULL values too, so a filter such as
        // deletedAt IS NULL for one user can use it.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dive_logs_userId_deletedAt` ON `dive_logs` (`userId`, `deletedAt`)");
        // Bookkeeping table that RoomOpenHelper reads on open to compare identity hashes. It is
        // absent from the invalidation tracker, the validation code, dropAllTables and
        // clearAllTables.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with a fixed id keeps exactly one row, so rerunning createAllTables
        // after a destructive drop overwrites the stored hash instead of adding a second row. The
        // literal must equal the first hash passed to RoomOpenHelper.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dada7ceda159b8be983018debf4bce92')");
      }

      // RoomOpenHelper uses this when a version change has no migration path and destructive
      // fallback is allowed. It drops all thirteen entity tables but leaves room_master_table,
      // whose row createAllTables then overwrites.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // IF EXISTS lets each drop succeed on a partly built file where some tables were never
        // created.
        db.execSQL("DROP TABLE IF EXISTS `migration_meta`");
        db.execSQL("DROP TABLE IF EXISTS `dive_centers`");
        db.execSQL("DROP TABLE IF EXISTS `dive_professionals`");
        db.execSQL("DROP TABLE IF EXISTS `buddies`");
        db.execSQL("DROP TABLE IF EXISTS `cylinders`");
        db.execSQL("DROP TABLE IF EXISTS `equipment`");
        db.execSQL("DROP TABLE IF EXISTS `equipment_custom_types`");
        db.execSQL("DROP TABLE IF EXISTS `trips`");
        db.execSQL("DROP TABLE IF EXISTS `synced_dive_sites`");
        db.execSQL("DROP TABLE IF EXISTS `certification_records`");
        db.execSQL("DROP TABLE IF EXISTS `briefing_days`");
        db.execSQL("DROP TABLE IF EXISTS `post_dive_interviews`");
        // dive_logs goes last, but no table declares a foreign key, so the drop order has no
        // constraint to satisfy.
        db.execSQL("DROP TABLE IF EXISTS `dive_logs`");
        // Reads the inherited callback list into a local once; the list may be null, hence the
        // guard. Callbacks hear onDestructiveMigration only after every table is gone.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          // Callbacks are notified in list order with the same connection that just dropped the
          // tables.
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Only notifies callbacks. RoomOpenHelper runs createAllTables before this, so a callback
      // can already insert seed rows into the new tables.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Same snapshot-and-null-check as in dropAllTables.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs once the file is ready, after any create or migration step. It stores the connection
      // and sets up change tracking before user callbacks run, so a callback that writes through
      // this database already has a live connection and its writes can reach observers.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Must come before the tracker setup and the callbacks, because inherited code reaches the
        // open connection through this field.
        mDatabase = db;
        // Prepares tracking, on this connection, of the tables listed in
        // createInvalidationTracker; skipping it would leave observers unaware of writes.
        internalInitInvalidationTracker(db);
        // Same callback snapshot and null check; callbacks run last, after the connection and
        // tracker are in place.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Called before migrations run. It removes the triggers that keep full-text shadow tables in
      // sync, so migration statements run without them in place.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Builds the expected TableInfo for each table, reads the actual one with TableInfo.read,
      // and at the first table that differs returns a failure carrying both. RoomOpenHelper runs
      // this after creation and after migrations, and throws an IllegalStateException with the
      // message on failure. Tables are checked in creation order, so a broken dive_logs is
      // reported only after the twelve tables before it pass.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Column arguments are name, declared type, NOT NULL flag, position in the primary key (0
        // for none) and default value. entityName is NOT NULL and the sole key column at position
        // 1, matching PRIMARY KEY(entityName) in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsMigrationMeta = new HashMap<String, TableInfo.Column>(2);
        _columnsMigrationMeta.put("entityName", new TableInfo.Column("entityName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMigrationMeta.put("migratedAt", new TableInfo.Column("migratedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign-key and index sets mean the live table must have none either, so an index
        // added to migration_meta in SQL alone would fail this check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMigrationMeta = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMigrationMeta = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMigrationMeta = new TableInfo("migration_meta", _columnsMigrationMeta, _foreignKeysMigrationMeta, _indicesMigrationMeta);
        // Reads columns, foreign keys and indices of the named table from the open file. For a
        // missing table the column map comes back empty, which never equals the two expected
        // entries, so validation fails.
        final TableInfo _existingMigrationMeta = TableInfo.read(db, "migration_meta");
        // equals compares the table name, column maps, foreign keys and indices. Column order is
        // irrelevant because the maps are keyed by column name.
        if (!_infoMigrationMeta.equals(_existingMigrationMeta)) {
          // The message names the table and its entity class, then prints the expected and found
          // descriptions so the differing column or index can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "migration_meta(com.welvavo.db.MigrationMetaEntity).\n"
                  + " Expected:\n" + _infoMigrationMeta + "\n"
                  + " Found:\n" + _existingMigrationMeta);
        }
        // Capacity 18 matches the 18 columns put below. A column added only to the CREATE
        // statement for dive_centers makes TableInfo.read find 19 columns against 18 expected, and
        // the table fails validation.
        final HashMap<String, TableInfo.Column> _columnsDiveCenters = new HashMap<String, TableInfo.Column>(18);
        // id is NOT NULL with primary key position 1. Every other column passes 0, so the key is
        // id alone.
        _columnsDiveCenters.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveCenters.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveCenters.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveCenters.put("storeId", new TableInfo.Column("storeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveCenters.put("locationText", new TableInfo.Column("locationText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // latitude and longitude pass false for NOT NULL, matching the nullable REAL columns;
        // synced_dive_sites expects the same names as required.
        _columnsDiveCenters.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveCenters.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveCenters.put("stampImage", new TableInfo.Column("stampImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveCenters.put("contactEmail", new TableInfo.Column("contactEmail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveCenters.put("contactPhone", new TableInfo.Column("contactPhone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveCenters.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveCenters.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveCenters.put("deletedAt", new TableInfo.Column("deletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveCenters.put("syncState", new TableInfo.Column("syncState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // syncVersion must be INTEGER and NOT NULL. Changing its nullability in SQL without
        // updating this flag, or the reverse, makes the column entries unequal.
        _columnsDiveCenters.put("syncVersion", new TableInfo.Column("syncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveCenters.put("rejectionCount", new TableInfo.Column("rejectionCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveCenters.put("lastRejectedAt", new TableInfo.Column("lastRejectedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // lastServerVersionSeen is the one nullable INTEGER in the sync tail, matching its CREATE
        // definition.
        _columnsDiveCenters.put("lastServerVersionSeen", new TableInfo.Column("lastServerVersionSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDiveCenters = new HashSet<TableInfo.ForeignKey>(0);
        // One index is expected, the non-unique ascending userId index; its uniqueness, column
        // list and sort order must all match the live index.
        final HashSet<TableInfo.Index> _indicesDiveCenters = new HashSet<TableInfo.Index>(1);
        // false marks the index non-unique; the two lists give its columns and their sort orders,
        // position by position.
        _indicesDiveCenters.add(new TableInfo.Index("index_dive_centers_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
        final TableInfo _infoDiveCenters = new TableInfo("dive_centers", _columnsDiveCenters, _foreignKeysDiveCenters, _indicesDiveCenters);
        final TableInfo _existingDiveCenters = TableInfo.read(db, "dive_centers");
        if (!_infoDiveCenters.equals(_existingDiveCenters)) {
          return new RoomOpenHelper.ValidationResult(false, "dive_centers(com.welvavo.db.DiveCenterEntity).\n"
                  + " Expected:\n" + _infoDiveCenters + "\n"
                  + " Found:\n" + _existingDiveCenters);
        }
        // 17 columns. Besides id, userId, name and the required timestamp and sync columns, only
        // workplaceDiveCenterIds is expected NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsDiveProfessionals = new HashMap<String, TableInfo.Column>(17);
        _columnsDiveProfessionals.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveProfessionals.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveProfessionals.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveProfessionals.put("memberId", new TableInfo.Column("memberId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveProfessionals.put("proLevel", new TableInfo.Column("proLevel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveProfessionals.put("contactEmail", new TableInfo.Column("contactEmail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveProfessionals.put("contactPhone", new TableInfo.Column("contactPhone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveProfessionals.put("signatureImage", new TableInfo.Column("signatureImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Expected NOT NULL with no default, so every stored row must carry some text here.
        _columnsDiveProfessionals.put("workplaceDiveCenterIds", new TableInfo.Column("workplaceDiveCenterIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveProfessionals.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveProfessionals.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveProfessionals.put("deletedAt", new TableInfo.Column("deletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveProfessionals.put("syncState", new TableInfo.Column("syncState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveProfessionals.put("syncVersion", new TableInfo.Column("syncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveProfessionals.put("rejectionCount", new TableInfo.Column("rejectionCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveProfessionals.put("lastRejectedAt", new TableInfo.Column("lastRejectedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveProfessionals.put("lastServerVersionSeen", new TableInfo.Column("lastServerVersionSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDiveProfessionals = new HashSet<TableInfo.ForeignKey>(0);
        // One expected index, the userId index created alongside the table.
        final HashSet<TableInfo.Index> _indicesDiveProfessionals = new HashSet<TableInfo.Index>(1);
        _indicesDiveProfessionals.add(new TableInfo.Index("index_dive_professionals_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
        final TableInfo _infoDiveProfessionals = new TableInfo("dive_professionals", _columnsDiveProfessionals, _foreignKeysDiveProfessionals, _indicesDiveProfessionals);
        final TableInfo _existingDiveProfessionals = TableInfo.read(db, "dive_professionals");
        if (!_infoDiveProfessionals.equals(_existingDiveProfessionals)) {
          return new RoomOpenHelper.ValidationResult(false, "dive_professionals(com.welvavo.db.DiveProfessionalEntity).\n"
                  + " Expected:\n" + _infoDiveProfessionals + "\n"
                  + " Found:\n" + _existingDiveProfessionals);
        }
        // 14 columns, the fewest among the tables with a sync tail.
        final HashMap<String, TableInfo.Column> _columnsBuddies = new HashMap<String, TableInfo.Column>(14);
        _columnsBuddies.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("deletedAt", new TableInfo.Column("deletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("syncState", new TableInfo.Column("syncState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("syncVersion", new TableInfo.Column("syncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("rejectionCount", new TableInfo.Column("rejectionCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("lastRejectedAt", new TableInfo.Column("lastRejectedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("lastServerVersionSeen", new TableInfo.Column("lastServerVersionSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBuddies = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBuddies = new HashSet<TableInfo.Index>(1);
        // Buddies' single userId index, checked the same way as the others.
        _indicesBuddies.add(new TableInfo.Index("index_buddies_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
        final TableInfo _infoBuddies = new TableInfo("buddies", _columnsBuddies, _foreignKeysBuddies, _indicesBuddies);
        final TableInfo _existingBuddies = TableInfo.read(db, "buddies");
        if (!_infoBuddies.equals(_existingBuddies)) {
          return new RoomOpenHelper.ValidationResult(false, "buddies(com.welvavo.db.BuddyEntity).\n"
                  + " Expected:\n" + _infoBuddies + "\n"
                  + " Found:\n" + _existingBuddies);
        }
        // 17 columns. volumeL and workingPressure are both REAL, but only volumeL is required.
        final HashMap<String, TableInfo.Column> _columnsCylinders = new HashMap<String, TableInfo.Column>(17);
        _columnsCylinders.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCylinders.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCylinders.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCylinders.put("volumeL", new TableInfo.Column("volumeL", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCylinders.put("cylinderType", new TableInfo.Column("cylinderType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCylinders.put("workingPressure", new TableInfo.Column("workingPressure", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCylinders.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isDefault and isStock are both required; equipment expects the same pair with the same
        // flags.
        _columnsCylinders.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCylinders.put("isStock", new TableInfo.Column("isStock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCylinders.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCylinders.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCylinders.put("deletedAt", new TableInfo.Column("deletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCylinders.put("syncState", new TableInfo.Column("syncState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCylinders.put("syncVersion", new TableInfo.Column("syncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCylinders.put("rejectionCount", new TableInfo.Column("rejectionCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCylinders.put("lastRejectedAt", new TableInfo.Column("lastRejectedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCylinders.put("lastServerVersionSeen", new TableInfo.Column("lastServerVersionSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCylinders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCylinders = new HashSet<TableInfo.Index>(1);
        _indicesCylinders.add(new TableInfo.Index("index_cylinders_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
        final TableInfo _infoCylinders = new TableInfo("cylinders", _columnsCylinders, _foreignKeysCylinders, _indicesCylinders);
        final TableInfo _existingCylinders = TableInfo.read(db, "cylinders");
        if (!_infoCylinders.equals(_existingCylinders)) {
          return new RoomOpenHelper.ValidationResult(false, "cylinders(com.welvavo.db.CylinderEntity).\n"
                  + " Expected:\n" + _infoCylinders + "\n"
                  + " Found:\n" + _existingCylinders);
        }
        // 29 columns, the third widest map after dive_logs and certification_records.
        final HashMap<String, TableInfo.Column> _columnsEquipment = new HashMap<String, TableInfo.Column>(29);
        _columnsEquipment.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("customTypeName", new TableInfo.Column("customTypeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("brand", new TableInfo.Column("brand", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("model", new TableInfo.Column("model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("actualDives", new TableInfo.Column("actualDives", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("divesAtLastService", new TableInfo.Column("divesAtLastService", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // dateOfBuying, dateOfLastService and nextServiceDate are checked as INTEGER, so declaring
        // them TEXT in SQL would fail validation.
        _columnsEquipment.put("dateOfBuying", new TableInfo.Column("dateOfBuying", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("dateOfLastService", new TableInfo.Column("dateOfLastService", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("nextServiceDate", new TableInfo.Column("nextServiceDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("serviceIntervalMonths", new TableInfo.Column("serviceIntervalMonths", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("maxDivesBeforeService", new TableInfo.Column("maxDivesBeforeService", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("isStock", new TableInfo.Column("isStock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("size", new TableInfo.Column("size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("lastServiceCenter", new TableInfo.Column("lastServiceCenter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // suitType and suitThickness are both optional, one TEXT and one INTEGER.
        _columnsEquipment.put("suitType", new TableInfo.Column("suitType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("suitThickness", new TableInfo.Column("suitThickness", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("deletedAt", new TableInfo.Column("deletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("syncState", new TableInfo.Column("syncState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("syncVersion", new TableInfo.Column("syncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("rejectionCount", new TableInfo.Column("rejectionCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("lastRejectedAt", new TableInfo.Column("lastRejectedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipment.put("lastServerVersionSeen", new TableInfo.Column("lastServerVersionSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEquipment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEquipment = new HashSet<TableInfo.Index>(1);
        _indicesEquipment.add(new TableInfo.Index("index_equipment_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
        final TableInfo _infoEquipment = new TableInfo("equipment", _columnsEquipment, _foreignKeysEquipment, _indicesEquipment);
        final TableInfo _existingEquipment = TableInfo.read(db, "equipment");
        if (!_infoEquipment.equals(_existingEquipment)) {
          return new RoomOpenHelper.ValidationResult(false, "equipment(com.welvavo.db.EquipmentEntity).\n"
                  + " Expected:\n" + _infoEquipment + "\n"
                  + " Found:\n" + _existingEquipment);
        }
        // Two columns with userId as the whole primary key at position 1. No explicitly created
        // indices are expected.
        final HashMap<String, TableInfo.Column> _columnsEquipmentCustomTypes = new HashMap<String, TableInfo.Column>(2);
        _columnsEquipmentCustomTypes.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentCustomTypes.put("typesJson", new TableInfo.Column("typesJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEquipmentCustomTypes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEquipmentCustomTypes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEquipmentCustomTypes = new TableInfo("equipment_custom_types", _columnsEquipmentCustomTypes, _foreignKeysEquipmentCustomTypes, _indicesEquipmentCustomTypes);
        final TableInfo _existingEquipmentCustomTypes = TableInfo.read(db, "equipment_custom_types");
        if (!_infoEquipmentCustomTypes.equals(_existingEquipmentCustomTypes)) {
          return new RoomOpenHelper.ValidationResult(false, "equipment_custom_types(com.welvavo.db.EquipmentCustomTypesEntity).\n"
                  + " Expected:\n" + _infoEquipmentCustomTypes + "\n"
                  + " Found:\n" + _existingEquipmentCustomTypes);
        }
        // 23 columns; every field from weightKg through dcsHistory is expected nullable.
        final HashMap<String, TableInfo.Column> _columnsTrips = new HashMap<String, TableInfo.Column>(23);
        _columnsTrips.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("startDate", new TableInfo.Column("startDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("endDate", new TableInfo.Column("endDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // buddyIds is the one required field among the trip details after name.
        _columnsTrips.put("buddyIds", new TableInfo.Column("buddyIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("additionalBuddies", new TableInfo.Column("additionalBuddies", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("weightKg", new TableInfo.Column("weightKg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("heightCm", new TableInfo.Column("heightCm", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("fitnessLevel", new TableInfo.Column("fitnessLevel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("biologicalSex", new TableInfo.Column("biologicalSex", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("smokingStatus", new TableInfo.Column("smokingStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("pfoStatus", new TableInfo.Column("pfoStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("dcsHistory", new TableInfo.Column("dcsHistory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("deletedAt", new TableInfo.Column("deletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("syncState", new TableInfo.Column("syncState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("syncVersion", new TableInfo.Column("syncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("rejectionCount", new TableInfo.Column("rejectionCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("lastRejectedAt", new TableInfo.Column("lastRejectedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrips.put("lastServerVersionSeen", new TableInfo.Column("lastServerVersionSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrips = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrips = new HashSet<TableInfo.Index>(1);
        _indicesTrips.add(new TableInfo.Index("index_trips_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
        final TableInfo _infoTrips = new TableInfo("trips", _columnsTrips, _foreignKeysTrips, _indicesTrips);
        final TableInfo _existingTrips = TableInfo.read(db, "trips");
        if (!_infoTrips.equals(_existingTrips)) {
          return new RoomOpenHelper.ValidationResult(false, "trips(com.welvavo.db.TripEntity).\n"
                  + " Expected:\n" + _infoTrips + "\n"
                  + " Found:\n" + _existingTrips);
        }
        // 18 columns. The three sharing columns come after the sync tail here as in the CREATE
        // statement, though order does not affect the check.
        final HashMap<String, TableInfo.Column> _columnsSyncedDiveSites = new HashMap<String, TableInfo.Column>(18);
        _columnsSyncedDiveSites.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedDiveSites.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedDiveSites.put("kind", new TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedDiveSites.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedDiveSites.put("locationLabel", new TableInfo.Column("locationLabel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Required here, unlike the latitude and longitude entries for dive_centers.
        _columnsSyncedDiveSites.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedDiveSites.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedDiveSites.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedDiveSites.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedDiveSites.put("deletedAt", new TableInfo.Column("deletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedDiveSites.put("syncState", new TableInfo.Column("syncState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedDiveSites.put("syncVersion", new TableInfo.Column("syncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedDiveSites.put("rejectionCount", new TableInfo.Column("rejectionCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedDiveSites.put("lastRejectedAt", new TableInfo.Column("lastRejectedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedDiveSites.put("lastServerVersionSeen", new TableInfo.Column("lastServerVersionSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isShared and pendingShare are required integers while sharedAt, the next entry, may be
        // NULL.
        _columnsSyncedDiveSites.put("isShared", new TableInfo.Column("isShared", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedDiveSites.put("sharedAt", new TableInfo.Column("sharedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncedDiveSites.put("pendingShare", new TableInfo.Column("pendingShare", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncedDiveSites = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncedDiveSites = new HashSet<TableInfo.Index>(1);
        _indicesSyncedDiveSites.add(new TableInfo.Index("index_synced_dive_sites_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
        final TableInfo _infoSyncedDiveSites = new TableInfo("synced_dive_sites", _columnsSyncedDiveSites, _foreignKeysSyncedDiveSites, _indicesSyncedDiveSites);
        final TableInfo _existingSyncedDiveSites = TableInfo.read(db, "synced_dive_sites");
        if (!_infoSyncedDiveSites.equals(_existingSyncedDiveSites)) {
          return new RoomOpenHelper.ValidationResult(false, "synced_dive_sites(com.welvavo.db.SyncedDiveSiteEntity).\n"
                  + " Expected:\n" + _infoSyncedDiveSites + "\n"
                  + " Found:\n" + _existingSyncedDiveSites);
        }
        // 44 columns, each checked. A single nullability or type change among the many optional
        // text fields is enough to fail the whole table.
        final HashMap<String, TableInfo.Column> _columnsCertificationRecords = new HashMap<String, TableInfo.Column>(44);
        _columnsCertificationRecords.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("externalId", new TableInfo.Column("externalId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("deletedAt", new TableInfo.Column("deletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("syncState", new TableInfo.Column("syncState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("syncVersion", new TableInfo.Column("syncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("documentType", new TableInfo.Column("documentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("supportingKind", new TableInfo.Column("supportingKind", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("issuerAgency", new TableInfo.Column("issuerAgency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("issuerAgencyCustom", new TableInfo.Column("issuerAgencyCustom", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("level", new TableInfo.Column("level", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("levelCustom", new TableInfo.Column("levelCustom", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("insuranceProvider", new TableInfo.Column("insuranceProvider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("insurancePlan", new TableInfo.Column("insurancePlan", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("holderName", new TableInfo.Column("holderName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("documentNumber", new TableInfo.Column("documentNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("issueDate", new TableInfo.Column("issueDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("effectiveDate", new TableInfo.Column("effectiveDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("expiryDate", new TableInfo.Column("expiryDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("birthDate", new TableInfo.Column("birthDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("instructorName", new TableInfo.Column("instructorName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("instructorNumber", new TableInfo.Column("instructorNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("issuingDiveCenter", new TableInfo.Column("issuingDiveCenter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("isoQualification", new TableInfo.Column("isoQualification", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("coverageType", new TableInfo.Column("coverageType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("emergencyContactNumber", new TableInfo.Column("emergencyContactNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // ocrStatus is required while every other ocr column is optional.
        _columnsCertificationRecords.put("ocrStatus", new TableInfo.Column("ocrStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("ocrSource", new TableInfo.Column("ocrSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("ocrCompletedAt", new TableInfo.Column("ocrCompletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("ocrLanguage", new TableInfo.Column("ocrLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("ocrRawText", new TableInfo.Column("ocrRawText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("ocrConfidence", new TableInfo.Column("ocrConfidence", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // extractedFields, hasManualOverrides and files are required even though they sit among
        // optional fields.
        _columnsCertificationRecords.put("extractedFields", new TableInfo.Column("extractedFields", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("hasManualOverrides", new TableInfo.Column("hasManualOverrides", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("userReviewedAt", new TableInfo.Column("userReviewedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("files", new TableInfo.Column("files", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("rejectionCount", new TableInfo.Column("rejectionCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("lastRejectedAt", new TableInfo.Column("lastRejectedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificationRecords.put("lastServerVersionSeen", new TableInfo.Column("lastServerVersionSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCertificationRecords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCertificationRecords = new HashSet<TableInfo.Index>(1);
        _indicesCertificationRecords.add(new TableInfo.Index("index_certification_records_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
        final TableInfo _infoCertificationRecords = new TableInfo("certification_records", _columnsCertificationRecords, _foreignKeysCertificationRecords, _indicesCertificationRecords);
        final TableInfo _existingCertificationRecords = TableInfo.read(db, "certification_records");
        if (!_infoCertificationRecords.equals(_existingCertificationRecords)) {
          return new RoomOpenHelper.ValidationResult(false, "certification_records(com.welvavo.db.CertificationEntity).\n"
                  + " Expected:\n" + _infoCertificationRecords + "\n"
                  + " Found:\n" + _existingCertificationRecords);
        }
        // 27 columns; the eleven header measurements from headerLatitude to headerAirTempC are all
        // nullable REALs.
        final HashMap<String, TableInfo.Column> _columnsBriefingDays = new HashMap<String, TableInfo.Column>(27);
        _columnsBriefingDays.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("startedAt", new TableInfo.Column("startedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("archivedAt", new TableInfo.Column("archivedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("tripId", new TableInfo.Column("tripId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("headerLatitude", new TableInfo.Column("headerLatitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("headerLongitude", new TableInfo.Column("headerLongitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("headerWaveHeightM", new TableInfo.Column("headerWaveHeightM", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("headerWaveDirectionDeg", new TableInfo.Column("headerWaveDirectionDeg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("headerCurrentVelocityMs", new TableInfo.Column("headerCurrentVelocityMs", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("headerCurrentDirectionDeg", new TableInfo.Column("headerCurrentDirectionDeg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("headerWindSpeedKt", new TableInfo.Column("headerWindSpeedKt", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("headerWindGustKt", new TableInfo.Column("headerWindGustKt", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("headerWindDirectionDeg", new TableInfo.Column("headerWindDirectionDeg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("headerWaterTempC", new TableInfo.Column("headerWaterTempC", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("headerAirTempC", new TableInfo.Column("headerAirTempC", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // alcoholUnitsLast12h and caffeineServingsLast8h are REAL and NOT NULL, so fractional
        // values are stored as they are.
        _columnsBriefingDays.put("alcoholUnitsLast12h", new TableInfo.Column("alcoholUnitsLast12h", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("caffeineServingsLast8h", new TableInfo.Column("caffeineServingsLast8h", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("dives", new TableInfo.Column("dives", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("syncState", new TableInfo.Column("syncState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("syncVersion", new TableInfo.Column("syncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("deletedAt", new TableInfo.Column("deletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("rejectionCount", new TableInfo.Column("rejectionCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("lastRejectedAt", new TableInfo.Column("lastRejectedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBriefingDays.put("lastServerVersionSeen", new TableInfo.Column("lastServerVersionSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBriefingDays = new HashSet<TableInfo.ForeignKey>(0);
        // Two indices expected. A live table with only one of them, or with an extra index created
        // in SQL, fails the check.
        final HashSet<TableInfo.Index> _indicesBriefingDays = new HashSet<TableInfo.Index>(2);
        _indicesBriefingDays.add(new TableInfo.Index("index_briefing_days_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
        // Column order inside a composite index matters: a live index on (status, userId) would
        // not equal this (userId, status) entry.
        _indicesBriefingDays.add(new TableInfo.Index("index_briefing_days_userId_status", false, Arrays.asList("userId", "status"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoBriefingDays = new TableInfo("briefing_days", _columnsBriefingDays, _foreignKeysBriefingDays, _indicesBriefingDays);
        final TableInfo _existingBriefingDays = TableInfo.read(db, "briefing_days");
        if (!_infoBriefingDays.equals(_existingBriefingDays)) {
          return new RoomOpenHelper.ValidationResult(false, "briefing_days(com.welvavo.db.BriefingDayEntity).\n"
                  + " Expected:\n" + _infoBriefingDays + "\n"
                  + " Found:\n" + _existingBriefingDays);
        }
        // 21 columns. The five text fields from neuroSensory to generalWellbeing, plus
        // extraAnswers, are required.
        final HashMap<String, TableInfo.Column> _columnsPostDiveInterviews = new HashMap<String, TableInfo.Column>(21);
        _columnsPostDiveInterviews.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("diveId", new TableInfo.Column("diveId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // interviewNumber is a required INTEGER; nothing in the schema limits its range or keeps
        // it unique.
        _columnsPostDiveInterviews.put("interviewNumber", new TableInfo.Column("interviewNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("neuroSensory", new TableInfo.Column("neuroSensory", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("musculoskeletal", new TableInfo.Column("musculoskeletal", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("respiratory", new TableInfo.Column("respiratory", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("headEarsSinus", new TableInfo.Column("headEarsSinus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("generalWellbeing", new TableInfo.Column("generalWellbeing", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("hydrationLitres", new TableInfo.Column("hydrationLitres", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("extraAnswers", new TableInfo.Column("extraAnswers", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("comments", new TableInfo.Column("comments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("aiAnalysis", new TableInfo.Column("aiAnalysis", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("deletedAt", new TableInfo.Column("deletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("syncState", new TableInfo.Column("syncState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("syncVersion", new TableInfo.Column("syncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("rejectionCount", new TableInfo.Column("rejectionCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("lastRejectedAt", new TableInfo.Column("lastRejectedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostDiveInterviews.put("lastServerVersionSeen", new TableInfo.Column("lastServerVersionSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPostDiveInterviews = new HashSet<TableInfo.ForeignKey>(0);
        // Two indices expected, the userId one and the (userId, diveId) composite.
        final HashSet<TableInfo.Index> _indicesPostDiveInterviews = new HashSet<TableInfo.Index>(2);
        _indicesPostDiveInterviews.add(new TableInfo.Index("index_post_dive_interviews_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
        _indicesPostDiveInterviews.add(new TableInfo.Index("index_post_dive_interviews_userId_diveId", false, Arrays.asList("userId", "diveId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoPostDiveInterviews = new TableInfo("post_dive_interviews", _columnsPostDiveInterviews, _foreignKeysPostDiveInterviews, _indicesPostDiveInterviews);
        final TableInfo _existingPostDiveInterviews = TableInfo.read(db, "post_dive_interviews");
        if (!_infoPostDiveInterviews.equals(_existingPostDiveInterviews)) {
          return new RoomOpenHelper.ValidationResult(false, "post_dive_interviews(com.welvavo.db.PostDiveInterviewEntity).\n"
                  + " Expected:\n" + _infoPostDiveInterviews + "\n"
                  + " Found:\n" + _existingPostDiveInterviews);
        }
        // 74 entries, the largest map. Any column added to dive_logs must appear both here and in
        // the CREATE statement with the same type and NOT NULL flag.
        final HashMap<String, TableInfo.Column> _columnsDiveLogs = new HashMap<String, TableInfo.Column>(74);
        _columnsDiveLogs.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("externalId", new TableInfo.Column("externalId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("datetime", new TableInfo.Column("datetime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("deviceName", new TableInfo.Column("deviceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // maxDepth is a required REAL and divetime a required INTEGER, the only measurements in
        // the table that are never NULL.
        _columnsDiveLogs.put("maxDepth", new TableInfo.Column("maxDepth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("divetime", new TableInfo.Column("divetime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("minTemperature", new TableInfo.Column("minTemperature", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("maxTemperature", new TableInfo.Column("maxTemperature", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("avgDepth", new TableInfo.Column("avgDepth", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // avgDepthEstimated is a required INTEGER even though avgDepth itself may be NULL.
        _columnsDiveLogs.put("avgDepthEstimated", new TableInfo.Column("avgDepthEstimated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("samplesJson", new TableInfo.Column("samplesJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("gasMixesJson", new TableInfo.Column("gasMixesJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("eventsJson", new TableInfo.Column("eventsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("diveMode", new TableInfo.Column("diveMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("diveSite", new TableInfo.Column("diveSite", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("buddy", new TableInfo.Column("buddy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("diveProfessional", new TableInfo.Column("diveProfessional", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("diveCenterName", new TableInfo.Column("diveCenterName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("divemaster", new TableInfo.Column("divemaster", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("rating", new TableInfo.Column("rating", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("visibility", new TableInfo.Column("visibility", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("currentRating", new TableInfo.Column("currentRating", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("airTemperature", new TableInfo.Column("airTemperature", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("waterType", new TableInfo.Column("waterType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("suit", new TableInfo.Column("suit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("equipmentIdsJson", new TableInfo.Column("equipmentIdsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("totalWeight", new TableInfo.Column("totalWeight", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("tagsJson", new TableInfo.Column("tagsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("photosJson", new TableInfo.Column("photosJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("photoMetasJson", new TableInfo.Column("photoMetasJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("diveNumber", new TableInfo.Column("diveNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("waveSize", new TableInfo.Column("waveSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("surge", new TableInfo.Column("surge", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("chill", new TableInfo.Column("chill", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("salinity", new TableInfo.Column("salinity", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("surfacePressure", new TableInfo.Column("surfacePressure", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("gfLow", new TableInfo.Column("gfLow", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("gfHigh", new TableInfo.Column("gfHigh", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("tripId", new TableInfo.Column("tripId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("workload", new TableInfo.Column("workload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("thermalComfort", new TableInfo.Column("thermalComfort", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("buhlmannMaxCeiling", new TableInfo.Column("buhlmannMaxCeiling", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("buhlmannDecoMinutes", new TableInfo.Column("buhlmannDecoMinutes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("dssgRaw", new TableInfo.Column("dssgRaw", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("dssgAdjusted", new TableInfo.Column("dssgAdjusted", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("dssgStatus", new TableInfo.Column("dssgStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("adjustedGfContext", new TableInfo.Column("adjustedGfContext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // adjustedGfIncomplete is required while its neighbours adjustedGfContext and
        // gfHighSurface are optional.
        _columnsDiveLogs.put("adjustedGfIncomplete", new TableInfo.Column("adjustedGfIncomplete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("gfHighSurface", new TableInfo.Column("gfHighSurface", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("sacLMin", new TableInfo.Column("sacLMin", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("diveCenterStamp", new TableInfo.Column("diveCenterStamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("stampPhotoId", new TableInfo.Column("stampPhotoId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("linkedBriefingDayId", new TableInfo.Column("linkedBriefingDayId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("linkedBriefingDiveId", new TableInfo.Column("linkedBriefingDiveId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("biometricsSnapshotJson", new TableInfo.Column("biometricsSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("environmentSnapshotJson", new TableInfo.Column("environmentSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("plannedSnapshotJson", new TableInfo.Column("plannedSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("hydrationSnapshotJson", new TableInfo.Column("hydrationSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("recoveryComplianceSnapshotJson", new TableInfo.Column("recoveryComplianceSnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("deletedAt", new TableInfo.Column("deletedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // deletionKind is optional and sits beside deletedAt; neither is required.
        _columnsDiveLogs.put("deletionKind", new TableInfo.Column("deletionKind", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("syncState", new TableInfo.Column("syncState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("syncVersion", new TableInfo.Column("syncVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("rejectionCount", new TableInfo.Column("rejectionCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("lastRejectedAt", new TableInfo.Column("lastRejectedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiveLogs.put("lastServerVersionSeen", new TableInfo.Column("lastServerVersionSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isPendingPurge is required, so every insert into dive_logs must supply it.
        _columnsDiveLogs.put("isPendingPurge", new TableInfo.Column("isPendingPurge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDiveLogs = new HashSet<TableInfo.ForeignKey>(0);
        // Three indices expected: one single-column and two composites that all lead with userId.
        final HashSet<TableInfo.Index> _indicesDiveLogs = new HashSet<TableInfo.Index>(3);
        _indicesDiveLogs.add(new TableInfo.Index("index_dive_logs_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
        _indicesDiveLogs.add(new TableInfo.Index("index_dive_logs_userId_deviceId", false, Arrays.asList("userId", "deviceId"), Arrays.asList("ASC", "ASC")));
        // Expected as non-unique with both columns ascending, matching the CREATE INDEX on
        // (userId, deletedAt).
        _indicesDiveLogs.add(new TableInfo.Index("index_dive_logs_userId_deletedAt", false, Arrays.asList("userId", "deletedAt"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoDiveLogs = new TableInfo("dive_logs", _columnsDiveLogs, _foreignKeysDiveLogs, _indicesDiveLogs);
        final TableInfo _existingDiveLogs = TableInfo.read(db, "dive_logs");
        if (!_infoDiveLogs.equals(_existingDiveLogs)) {
          return new RoomOpenHelper.ValidationResult(false, "dive_logs(com.welvavo.db.DiveLogEntity).\n"
                  + " Expected:\n" + _infoDiveLogs + "\n"
                  + " Found:\n" + _existingDiveLogs);
        }
        // Reached only when all thirteen tables matched; success carries a null message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "dada7ceda159b8be983018debf4bce92", "b7f68fecd7e47074865777fc3cc2a78e");
    // The framework configuration carries the context, the file name from the builder (a null name
    // requests an in-memory database) and the RoomOpenHelper callback, so all lifecycle events
    // flow through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory taken from the builder configuration decides the concrete helper; this method
    // only supplies its configuration.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the thirteen tables whose changes observers can follow. A table left out would still
  // accept writes, but its changes would not reach observers.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No full-text shadow tables and no views exist in this schema, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Names must match the CREATE statements; observing a table name not listed here raises an
    // error when the observer is added.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "migration_meta","dive_centers","dive_professionals","buddies","cylinders","equipment","equipment_custom_types","trips","synced_dive_sites","certification_records","briefing_days","post_dive_interviews","dive_logs");
  }

  // Deletes every row from all thirteen entity tables but keeps the tables, indices and
  // room_master_table. No table declares a foreign key, so the delete order carries no constraint.
  @Override
  public void clearAllTables() {
    // Throws an IllegalStateException when called on the main thread, unless the builder allowed
    // main-thread queries.
    super.assertNotMainThread();
    // Opens the writable connection before the transaction starts; the finally block reuses it for
    // the checkpoint and VACUUM.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All thirteen deletes share one transaction. If any throws, setTransactionSuccessful is
      // skipped and endTransaction in the finally block rolls every one back.
      super.beginTransaction();
      // migration_meta is emptied too, so its entityName rows go along with the data.
      _db.execSQL("DELETE FROM `migration_meta`");
      _db.execSQL("DELETE FROM `dive_centers`");
      _db.execSQL("DELETE FROM `dive_professionals`");
      _db.execSQL("DELETE FROM `buddies`");
      _db.execSQL("DELETE FROM `cylinders`");
      _db.execSQL("DELETE FROM `equipment`");
      _db.execSQL("DELETE FROM `equipment_custom_types`");
      _db.execSQL("DELETE FROM `trips`");
      _db.execSQL("DELETE FROM `synced_dive_sites`");
      _db.execSQL("DELETE FROM `certification_records`");
      _db.execSQL("DELETE FROM `briefing_days`");
      _db.execSQL("DELETE FROM `post_dive_interviews`");
      _db.execSQL("DELETE FROM `dive_logs`");
      // Marks the deletes for commit; it is reached only after the last DELETE succeeds.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back depending on whether setTransactionSuccessful ran; when an outer
      // transaction is open, this only ends the nested level.
      super.endTransaction();
      // A full WAL checkpoint copies committed pages from the write-ahead log into the main file
      // before compaction. The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. When the caller already held one, the nested begin
      // and end above leave it open, inTransaction stays true and VACUUM is skipped. For example,
      // clearing from inside runInTransaction empties the tables but leaves the file size
      // unchanged. Because this sits in finally, it also runs after a failed DELETE.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation reports needing, one entry
  // for each of the thirteen DAO types. Room uses the map to check that the builder supplied every
  // listed converter.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // A fresh map is built on each call; nothing here caches it.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MigrationMetaDao.class, MigrationMetaDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DiveCenterDao.class, DiveCenterDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DiveProfessionalDao.class, DiveProfessionalDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BuddyDao.class, BuddyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CylinderDao.class, CylinderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EquipmentDao.class, EquipmentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EquipmentCustomTypesDao.class, EquipmentCustomTypesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TripDao.class, TripDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SyncedDiveSiteDao.class, SyncedDiveSiteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CertificationDao.class, CertificationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BriefingDayDao.class, BriefingDayDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PostDiveInterviewDao.class, PostDiveInterviewDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DiveLogDao.class, DiveLogDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are required, so the spec map later passed to getAutoMigrations can be
  // empty.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no auto-migrations. Any upgrade to version 13 must therefore come from Migration
  // objects given to the builder; without them Room takes the destructive path through
  // dropAllTables or fails.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy initialisation. The unlocked read returns the cached DAO on every call
  // after the first; otherwise the lock on this instance and a second null check let two racing
  // threads build only one MigrationMetaDao_Impl. Every DAO getter locks the same monitor, so
  // first calls to different getters wait briefly on each other.
  @Override
  public MigrationMetaDao migrationMetaDao() {
    // Fast path without locking, valid because the field is volatile.
    if (_migrationMetaDao != null) {
      return _migrationMetaDao;
    } else {
      synchronized(this) {
        // Checks again under the lock, because another thread may have built the DAO between the
        // first check and acquiring the lock.
        if(_migrationMetaDao == null) {
          // The DAO is constructed with this database instance, so it is bound to this object
          // rather than shared across databases.
          _migrationMetaDao = new MigrationMetaDao_Impl(this);
        }
        return _migrationMetaDao;
      }
    }
  }

  // Same double-checked pattern guarding _diveCenterDao; the returned instance is shared by all
  // callers for the life of this database object.
  @Override
  public DiveCenterDao diveCenterDao() {
    if (_diveCenterDao != null) {
      return _diveCenterDao;
    } else {
      synchronized(this) {
        if(_diveCenterDao == null) {
          _diveCenterDao = new DiveCenterDao_Impl(this);
        }
        return _diveCenterDao;
      }
    }
  }

  // Same pattern for _diveProfessionalDao. Only the first caller pays for locking and
  // construction.
  @Override
  public DiveProfessionalDao diveProfessionalDao() {
    if (_diveProfessionalDao != null) {
      return _diveProfessionalDao;
    } else {
      synchronized(this) {
        if(_diveProfessionalDao == null) {
          _diveProfessionalDao = new DiveProfessionalDao_Impl(this);
        }
        return _diveProfessionalDao;
      }
    }
  }

  // Same pattern for _buddyDao; a thread that loses the race gets the instance the winner built.
  @Override
  public BuddyDao buddyDao() {
    if (_buddyDao != null) {
      return _buddyDao;
    } else {
      synchronized(this) {
        if(_buddyDao == null) {
          _buddyDao = new BuddyDao_Impl(this);
        }
        return _buddyDao;
      }
    }
  }

  // Same pattern for _cylinderDao, building CylinderDao_Impl at most once.
  @Override
  public CylinderDao cylinderDao() {
    if (_cylinderDao != null) {
      return _cylinderDao;
    } else {
      synchronized(this) {
        if(_cylinderDao == null) {
          _cylinderDao = new CylinderDao_Impl(this);
        }
        return _cylinderDao;
      }
    }
  }

  // Same pattern for _equipmentDao, constructing EquipmentDao_Impl with this database.
  @Override
  public EquipmentDao equipmentDao() {
    if (_equipmentDao != null) {
      return _equipmentDao;
    } else {
      synchronized(this) {
        if(_equipmentDao == null) {
          _equipmentDao = new EquipmentDao_Impl(this);
        }
        return _equipmentDao;
      }
    }
  }

  // Same pattern for _equipmentCustomTypesDao.
  @Override
  public EquipmentCustomTypesDao equipmentCustomTypesDao() {
    if (_equipmentCustomTypesDao != null) {
      return _equipmentCustomTypesDao;
    } else {
      synchronized(this) {
        if(_equipmentCustomTypesDao == null) {
          _equipmentCustomTypesDao = new EquipmentCustomTypesDao_Impl(this);
        }
        return _equipmentCustomTypesDao;
      }
    }
  }

  // Same pattern for _tripDao; the instance lock is held only while the field is still null.
  @Override
  public TripDao tripDao() {
    if (_tripDao != null) {
      return _tripDao;
    } else {
      synchronized(this) {
        if(_tripDao == null) {
          _tripDao = new TripDao_Impl(this);
        }
        return _tripDao;
      }
    }
  }

  // Same pattern for _syncedDiveSiteDao.
  @Override
  public SyncedDiveSiteDao syncedDiveSiteDao() {
    if (_syncedDiveSiteDao != null) {
      return _syncedDiveSiteDao;
    } else {
      synchronized(this) {
        if(_syncedDiveSiteDao == null) {
          _syncedDiveSiteDao = new SyncedDiveSiteDao_Impl(this);
        }
        return _syncedDiveSiteDao;
      }
    }
  }

  // Same pattern for _certificationDao, creating CertificationDao_Impl on first use.
  @Override
  public CertificationDao certificationDao() {
    if (_certificationDao != null) {
      return _certificationDao;
    } else {
      synchronized(this) {
        if(_certificationDao == null) {
          _certificationDao = new CertificationDao_Impl(this);
        }
        return _certificationDao;
      }
    }
  }

  // Same pattern for _briefingDayDao.
  @Override
  public BriefingDayDao briefingDayDao() {
    if (_briefingDayDao != null) {
      return _briefingDayDao;
    } else {
      synchronized(this) {
        if(_briefingDayDao == null) {
          _briefingDayDao = new BriefingDayDao_Impl(this);
        }
        return _briefingDayDao;
      }
    }
  }

  // Same pattern for _postDiveInterviewDao.
  @Override
  public PostDiveInterviewDao postDiveInterviewDao() {
    if (_postDiveInterviewDao != null) {
      return _postDiveInterviewDao;
    } else {
      synchronized(this) {
        if(_postDiveInterviewDao == null) {
          _postDiveInterviewDao = new PostDiveInterviewDao_Impl(this);
        }
        return _postDiveInterviewDao;
      }
    }
  }

  // Same pattern for _diveLogDao, the last of the thirteen accessors; it too returns one shared
  // DiveLogDao_Impl.
  @Override
  public DiveLogDao diveLogDao() {
    if (_diveLogDao != null) {
      return _diveLogDao;
    } else {
      synchronized(this) {
        if(_diveLogDao == null) {
          _diveLogDao = new DiveLogDao_Impl(this);
        }
        return _diveLogDao;
      }
    }
  }
}
