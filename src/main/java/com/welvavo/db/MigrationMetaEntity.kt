/*
 * Stores one migration_meta row per entity name, since entityName is the primary key.
 */
package com.welvavo.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "migration_meta")
data class MigrationMetaEntity(
    @PrimaryKey val entityName: String,
    val migratedAt: String
)
