/*
 * Records and checks, by entity name, whether a migration has already run, using the
 * migration_meta table.
 */
package com.welvavo.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MigrationMetaDao {
    @Query("SELECT EXISTS(SELECT 1 FROM migration_meta WHERE entityName = :name)")
    fun isMigrated(name: String): Boolean

    /**
     * REPLACE means marking the same name twice overwrites its row, updating migratedAt rather
     * than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun markMigrated(meta: MigrationMetaEntity)
}
