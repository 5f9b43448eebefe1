package com.welvavo.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.reflect.TypeToken
import com.welvavo.Equipment
import com.welvavo.SyncState
import java.lang.reflect.Type

/**
 * Timestamps such as createdAt and updatedAt are kept as strings, while the purchase and service
 * dates are nullable Long values.
 */
@Entity(tableName = "equipment")
data class EquipmentEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val type: String,
    val customTypeName: String?,
    val brand: String,
    val model: String,
    val serialNumber: String?,
    val actualDives: Int,
    val divesAtLastService: Int,
    val dateOfBuying: Long?,
    val dateOfLastService: Long?,
    val nextServiceDate: Long?,
    val serviceIntervalMonths: Int?,
    val maxDivesBeforeService: Int?,
    val isDefault: Boolean,
    val isStock: Boolean,
    val size: String?,
    val comment: String?,
    val lastServiceCenter: String?,
    val suitType: String?,
    val suitThickness: Int?,
    // Sync metadata
    val createdAt: String,
    val updatedAt: String,
    val deletedAt: String?,
    val syncState: String,
    val syncVersion: Long,
    val rejectionCount: Int,
    val lastRejectedAt: String?,
    val lastServerVersionSeen: Long?
)

/**
 * Built once and shared, so Gson deserializes into a List<String> instead of an untyped list.
 */
private val listStringType: Type = object : TypeToken<List<String>>() {}.type

/**
 * The userId column is not copied, because Equipment has no such field.
 */
fun EquipmentEntity.toDomain(): Equipment = Equipment(
    id = id,
    type = type,
    customTypeName = customTypeName,
    brand = brand,
    model = model,
    serialNumber = serialNumber,
    actualDives = actualDives,
    divesAtLastService = divesAtLastService,
    dateOfBuying = dateOfBuying,
    dateOfLastService = dateOfLastService,
    nextServiceDate = nextServiceDate,
    serviceIntervalMonths = serviceIntervalMonths,
    maxDivesBeforeService = maxDivesBeforeService,
    isDefault = isDefault,
    isStock = isStock,
    size = size,
    comment = comment,
    lastServiceCenter = lastServiceCenter,
    suitType = suitType,
    suitThickness = suitThickness,
    createdAt = createdAt,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    syncState = try { SyncState.valueOf(syncState) } catch (e: Exception) { SyncState.CLEAN },
    syncVersion = syncVersion,
    rejectionCount = rejectionCount,
    lastRejectedAt = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen,
)

fun Equipment.toEntity(userId: String): EquipmentEntity = EquipmentEntity(
    id = id,
    userId = userId,
    type = type,
    customTypeName = customTypeName,
    brand = brand,
    model = model,
    serialNumber = serialNumber,
    actualDives = actualDives,
    divesAtLastService = divesAtLastService,
    dateOfBuying = dateOfBuying,
    dateOfLastService = dateOfLastService,
    nextServiceDate = nextServiceDate,
    serviceIntervalMonths = serviceIntervalMonths,
    maxDivesBeforeService = maxDivesBeforeService,
    isDefault = isDefault,
    isStock = isStock,
    size = size,
    comment = comment,
    lastServiceCenter = lastServiceCenter,
    suitType = suitType,
    suitThickness = suitThickness,
    createdAt = createdAt,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    syncState = syncState.name,
    syncVersion = syncVersion,
    rejectionCount = rejectionCount,
    lastRejectedAt = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen,
)

/**
 * Returns an empty list when no row exists, when the JSON is malformed, or when it decodes to null
 * (for example the text "null").
 */
fun EquipmentCustomTypesDao.getCustomTypes(userId: String): List<String> {
    val typesJson = getTypesJson(userId) ?: return emptyList()
    return runCatching { entityGson.fromJson(typesJson, listStringType) as List<String>? ?: emptyList() }
        .getOrElse { emptyList() }
}

/**
 * Serializes the whole list in order, duplicates included, into one row keyed by userId.
 */
fun EquipmentCustomTypesDao.saveCustomTypes(userId: String, types: List<String>) {
    save(EquipmentCustomTypesEntity(userId = userId, typesJson = entityGson.toJson(types)))
}
