package com.welvavo.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.welvavo.DiveBiometricsSnapshot
import com.welvavo.DiveDeletionKind
import com.welvavo.DiveEnvironmentSnapshot
import com.welvavo.DiveEvent
import com.welvavo.DiveHydrationSnapshot
import com.welvavo.DiveLog
import com.welvavo.DivePhotoMeta
import com.welvavo.DivePlannedSnapshot
import com.welvavo.DiveRecoveryComplianceSnapshot
import com.welvavo.DiveSample
import com.welvavo.GasMix
import com.welvavo.SyncState
import com.welvavo.ThermalComfort
import com.welvavo.Workload

/**
 * Room entity that persists a dive log locally.
 *
 * Scalar fields map to their own columns, while variable-length data
 * (samples, gas mixes, events, photo lists, photo metadata, snapshots)
 * is stored as JSON strings.
 *
 * As a data class, equals, hashCode and copy cover every field, so two rows with the same id but a
 * different syncVersion or updatedAt compare unequal. The samples, gas mix, event, equipment id,
 * photo and photo meta strings are non-null, while tagsJson and the snapshot strings may be null.
 * All timestamps are held as String, not parsed types.
 */
@Entity(tableName = "dive_logs")
data class DiveLogEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val externalId: String?,
    val datetime: String,
    val deviceName: String,
    val deviceId: String,
    val maxDepth: Double,
    val divetime: Int,
    val minTemperature: Double?,
    val maxTemperature: Double?,
    val avgDepth: Double?,
    val avgDepthEstimated: Boolean,
    val samplesJson: String,
    val gasMixesJson: String,
    val eventsJson: String,
    val diveMode: String?,
    val diveSite: String?,
    val buddy: String?,
    val diveProfessional: String?,
    val diveCenterName: String?,
    val divemaster: String?,
    val rating: Int?,
    val visibility: Int?,
    val currentRating: Int?,
    val airTemperature: Double?,
    val waterType: String?,
    val suit: String?,
    val equipmentIdsJson: String,
    val totalWeight: Double?,
    val tagsJson: String?,
    val notes: String?,
    val photosJson: String,
    val photoMetasJson: String,
    val latitude: Double?,
    val longitude: Double?,
    val diveNumber: Int?,
    val waveSize: Int?,
    val surge: Int?,
    val chill: Int?,
    val salinity: Double?,
    val surfacePressure: Double?,
    val gfLow: Int?,
    val gfHigh: Int?,
    val tripId: String?,
    // serialized Workload
    val workload: String?,
    // serialized ThermalComfort
    val thermalComfort: String?,

    // Bühlmann ceiling / deco-time values; see [DiveLog.buhlmannMaxCeiling].
    val buhlmannMaxCeiling: Double?,
    val buhlmannDecoMinutes: Int?,

    val dssgRaw: Double?,
    val dssgAdjusted: Double?,
    val dssgStatus: String?,
    val adjustedGfContext: String?,
    val adjustedGfIncomplete: Boolean,
    val gfHighSurface: Double?,
    // Gas-use rate; see DiveLog.sacLMin.
    val sacLMin: Double?,
    // See [DiveLog.diveCenterStamp].
    val diveCenterStamp: String?,
    // See [DiveLog.stampPhotoId].
    val stampPhotoId: String?,
    // Briefing link (see [DiveLog.linkedBriefingDayId]/[DiveLog.linkedBriefingDiveId]).
    val linkedBriefingDayId: String?,
    val linkedBriefingDiveId: String?,
    // JSON-serialized [DiveBiometricsSnapshot]; null when the dive has none.
    val biometricsSnapshotJson: String?,
    // JSON-serialized [DiveEnvironmentSnapshot]; null when the dive has none.
    val environmentSnapshotJson: String?,
    // JSON-serialized [DivePlannedSnapshot]; null when the dive has none.
    val plannedSnapshotJson: String?,
    // JSON-serialized [DiveHydrationSnapshot]; null when the dive has none.
    val hydrationSnapshotJson: String?,
    // JSON-serialized [DiveRecoveryComplianceSnapshot]; null when the dive has none.
    val recoveryComplianceSnapshotJson: String?,
    val createdAt: String,
    val updatedAt: String,
    // deletion tracking (see DiveLog doc)
    val deletedAt: String?,
    // serialized DiveDeletionKind
    val deletionKind: String?,
    // per-row sync state (see DiveLog.syncState)
    val syncState: String, // serialized SyncState
    // see DiveLog.syncVersion
    val syncVersion: Long,
    // conflict-detection fields (see DiveLog docs)
    val rejectionCount: Int,
    val lastRejectedAt: String?,
    val lastServerVersionSeen: Long?,
    // Local marker for a row awaiting purge.
    val isPendingPurge: Boolean = false
)

/** Gson type tokens for deserializing the inner JSON blobs. */
private val sampleListType = object : com.google.gson.reflect.TypeToken<List<DiveSample>>() {}.type
/**
 * Gson needs the full generic type to build List<GasMix>. The anonymous TypeToken subclass keeps
 * the type argument that erasure would otherwise drop. Without it, the elements would come back as
 * untyped maps.
 */
private val gasMixListType = object : com.google.gson.reflect.TypeToken<List<GasMix>>() {}.type
private val eventListType = object : com.google.gson.reflect.TypeToken<List<DiveEvent>>() {}.type
private val photoMetaListType = object : com.google.gson.reflect.TypeToken<List<DivePhotoMeta>>() {}.type
/**
 * Shared by equipmentIds, tags and photos. All three are stored as plain string lists.
 */
private val stringListType = object : com.google.gson.reflect.TypeToken<List<String>>() {}.type

// Converters ------------------------------------------------------------

fun DiveLog.toEntity(userId: String, isPendingPurge: Boolean = false): DiveLogEntity = DiveLogEntity(
    id = id,
    userId = userId,
    externalId = externalId,
    datetime = datetime,
    deviceName = deviceName,
    deviceId = deviceId,
    maxDepth = maxDepth,
    divetime = divetime,
    minTemperature = minTemperature,
    maxTemperature = maxTemperature,
    avgDepth = avgDepth,
    avgDepthEstimated = avgDepthEstimated,
    samplesJson = entityGson.toJson(samples),
    gasMixesJson = entityGson.toJson(gasMixes),
    eventsJson = entityGson.toJson(events),
    diveMode = diveMode,
    diveSite = diveSite,
    buddy = buddy,
    diveProfessional = diveProfessional,
    diveCenterName = diveCenterName,
    divemaster = divemaster,
    rating = rating,
    visibility = visibility,
    currentRating = currentRating,
    airTemperature = airTemperature,
    waterType = waterType,
    suit = suit,
    equipmentIdsJson = entityGson.toJson(equipmentIds),
    totalWeight = totalWeight,
    tagsJson = tags?.let { entityGson.toJson(it) },
    notes = notes,
    photosJson = entityGson.toJson(photos),
    photoMetasJson = entityGson.toJson(photoMetas),
    latitude = latitude,
    longitude = longitude,
    diveNumber = diveNumber,
    waveSize = waveSize,
    surge = surge,
    chill = chill,
    salinity = salinity,
    surfacePressure = surfacePressure,
    gfLow = gfLow,
    gfHigh = gfHigh,
    tripId = tripId,
    workload = workload?.name,
    thermalComfort = thermalComfort?.name,
    buhlmannMaxCeiling = buhlmannMaxCeiling,
    buhlmannDecoMinutes = buhlmannDecoMinutes,
    dssgRaw = dssgRaw,
    dssgAdjusted = dssgAdjusted,
    dssgStatus = dssgStatus,
    adjustedGfContext = adjustedGfContext,
    adjustedGfIncomplete = adjustedGfIncomplete,
    gfHighSurface = gfHighSurface,
    sacLMin = sacLMin,
    diveCenterStamp = diveCenterStamp,
    stampPhotoId = stampPhotoId,
    linkedBriefingDayId = linkedBriefingDayId,
    linkedBriefingDiveId = linkedBriefingDiveId,
    biometricsSnapshotJson = biometricsSnapshot?.let { entityGson.toJson(it) },
    environmentSnapshotJson = environmentSnapshot?.let { entityGson.toJson(it) },
    plannedSnapshotJson = plannedSnapshot?.let { entityGson.toJson(it) },
    hydrationSnapshotJson = hydrationSnapshot?.let { entityGson.toJson(it) },
    recoveryComplianceSnapshotJson = recoveryComplianceSnapshot?.let { entityGson.toJson(it) },
    createdAt = createdAt,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    deletionKind = deletionKind?.name,
    syncState = syncState.name,
    syncVersion = syncVersion,
    rejectionCount = rejectionCount,
    lastRejectedAt = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen,
    isPendingPurge = isPendingPurge
)

/**
 * Maps a stored row back to a DiveLog. userId and isPendingPurge are not passed into the DiveLog
 * built here, so toEntity must be given them again when writing the row back. Each JSON blob and
 * enum name is parsed on its own, so one bad column degrades to a default and the rest of the row
 * still loads.
 */
fun DiveLogEntity.toDomain(): DiveLog = DiveLog(
    id = id,
    externalId = externalId,
    datetime = datetime,
    deviceName = deviceName,
    maxDepth = maxDepth,
    divetime = divetime,
    minTemperature = minTemperature,
    maxTemperature = maxTemperature,
    avgDepth = avgDepth,
    gasMixes = runCatching {
        // runCatching turns malformed JSON into an empty list. The elvis covers Gson returning
        // null for an empty string or a literal "null". Without both, one corrupt blob would throw
        // out of the whole read.
        entityGson.fromJson<List<GasMix>>(gasMixesJson, gasMixListType) ?: emptyList()
    }.getOrDefault(emptyList()),
    samples = runCatching {
        // Same fallback as gasMixes: unreadable samples load as an empty profile rather than
        // failing the row.
        entityGson.fromJson<List<DiveSample>>(samplesJson, sampleListType) ?: emptyList()
    }.getOrDefault(emptyList()),
    events = runCatching {
        // Same fallback: unreadable events load as no events.
        entityGson.fromJson<List<DiveEvent>>(eventsJson, eventListType) ?: emptyList()
    }.getOrDefault(emptyList()),
    diveMode = diveMode,
    diveSite = diveSite,
    buddy = buddy,
    diveProfessional = diveProfessional,
    diveCenterName = diveCenterName,
    divemaster = divemaster,
    rating = rating,
    visibility = visibility,
    currentRating = currentRating,
    airTemperature = airTemperature,
    waterType = waterType,
    suit = suit,
    equipmentIds = runCatching {
        // Same fallback: unreadable equipment ids load as an empty list.
        entityGson.fromJson<List<String>>(equipmentIdsJson, stringListType) ?: emptyList()
    }.getOrDefault(emptyList()),
    totalWeight = totalWeight,
    tags = tagsJson?.let { runCatching { entityGson.fromJson<List<String>>(it, stringListType) }.getOrNull() },
    notes = notes,
    photos = runCatching {
        // Same fallback: unreadable photo references load as an empty list.
        entityGson.fromJson<List<String>>(photosJson, stringListType) ?: emptyList()
    }.getOrDefault(emptyList()),
    photoMetas = runCatching {
        // Same fallback: unreadable photo metadata loads as an empty list.
        entityGson.fromJson<List<DivePhotoMeta>>(photoMetasJson, photoMetaListType) ?: emptyList()
    }.getOrDefault(emptyList()),
    latitude = latitude,
    longitude = longitude,
    diveNumber = diveNumber,
    waveSize = waveSize,
    surge = surge,
    chill = chill,
    salinity = salinity,
    surfacePressure = surfacePressure,
    deviceId = deviceId,
    gfLow = gfLow,
    gfHigh = gfHigh,
    tripId = tripId,
    workload = workload?.let {
        // valueOf throws IllegalArgumentException for a name with no matching constant. Catching
        // it maps an unknown stored name to null, the same as an absent value.
        runCatching { Workload.valueOf(it) }.getOrNull()
    },
    thermalComfort = thermalComfort?.let {
        // Same as workload: an unrecognised stored name becomes null instead of throwing.
        runCatching { ThermalComfort.valueOf(it) }.getOrNull()
    },
    buhlmannMaxCeiling = buhlmannMaxCeiling,
    buhlmannDecoMinutes = buhlmannDecoMinutes,
    dssgRaw = dssgRaw,
    dssgAdjusted = dssgAdjusted,
    dssgStatus = dssgStatus,
    adjustedGfContext = adjustedGfContext,
    adjustedGfIncomplete = adjustedGfIncomplete,
    gfHighSurface = gfHighSurface,
    sacLMin = sacLMin,
    diveCenterStamp = diveCenterStamp,
    stampPhotoId = stampPhotoId,
    avgDepthEstimated = avgDepthEstimated,
    linkedBriefingDayId = linkedBriefingDayId,
    linkedBriefingDiveId = linkedBriefingDiveId,
    biometricsSnapshot = biometricsSnapshotJson?.let {
        // A blob that fails to parse yields no snapshot instead of failing
        // the whole read -- same defensive parse as the other JSON blob
        // fields above.
        runCatching { entityGson.fromJson(it, DiveBiometricsSnapshot::class.java) }.getOrNull()
    },
    environmentSnapshot = environmentSnapshotJson?.let {
        // Same defensive parse as biometricsSnapshot above.
        runCatching { entityGson.fromJson(it, DiveEnvironmentSnapshot::class.java) }.getOrNull()
    },
    plannedSnapshot = plannedSnapshotJson?.let {
        // Same defensive parse as the other snapshot blobs above.
        runCatching { entityGson.fromJson(it, DivePlannedSnapshot::class.java) }.getOrNull()
    },
    hydrationSnapshot = hydrationSnapshotJson?.let {
        // Same defensive parse as the other snapshot blobs: an unreadable blob becomes a null
        // snapshot.
        runCatching { entityGson.fromJson(it, DiveHydrationSnapshot::class.java) }.getOrNull()
    },
    recoveryComplianceSnapshot = recoveryComplianceSnapshotJson?.let {
        // Same defensive parse: an unreadable blob becomes a null snapshot, just as if none had
        // been stored.
        runCatching { entityGson.fromJson(it, DiveRecoveryComplianceSnapshot::class.java) }.getOrNull()
    },
    createdAt = createdAt,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    deletionKind = deletionKind?.let {
        // An unrecognised deletion kind becomes null while deletedAt is still kept. syncState just
        // below is non-null and instead falls back to SyncState.CLEAN when its stored name no
        // longer matches a constant.
        runCatching { DiveDeletionKind.valueOf(it) }.getOrNull()
    },
    syncState = runCatching { SyncState.valueOf(syncState) }.getOrDefault(SyncState.CLEAN),
    syncVersion = syncVersion,
    rejectionCount = rejectionCount,
    lastRejectedAt = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen
)
