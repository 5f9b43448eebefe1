/*
 * Upgrades the app's Room database one schema version at a time, from version 1 to version 13,
 * with one Migration object for each step. Steps 1→2 through 11→12 each create new tables with
 * their indexes, and step 12→13 adds a nullable column to an existing table instead. Once the
 * objects are registered with the database builder, Room chains them by their start and end
 * numbers. A database at version 5 therefore runs the 5→6 step and then every later one in order,
 * each on the same SupportSQLiteDatabase. After the chain finishes, Room compares the resulting
 * tables and indexes with its entity definitions, so every column name, SQL type, nullability
 * flag, primary key and index here must match what the entities declare.
 */
package com.welvavo.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Moving from version 1 to 2 creates dive_centers. Because of IF NOT EXISTS, a table that already
 * has this name is left untouched even if its columns differ; in that case Room's schema check
 * after migration reports the mismatch, not this statement.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {
    // Only execSQL calls happen here, with no reads, so the step does not depend on any existing
    // rows.
    override fun migrate(db: SupportSQLiteDatabase) {
        // trimMargin removes each line's indentation up to and including the | marker, so the SQL
        // keeps its column layout without the Kotlin indentation. The first line has no marker and
        // is kept as written. latitude and longitude are nullable REAL here, so a center can be
        // stored without coordinates.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS `dive_centers` (
                |    `id`                    TEXT NOT NULL,
                |    `userId`                TEXT NOT NULL,
                |    `name`                  TEXT NOT NULL,
                |    `storeId`               TEXT,
                |    `locationText`          TEXT,
                |    `latitude`              REAL,
                |    `longitude`             REAL,
                |    `stampImage`            TEXT,
                |    `contactEmail`          TEXT,
                |    `contactPhone`          TEXT,
                |    `createdAt`             TEXT NOT NULL,
                |    `updatedAt`             TEXT NOT NULL,
                |    `deletedAt`             TEXT,
                |    `syncState`             TEXT NOT NULL,
                |    `syncVersion`           INTEGER NOT NULL,
                |    `rejectionCount`        INTEGER NOT NULL,
                |    `lastRejectedAt`        TEXT,
                |    `lastServerVersionSeen` INTEGER,
                |    PRIMARY KEY(`id`)
                |)""".trimMargin()
        )
        // The name follows Room's default index_<table>_<column> pattern, which is the name Room
        // looks for during its check.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dive_centers_userId` ON `dive_centers` (`userId`)")
    }
}

/**
 * Moving from version 2 to 3 creates dive_professionals, with the same trailing block of
 * deletedAt, syncState, syncVersion, rejectionCount, lastRejectedAt and lastServerVersionSeen as
 * dive_centers.
 */
val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // workplaceDiveCenterIds holds its ids in a single TEXT value and is NOT NULL, so a
        // professional with no workplaces still needs a non-null string. No FOREIGN KEY clause
        // links these ids to dive_centers, so SQLite does not check that they exist.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS `dive_professionals` (
                |    `id`                      TEXT NOT NULL,
                |    `userId`                  TEXT NOT NULL,
                |    `name`                    TEXT NOT NULL,
                |    `memberId`                TEXT,
                |    `proLevel`                TEXT,
                |    `contactEmail`            TEXT,
                |    `contactPhone`            TEXT,
                |    `signatureImage`          TEXT,
                |    `workplaceDiveCenterIds`  TEXT NOT NULL,
                |    `createdAt`               TEXT NOT NULL,
                |    `updatedAt`               TEXT NOT NULL,
                |    `deletedAt`               TEXT,
                |    `syncState`               TEXT NOT NULL,
                |    `syncVersion`             INTEGER NOT NULL,
                |    `rejectionCount`          INTEGER NOT NULL,
                |    `lastRejectedAt`          TEXT,
                |    `lastServerVersionSeen`   INTEGER,
                |    PRIMARY KEY(`id`)
                |)""".trimMargin()
        )
        // One index on userId, which matches the single-column index the other tables get.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dive_professionals_userId` ON `dive_professionals` (`userId`)")
    }
}

/**
 * Moving from version 3 to 4 creates buddies. Only name is required among its descriptive fields;
 * address, email and phone may be NULL.
 */
val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The sync block (deletedAt through lastServerVersionSeen) keeps the same types and
        // nullability as in the earlier tables: syncState, syncVersion and rejectionCount are
        // required, and the rest may be NULL.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS `buddies` (
                |    `id`                    TEXT NOT NULL,
                |    `userId`                TEXT NOT NULL,
                |    `name`                  TEXT NOT NULL,
                |    `address`               TEXT,
                |    `email`                 TEXT,
                |    `phone`                 TEXT,
                |    `createdAt`             TEXT NOT NULL,
                |    `updatedAt`             TEXT NOT NULL,
                |    `deletedAt`             TEXT,
                |    `syncState`             TEXT NOT NULL,
                |    `syncVersion`           INTEGER NOT NULL,
                |    `rejectionCount`        INTEGER NOT NULL,
                |    `lastRejectedAt`        TEXT,
                |    `lastServerVersionSeen` INTEGER,
                |    PRIMARY KEY(`id`)
                |)""".trimMargin()
        )
        // Same userId index pattern as the tables before it.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_buddies_userId` ON `buddies` (`userId`)")
    }
}

/**
 * Moving from version 4 to 5 creates cylinders.
 */
val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // SQLite has no boolean type, and Room stores Boolean fields as INTEGER 0 or 1. That is
        // why isDefault and isStock are INTEGER NOT NULL. volumeL is required, while
        // workingPressure may be NULL.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS `cylinders` (
                |    `id`                    TEXT NOT NULL,
                |    `userId`                TEXT NOT NULL,
                |    `name`                  TEXT NOT NULL,
                |    `volumeL`               REAL NOT NULL,
                |    `cylinderType`          TEXT NOT NULL,
                |    `workingPressure`       REAL,
                |    `description`           TEXT,
                |    `isDefault`             INTEGER NOT NULL,
                |    `isStock`               INTEGER NOT NULL,
                |    `createdAt`             TEXT NOT NULL,
                |    `updatedAt`             TEXT NOT NULL,
                |    `deletedAt`             TEXT,
                |    `syncState`             TEXT NOT NULL,
                |    `syncVersion`           INTEGER NOT NULL,
                |    `rejectionCount`        INTEGER NOT NULL,
                |    `lastRejectedAt`        TEXT,
                |    `lastServerVersionSeen` INTEGER,
                |    PRIMARY KEY(`id`)
                |)""".trimMargin()
        )
        // Index on userId, named as Room expects.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cylinders_userId` ON `cylinders` (`userId`)")
    }
}

/**
 * Moving from version 5 to 6 creates two tables in one step, equipment and equipment_custom_types.
 * Both statements run within this single migrate call.
 */
val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The purchase and service dates are INTEGER columns, while createdAt, updatedAt and
        // deletedAt are TEXT like in every other table. Code that compares the two kinds of date
        // has to convert between these storage forms. actualDives and divesAtLastService are
        // required counters, and the service limits may be NULL.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS `equipment` (
                |    `id`                    TEXT NOT NULL,
                |    `userId`                TEXT NOT NULL,
                |    `type`                  TEXT NOT NULL,
                |    `customTypeName`        TEXT,
                |    `brand`                 TEXT NOT NULL,
                |    `model`                 TEXT NOT NULL,
                |    `serialNumber`          TEXT,
                |    `actualDives`           INTEGER NOT NULL,
                |    `divesAtLastService`    INTEGER NOT NULL,
                |    `dateOfBuying`          INTEGER,
                |    `dateOfLastService`     INTEGER,
                |    `nextServiceDate`       INTEGER,
                |    `serviceIntervalMonths` INTEGER,
                |    `maxDivesBeforeService` INTEGER,
                |    `isDefault`             INTEGER NOT NULL,
                |    `isStock`               INTEGER NOT NULL,
                |    `size`                  TEXT,
                |    `comment`               TEXT,
                |    `lastServiceCenter`     TEXT,
                |    `suitType`              TEXT,
                |    `suitThickness`         INTEGER,
                |    `createdAt`             TEXT NOT NULL,
                |    `updatedAt`             TEXT NOT NULL,
                |    `deletedAt`             TEXT,
                |    `syncState`             TEXT NOT NULL,
                |    `syncVersion`           INTEGER NOT NULL,
                |    `rejectionCount`        INTEGER NOT NULL,
                |    `lastRejectedAt`        TEXT,
                |    `lastServerVersionSeen` INTEGER,
                |    PRIMARY KEY(`id`)
                |)""".trimMargin()
        )
        // The userId index belongs to equipment only; equipment_custom_types below gets no extra
        // index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_equipment_userId` ON `equipment` (`userId`)")

        // userId is the primary key, so this table holds at most one row per user, with all of
        // that user's types in the one typesJson value. A TEXT primary key already gets an
        // automatic unique index in SQLite. Unlike the other tables, it has no sync or timestamp
        // columns.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS `equipment_custom_types` (
                |    `userId`    TEXT NOT NULL,
                |    `typesJson` TEXT NOT NULL,
                |    PRIMARY KEY(`userId`)
                |)""".trimMargin()
        )
    }
}

/**
 * Moving from version 6 to 7 creates trips.
 */
val MIGRATION_6_7 = object : Migration(6, 7) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // buddyIds is NOT NULL while additionalBuddies may be NULL, so a trip row always needs a
        // buddyIds value even with no buddies. The body and health fields (weightKg to dcsHistory)
        // are all optional.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS `trips` (
                |    `id`                    TEXT NOT NULL,
                |    `userId`                TEXT NOT NULL,
                |    `name`                  TEXT NOT NULL,
                |    `location`              TEXT,
                |    `startDate`             TEXT,
                |    `endDate`               TEXT,
                |    `buddyIds`              TEXT NOT NULL,
                |    `additionalBuddies`     TEXT,
                |    `weightKg`              REAL,
                |    `heightCm`              REAL,
                |    `fitnessLevel`          TEXT,
                |    `biologicalSex`         TEXT,
                |    `smokingStatus`         TEXT,
                |    `pfoStatus`             TEXT,
                |    `dcsHistory`            TEXT,
                |    `createdAt`             TEXT NOT NULL,
                |    `updatedAt`             TEXT NOT NULL,
                |    `deletedAt`             TEXT,
                |    `syncState`             TEXT NOT NULL,
                |    `syncVersion`           INTEGER NOT NULL,
                |    `rejectionCount`        INTEGER NOT NULL,
                |    `lastRejectedAt`        TEXT,
                |    `lastServerVersionSeen` INTEGER,
                |    PRIMARY KEY(`id`)
                |)""".trimMargin()
        )
        // Index on userId for per-user trip lookups.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_trips_userId` ON `trips` (`userId`)")
    }
}

/**
 * Moving from version 7 to 8 creates synced_dive_sites.
 */
val MIGRATION_7_8 = object : Migration(7, 8) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Unlike dive_centers, latitude, longitude and locationLabel are NOT NULL here, so every
        // site must have coordinates and a label. isShared and pendingShare are required 0/1
        // integers, and sharedAt may be NULL. These three come after the sync block, and Room
        // checks columns by name rather than by position.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS `synced_dive_sites` (
                |    `id`                    TEXT NOT NULL,
                |    `userId`                TEXT NOT NULL,
                |    `kind`                  TEXT NOT NULL,
                |    `name`                  TEXT NOT NULL,
                |    `locationLabel`         TEXT NOT NULL,
                |    `latitude`              REAL NOT NULL,
                |    `longitude`             REAL NOT NULL,
                |    `createdAt`             TEXT NOT NULL,
                |    `updatedAt`             TEXT NOT NULL,
                |    `deletedAt`             TEXT,
                |    `syncState`             TEXT NOT NULL,
                |    `syncVersion`           INTEGER NOT NULL,
                |    `rejectionCount`        INTEGER NOT NULL,
                |    `lastRejectedAt`        TEXT,
                |    `lastServerVersionSeen` INTEGER,
                |    `isShared`              INTEGER NOT NULL,
                |    `sharedAt`              TEXT,
                |    `pendingShare`          INTEGER NOT NULL,
                |    PRIMARY KEY(`id`)
                |)""".trimMargin()
        )
        // Index on userId, named to match Room's default.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_synced_dive_sites_userId` ON `synced_dive_sites` (`userId`)")
    }
}

/**
 * Moving from version 8 to 9 creates certification_records, the widest table so far.
 */
val MIGRATION_8_9 = object : Migration(8, 9) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Only id, userId, the timestamps, syncState, syncVersion, documentType, title, ocrStatus,
        // extractedFields, hasManualOverrides, files and rejectionCount are NOT NULL. Every
        // issuer, insurance, date and OCR detail may be NULL, so a record can be saved before any
        // of them are filled in. All dates here are TEXT.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS `certification_records` (
                |    `id`                     TEXT NOT NULL,
                |    `userId`                 TEXT NOT NULL,
                |    `externalId`             TEXT,
                |    `createdAt`              TEXT NOT NULL,
                |    `updatedAt`              TEXT NOT NULL,
                |    `deletedAt`              TEXT,
                |    `syncState`              TEXT NOT NULL,
                |    `syncVersion`            INTEGER NOT NULL,
                |    `documentType`           TEXT NOT NULL,
                |    `title`                  TEXT NOT NULL,
                |    `supportingKind`         TEXT,
                |    `issuerAgency`           TEXT,
                |    `issuerAgencyCustom`     TEXT,
                |    `level`                  TEXT,
                |    `levelCustom`            TEXT,
                |    `insuranceProvider`      TEXT,
                |    `insurancePlan`          TEXT,
                |    `holderName`             TEXT,
                |    `documentNumber`         TEXT,
                |    `issueDate`              TEXT,
                |    `effectiveDate`          TEXT,
                |    `expiryDate`             TEXT,
                |    `birthDate`              TEXT,
                |    `instructorName`         TEXT,
                |    `instructorNumber`       TEXT,
                |    `issuingDiveCenter`      TEXT,
                |    `country`                TEXT,
                |    `isoQualification`       TEXT,
                |    `coverageType`           TEXT,
                |    `emergencyContactNumber` TEXT,
                |    `notes`                  TEXT,
                |    `ocrStatus`              TEXT NOT NULL,
                |    `ocrSource`              TEXT,
                |    `ocrCompletedAt`         TEXT,
                |    `ocrLanguage`            TEXT,
                |    `ocrRawText`             TEXT,
                |    `ocrConfidence`          REAL,
                |    `extractedFields`        TEXT NOT NULL,
                |    `hasManualOverrides`     INTEGER NOT NULL,
                |    `userReviewedAt`         TEXT,
                |    `files`                  TEXT NOT NULL,
                |    `rejectionCount`         INTEGER NOT NULL,
                |    `lastRejectedAt`         TEXT,
                |    `lastServerVersionSeen`  INTEGER,
                |    PRIMARY KEY(`id`)
                |)""".trimMargin()
        )
        // Index on userId, following the same naming pattern.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_certification_records_userId` ON `certification_records` (`userId`)")
    }
}

/**
 * Moving from version 9 to 10 creates briefing_days. Unlike the other tables created here, it has
 * no createdAt column; startedAt and updatedAt are its required times.
 */
val MIGRATION_9_10 = object : Migration(9, 10) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Every header weather and position value is nullable REAL. alcoholUnitsLast12h and
        // caffeineServingsLast8h are REAL NOT NULL, so a row always needs numbers for them,
        // possibly zero. dives holds the day's dives in one TEXT value.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS `briefing_days` (
                |    `id`                        TEXT NOT NULL,
                |    `userId`                    TEXT NOT NULL,
                |    `startedAt`                 TEXT NOT NULL,
                |    `status`                    TEXT NOT NULL,
                |    `archivedAt`                TEXT,
                |    `tripId`                    TEXT,
                |    `headerLatitude`            REAL,
                |    `headerLongitude`           REAL,
                |    `headerWaveHeightM`         REAL,
                |    `headerWaveDirectionDeg`    REAL,
                |    `headerCurrentVelocityMs`   REAL,
                |    `headerCurrentDirectionDeg` REAL,
                |    `headerWindSpeedKt`         REAL,
                |    `headerWindGustKt`          REAL,
                |    `headerWindDirectionDeg`    REAL,
                |    `headerWaterTempC`          REAL,
                |    `headerAirTempC`            REAL,
                |    `alcoholUnitsLast12h`       REAL NOT NULL,
                |    `caffeineServingsLast8h`    REAL NOT NULL,
                |    `dives`                     TEXT NOT NULL,
                |    `updatedAt`                 TEXT NOT NULL,
                |    `syncState`                 TEXT NOT NULL,
                |    `syncVersion`               INTEGER NOT NULL,
                |    `deletedAt`                 TEXT,
                |    `rejectionCount`            INTEGER NOT NULL,
                |    `lastRejectedAt`            TEXT,
                |    `lastServerVersionSeen`     INTEGER,
                |    PRIMARY KEY(`id`)
                |)""".trimMargin()
        )
        // The single-column index is created along with the composite one below, because Room
        // expects exactly the set of indexes the entity declares.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_briefing_days_userId` ON `briefing_days` (`userId`)")
        // The composite (userId, status) index lets SQLite find a user's days in a given status
        // without scanning all of that user's rows.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_briefing_days_userId_status` ON `briefing_days` (`userId`, `status`)")
    }
}

/**
 * Moving from version 10 to 11 creates post_dive_interviews, one row per interview tied to a dive
 * through diveId.
 */
val MIGRATION_10_11 = object : Migration(10, 11) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The five body-system columns and extraAnswers are TEXT NOT NULL, so each must hold a
        // value. hydrationLitres, comments and aiAnalysis may be NULL. interviewNumber is the
        // column that PostDiveInterviewDao.getAllForUser sorts by.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS `post_dive_interviews` (
                |    `id`                    TEXT NOT NULL,
                |    `userId`                TEXT NOT NULL,
                |    `diveId`                TEXT NOT NULL,
                |    `interviewNumber`       INTEGER NOT NULL,
                |    `createdAt`             TEXT NOT NULL,
                |    `updatedAt`             TEXT NOT NULL,
                |    `neuroSensory`          TEXT NOT NULL,
                |    `musculoskeletal`       TEXT NOT NULL,
                |    `respiratory`           TEXT NOT NULL,
                |    `headEarsSinus`         TEXT NOT NULL,
                |    `generalWellbeing`      TEXT NOT NULL,
                |    `hydrationLitres`       REAL,
                |    `extraAnswers`          TEXT NOT NULL,
                |    `comments`              TEXT,
                |    `aiAnalysis`            TEXT,
                |    `deletedAt`             TEXT,
                |    `syncState`             TEXT NOT NULL,
                |    `syncVersion`           INTEGER NOT NULL,
                |    `rejectionCount`        INTEGER NOT NULL,
                |    `lastRejectedAt`        TEXT,
                |    `lastServerVersionSeen` INTEGER,
                |    PRIMARY KEY(`id`)
                |)""".trimMargin()
        )
        // The userId index serves queries that filter by user alone, such as getAllForUser and
        // deleteAllForUser in PostDiveInterviewDao.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_post_dive_interviews_userId` ON `post_dive_interviews` (`userId`)")
        // This (userId, diveId) index matches the WHERE clause of
        // PostDiveInterviewDao.softDeleteByDiveId, which filters on both columns.
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_post_dive_interviews_userId_diveId` ON `post_dive_interviews` (`userId`, `diveId`)"
        )
    }
}

/**
 * Moving from version 11 to 12 creates dive_logs with three indexes.
 */
val MIGRATION_11_12 = object : Migration(11, 12) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Required columns include the device fields, maxDepth, divetime and avgDepthEstimated, as
        // well as the JSON text columns for samples, gas mixes, events, equipment ids, photos and
        // photo metadata. Those must hold a value even when the list they carry is empty. tagsJson
        // and the snapshot JSON columns may be NULL. avgDepthEstimated, adjustedGfIncomplete and
        // isPendingPurge are 0/1 integers.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS `dive_logs` (
                |    `id`                             TEXT NOT NULL,
                |    `userId`                         TEXT NOT NULL,
                |    `externalId`                     TEXT,
                |    `datetime`                       TEXT NOT NULL,
                |    `deviceName`                     TEXT NOT NULL,
                |    `deviceId`                       TEXT NOT NULL,
                |    `maxDepth`                       REAL NOT NULL,
                |    `divetime`                       INTEGER NOT NULL,
                |    `minTemperature`                 REAL,
                |    `maxTemperature`                 REAL,
                |    `avgDepth`                       REAL,
                |    `avgDepthEstimated`              INTEGER NOT NULL,
                |    `samplesJson`                    TEXT NOT NULL,
                |    `gasMixesJson`                   TEXT NOT NULL,
                |    `eventsJson`                     TEXT NOT NULL,
                |    `diveMode`                       TEXT,
                |    `diveSite`                       TEXT,
                |    `buddy`                          TEXT,
                |    `diveProfessional`               TEXT,
                |    `diveCenterName`                 TEXT,
                |    `divemaster`                     TEXT,
                |    `rating`                         INTEGER,
                |    `visibility`                     INTEGER,
                |    `currentRating`                  INTEGER,
                |    `airTemperature`                 REAL,
                |    `waterType`                      TEXT,
                |    `suit`                           TEXT,
                |    `equipmentIdsJson`               TEXT NOT NULL,
                |    `totalWeight`                    REAL,
                |    `tagsJson`                       TEXT,
                |    `notes`                          TEXT,
                |    `photosJson`                     TEXT NOT NULL,
                |    `photoMetasJson`                 TEXT NOT NULL,
                |    `latitude`                       REAL,
                |    `longitude`                      REAL,
                |    `diveNumber`                     INTEGER,
                |    `waveSize`                       INTEGER,
                |    `surge`                          INTEGER,
                |    `chill`                          INTEGER,
                |    `salinity`                       REAL,
                |    `surfacePressure`                REAL,
                |    `gfLow`                          INTEGER,
                |    `gfHigh`                         INTEGER,
                |    `tripId`                         TEXT,
                |    `workload`                       TEXT,
                |    `thermalComfort`                 TEXT,
                |    `buhlmannMaxCeiling`             REAL,
                |    `buhlmannDecoMinutes`            INTEGER,
                |    `dssgRaw`                        REAL,
                |    `dssgAdjusted`                   REAL,
                |    `dssgStatus`                     TEXT,
                |    `adjustedGfContext`              TEXT,
                |    `adjustedGfIncomplete`           INTEGER NOT NULL,
                |    `gfHighSurface`                  REAL,
                |    `diveCenterStamp`                TEXT,
                |    `stampPhotoId`                   TEXT,
                |    `linkedBriefingDayId`            TEXT,
                |    `linkedBriefingDiveId`           TEXT,
                |    `biometricsSnapshotJson`         TEXT,
                |    `environmentSnapshotJson`        TEXT,
                |    `plannedSnapshotJson`            TEXT,
                |    `hydrationSnapshotJson`          TEXT,
                |    `recoveryComplianceSnapshotJson` TEXT,
                |    `createdAt`                      TEXT NOT NULL,
                |    `updatedAt`                      TEXT NOT NULL,
                |    `deletedAt`                      TEXT,
                |    `deletionKind`                   TEXT,
                |    `syncState`                      TEXT NOT NULL,
                |    `syncVersion`                    INTEGER NOT NULL,
                |    `rejectionCount`                 INTEGER NOT NULL,
                |    `lastRejectedAt`                 TEXT,
                |    `lastServerVersionSeen`          INTEGER,
                |    `isPendingPurge`                 INTEGER NOT NULL,
                |    PRIMARY KEY(`id`)
                |)""".trimMargin()
        )
        // Each index name must equal the one the entity declares, or Room's index check fails.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dive_logs_userId` ON `dive_logs` (`userId`)")
        // The (userId, deviceId) index covers lookups of a user's logs from one device.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dive_logs_userId_deviceId` ON `dive_logs` (`userId`, `deviceId`)")
        // SQLite stores NULL values in indexes, so filtering a user's logs on deletedAt IS NULL or
        // on a given deletedAt can use this index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dive_logs_userId_deletedAt` ON `dive_logs` (`userId`, `deletedAt`)")
    }
}

/**
 * Moving from version 12 to 13 changes an existing table instead of creating one, so rows already
 * in dive_logs are kept.
 */
val MIGRATION_12_13 = object : Migration(12, 13) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The new column is nullable with no default, so every existing row gets NULL for sacLMin.
        // SQLite does not allow ADD COLUMN with NOT NULL unless a non-null default is given. This
        // statement has no IF NOT EXISTS form, so it raises an error if sacLMin is already
        // present.
        db.execSQL("ALTER TABLE `dive_logs` ADD COLUMN `sacLMin` REAL")
    }
}
