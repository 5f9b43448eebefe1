package com.welvavo

/**
 * Dive log entry: profile data, user metadata, captured snapshots and sync lifecycle state.
 */
data class DiveLog(

    // -- Identity ---------------------------------------------

    val id:          String = "",
    val externalId:  String? = null,
    val datetime:    String = "",
    val deviceName:  String = "",
    val maxDepth:    Double = 0.0,
    val divetime:    Int = 0,
    val minTemperature: Double? = null,
    val maxTemperature: Double? = null,
    val avgDepth:    Double? = null,
    val gasMixes:    List<GasMix> = emptyList(),
    val samples:     List<DiveSample> = emptyList(),
    val events:      List<DiveEvent> = emptyList(),

    // -- Metadata ---------------------------------------------
    val diveMode:         String? = null,
    val diveSite:         String? = null,
    val buddy:            String? = null,
    val diveProfessional: String? = null,
    val diveCenterName:   String? = null,
    val divemaster:       String? = null,
    val rating:           Int? = null,
    val visibility:       Int? = null,
    val currentRating:    Int? = null,
    val airTemperature:   Double? = null,
    val waterType:        String? = null,
    val suit:             String? = null,
    val equipmentIds:     List<String> = emptyList(),
    val totalWeight:      Double? = null,
    val tags:             List<String>? = null,
    val notes:            String? = null,
    val photos:           List<String> = emptyList(),
    val photoMetas:       List<DivePhotoMeta> = emptyList(),

    // -- GPS ----------------------------------------------------
    val latitude:         Double? = null,
    val longitude:        Double? = null,

    // -- Conditions and device ---------------------------------
    val diveNumber:       Int?    = null,
    val waveSize:         Int?    = null,
    val surge:            Int?    = null,
    val chill:            Int?    = null,
    val salinity:         Double? = null,
    val surfacePressure:  Double? = null,
    val deviceId:         String  = "",

    // -- Gradient Factors ----------------------------------------
    val gfLow:            Int? = null,
    val gfHigh:           Int? = null,

    // -- Trip ----------------------------------------------------
    val tripId:           String? = null,

    // -- Health signals ------------------------------------------
    val workload:         Workload? = null,
    val thermalComfort:   ThermalComfort? = null,

    // -- Profile metadata ----------------------------------------
    val buhlmannMaxCeiling:     Double? = null,
    val buhlmannDecoMinutes:    Int? = null,
    val dssgRaw:                  Double? = null,
    val dssgAdjusted:             Double? = null,
    val dssgStatus:               String? = null,
    val adjustedGfContext:        String? = null,
    val adjustedGfIncomplete:     Boolean  = false,
    val gfHighSurface:            Double? = null,
    val sacLMin:                  Double? = null,

    // -- Dive center stamp ---------------------------------------
    val diveCenterStamp:  String? = null,
    val stampPhotoId:     String? = null,

    // -- Set when the average depth is an estimate ---------------
    val avgDepthEstimated: Boolean = false,

    // -- Briefing linkage ----------------------------------------
    val linkedBriefingDayId:     String? = null,
    val linkedBriefingDiveId:    String? = null,
    val biometricsSnapshot:      DiveBiometricsSnapshot? = null,

    // -- Snapshots -----------------------------------------------
    val environmentSnapshot:     DiveEnvironmentSnapshot? = null,
    val plannedSnapshot:         DivePlannedSnapshot? = null,
    val hydrationSnapshot: DiveHydrationSnapshot? = null,
    val recoveryComplianceSnapshot: DiveRecoveryComplianceSnapshot? = null,

    // -- Lifecycle and sync state --------------------------------
    val createdAt: String = "",
    val updatedAt: String = "",
    val deletedAt: String? = null,
    val deletionKind: DiveDeletionKind? = null,
    val syncState: SyncState = SyncState.CLEAN,
    val syncVersion: Long = 0L,
    val rejectionCount: Int = 0,
    val lastRejectedAt: String? = null,
    val lastServerVersionSeen: Long? = null
)
