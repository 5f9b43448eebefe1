/*
 * Collects push results for each kind of entity in one value. Every field defaults to null, so a
 * caller sets only the kinds that have a result.
 */
package com.welvavo

/**
 * Three fields (diverProfile, dssgSettings, riskFactorSettings) hold SingletonPushResult, and the
 * other twelve hold EntityPushResult.
 */
data class PushResults(
    val dives: EntityPushResult? = null,
    val trips: EntityPushResult? = null,
    val equipment: EntityPushResult? = null,
    val cylinders: EntityPushResult? = null,
    val buddies: EntityPushResult? = null,
    val diveCenters: EntityPushResult? = null,
    val diveProfessionals: EntityPushResult? = null,
    val interviews: EntityPushResult? = null,
    val diveSites: EntityPushResult? = null,
    val certifications: EntityPushResult? = null,
    val diverProfile: SingletonPushResult? = null,
    val dssgSettings: SingletonPushResult? = null,
    val riskFactorSettings: SingletonPushResult? = null,
    val briefingDays: EntityPushResult? = null,
    val briefingDives: EntityPushResult? = null,
)
