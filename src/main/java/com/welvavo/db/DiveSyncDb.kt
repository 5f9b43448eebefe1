/*
 * Defines the app's Room database with thirteen entity tables, one DAO accessor per table, and
 * helpers that record which entity types have been migrated. A lazily built process-wide singleton
 * opens the file through SQLCipher with a passphrase from DbPassphrase. It then applies the
 * chained schema migrations.
 */
package com.welvavo.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import java.time.Instant

import net.sqlcipher.database.SupportFactory

/**
 * Raising version needs a matching migration in the builder, since only downgrades fall back to
 * wiping data.
 */
@Database(
    entities = [
        DiveLogEntity::class,
        DiveCenterEntity::class,
        BuddyEntity::class,
        CertificationEntity::class,
        CylinderEntity::class,
        EquipmentEntity::class,
        EquipmentCustomTypesEntity::class,
        PostDiveInterviewEntity::class,
        BriefingDayEntity::class,
        SyncedDiveSiteEntity::class,
        DiveProfessionalEntity::class,
        TripEntity::class,
        MigrationMetaEntity::class,
    ],
    version = 13,
    exportSchema = false,
)
abstract class DiveSyncDb : RoomDatabase() {
    abstract fun diveLogDao(): DiveLogDao
    abstract fun diveCenterDao(): DiveCenterDao
    abstract fun buddyDao(): BuddyDao
    abstract fun certificationDao(): CertificationDao
    abstract fun cylinderDao(): CylinderDao
    abstract fun equipmentDao(): EquipmentDao
    abstract fun equipmentCustomTypesDao(): EquipmentCustomTypesDao
    abstract fun postDiveInterviewDao(): PostDiveInterviewDao
    abstract fun briefingDayDao(): BriefingDayDao
    abstract fun syncedDiveSiteDao(): SyncedDiveSiteDao
    abstract fun diveProfessionalDao(): DiveProfessionalDao
    abstract fun tripDao(): TripDao
    abstract fun migrationMetaDao(): MigrationMetaDao

    /**
     * Records entityName as migrated, stamped with the current instant as ISO-8601 UTC text.
     */
    fun markMigrated(entityName: String) {
        migrationMetaDao().markMigrated(
            MigrationMetaEntity(entityName, Instant.now().toString())
        )
    }

    /**
     * Both helpers query synchronously on the calling thread, which Room rejects on the main
     * thread by default.
     */
    fun isMigrated(entityName: String): Boolean = migrationMetaDao().isMigrated(entityName)

    companion object {
        // @Volatile makes the assigned instance visible to the unlocked first read in get.
        @Volatile private var INSTANCE: DiveSyncDb? = null

        // The second null check inside the lock keeps two threads that both saw null from building
        // two databases.
        fun get(context: Context): DiveSyncDb = INSTANCE ?: synchronized(this) {
            INSTANCE ?: buildDb(context).also { INSTANCE = it }
        }

        private fun buildDb(context: Context): DiveSyncDb {
            // The singleton holds the application context, never an Activity.
            val passphrase = DbPassphrase.getOrCreate(context.applicationContext)
            // The factory reads the passphrase when Room first opens the database and wipes it itself.
            val factory = SupportFactory(passphrase)
            // Room runs migrations in order from the stored version; for example, a version-10
            // file applies 10→11, 11→12 and 12→13. A newer on-disk version is dropped and
            // recreated.
            return Room.databaseBuilder(
                context.applicationContext,
                DiveSyncDb::class.java,
                "divesync.db",
            )
                .openHelperFactory(factory)
                .addMigrations(
                    MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5,
                    MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9,
                    MIGRATION_9_10, MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13,
                )
                .fallbackToDestructiveMigrationOnDowngrade()
                .build()
        }
    }
}
