/*
 * Decides what a sync push includes: any record that is DIRTY, DELETED or at syncVersion 0, except
 * stock cylinders. It also decides whether singleton settings differ from their defaults.
 */
package com.welvavo

fun shouldPushUnsynced(syncState: SyncState, syncVersion: Long): Boolean {
    return syncState == SyncState.DIRTY || syncState == SyncState.DELETED || syncVersion == 0L
}

fun shouldPushCylinder(cylinder: Cylinder): Boolean {
    return !cylinder.isStock && (cylinder.syncState == SyncState.DIRTY ||
            cylinder.syncState == SyncState.DELETED || cylinder.syncVersion == 0L)
}

/**
 * True once any listed field is set, or a default differs from 30 or 70.
 */
fun DiverProfile.isMeaningfulForFirstSync(): Boolean {
    return birthDate != null ||
            heightCm != null ||
            weightKg != null ||
            biologicalSex != null ||
            fitnessLevel != null ||
            smokingStatus != null ||
            pfoStatus != null ||
            dcsHistory != null ||
            defaultGfLow != 30 ||
            defaultGfHigh != 70
}

fun RiskFactorSettings.isMeaningfulForFirstSync(): Boolean {
    return this != RiskFactorSettings.DEFAULT
}
