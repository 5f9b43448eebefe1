package com.welvavo.db

abstract class DiveLogDao {
    abstract fun getAllForUser(userId: String): List<DiveLogEntity>

    abstract fun getActiveForUser(userId: String): List<DiveLogEntity>

    abstract fun getForDevice(userId: String, deviceId: String): List<DiveLogEntity>

    abstract fun getDeviceIds(userId: String): List<String>

    abstract fun getAllIds(userId: String): List<String>

    abstract fun getActiveIdPairs(userId: String): List<DiveIdPair>

    abstract fun getAllDatetimes(userId: String): List<String>

    abstract fun upsertAll(entities: List<DiveLogEntity>)

    abstract fun upsert(entity: DiveLogEntity)

    /** Replaces only the dives for the specific device being synced. */
    open fun replaceAllForDevice(userId: String, deviceId: String, entities: List<DiveLogEntity>) {
        // The delete runs first, so dives no longer on the device disappear locally. Other
        // devices' dives for the same user are untouched.
        deleteAllForDevice(userId, deviceId)
        // An empty list leaves this device with no dives after the delete.
        if (entities.isNotEmpty()) upsertAll(entities)
    }

    abstract fun deleteAllForDevice(userId: String, deviceId: String)

    abstract fun deleteAllForUser(userId: String)

    // ── Purge-pending helpers ─────────────────────────────────────────────────

    abstract fun getPendingPurge(userId: String): List<DiveLogEntity>

    abstract fun hardDeleteByIds(ids: List<String>, userId: String)

    abstract fun removePendingPurge(ids: List<String>, userId: String)

    /**
     * Returns the user's dives whose device differs from deviceId, the counterpart of
     * getForDevice.
     */
    abstract fun getAllForOtherDevices(userId: String, deviceId: String): List<DiveLogEntity>
}
