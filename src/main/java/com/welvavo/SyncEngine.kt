package com.welvavo

import android.content.Context
import com.google.gson.GsonBuilder
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

private const val TAG = "SyncEngine"
private const val SCHEMA_VERSION = 1
private const val DIVE_BATCH_SIZE = 20

/**
 * One sync cycle for the signed-in user: handshake, push of local changes (trips first, then the
 * dives in stage-2 batches), marking what the server accepted as synced, pull of everything newer
 * than the stored sync version, applying it to local storage and storing the new version.
 */
class SyncEngine(private val context: Context) {

    val tripStorage = TripStorage(context)
    private val diveRepository = DiveRepository(context)
    private val tokenStorage = AuthTokenStorage(context)

    /** Nulls are written, so a field the server cleared also clears the local one. */
    private val gson = GsonBuilder().serializeNulls().create()

    suspend fun sync(reason: String = "manual", onProgress: (String) -> Unit = {}): SyncResult =
        withContext(Dispatchers.IO) {
            try {
                runCycle(reason, onProgress)
            } catch (e: IOException) {
                SyncLogger.w(TAG, "sync($reason): network error", e)
                SyncResult.NetworkError(e.message ?: e.javaClass.simpleName)
            }
        }

    /**
     * Starts a new sync session: the stored sync version is dropped, so everything is pulled again;
     * local changes not yet synced stay and are pushed first.
     */
    suspend fun resetFreshSessionPreservingUnsynced(onProgress: (String) -> Unit = {}): SyncResult {
        val userId = UserSession.currentUserId ?: return SyncResult.NotAuthenticated
        SyncPreferences.instance?.setLastSyncVersion(userId, 0L)
        onProgress("Starting fresh sync session…")
        return sync("fresh-session", onProgress)
    }

    private suspend fun runCycle(reason: String, onProgress: (String) -> Unit): SyncResult {
        val prefs = SyncPreferences.instance ?: return SyncResult.NotConfigured
        val baseUrl = prefs.baseUrl.takeIf { it.isNotBlank() } ?: return SyncResult.NotConfigured
        val userId = UserSession.currentUserId ?: return SyncResult.NotAuthenticated
        if (!tokenStorage.isAuthenticated(userId)) return SyncResult.NotAuthenticated
        val api = ApiClient.getService(baseUrl, tokenStorage, prefs) {
            SyncLogger.w(TAG, "Token refresh failed; sign-in needed")
        }
        SyncLogger.i(TAG, "sync($reason) start for $baseUrl")

        onProgress("Connecting…")
        val handshakeResponse = api.handshake(SCHEMA_VERSION)
        val handshake = handshakeResponse.body()
        if (!handshakeResponse.isSuccessful || handshake == null) return failureOf(handshakeResponse)
        if (handshake.schemaVersion != SCHEMA_VERSION) return SyncResult.VersionMismatch
        val storedToken = prefs.syncResetToken(userId)
        if (handshake.syncResetToken != null && storedToken != null && handshake.syncResetToken != storedToken) {
            // The server's sync universe was reset: pull everything again and push every local dive.
            SyncLogger.w(TAG, "Sync reset token changed; starting over from version 0")
            prefs.setLastSyncVersion(userId, 0L)
            diveRepository.markAllActiveDivesDirtyForResync()
        }

        // ── Push ──
        var pushed = 0
        val trips = tripStorage.getAllIncludingDeleted()
        val dirtyTrips = trips.filter { it.syncState != SyncState.LOCAL_ONLY && shouldPushUnsynced(it.syncState, it.syncVersion) }
        if (dirtyTrips.isNotEmpty()) {
            onProgress("Uploading trips…")
            val results = push(api, PushRequest(schemaVersion = SCHEMA_VERSION, trips = dirtyTrips.map { dto<DiveTripDto>(it).copy(isDeleted = it.deletedAt != null) }))
            if (results !is PushOutcome.Done) return (results as PushOutcome.Failed).result
            val accepted = acceptedVersions(results.results.trips)
            pushed += accepted.size
            tripStorage.saveAll(trips.map { trip ->
                if (trip.id in accepted) trip.copy(syncState = SyncState.CLEAN, syncVersion = accepted[trip.id] ?: trip.syncVersion, rejectionCount = 0) else trip
            })
        }
        val dirtyDives = diveRepository.loadAllDivesIncludingDeleted()
            .filter { it.syncState != SyncState.LOCAL_ONLY && shouldPushUnsynced(it.syncState, it.syncVersion) }
        val byId = dirtyDives.associateBy { it.id }
        val diveRequest = PushRequest(schemaVersion = SCHEMA_VERSION, dives = dirtyDives.map { dto<DiveLogDto>(it).copy(isDeleted = it.deletedAt != null) })
        for (step in buildStage2PushPlan(diveRequest, DIVE_BATCH_SIZE)) {
            onProgress(step.progressLabel)
            val results = push(api, step.request)
            if (results !is PushOutcome.Done) return (results as PushOutcome.Failed).result
            val accepted = acceptedVersions(results.results.dives)
            pushed += accepted.size
            accepted.forEach { (id, version) ->
                val dive = byId[id] ?: return@forEach
                diveRepository.updateDiveRaw(dive.copy(syncState = SyncState.CLEAN, syncVersion = version ?: dive.syncVersion, rejectionCount = 0))
            }
            results.results.dives?.rejected?.forEach { rejected ->
                val dive = byId[rejected.id] ?: return@forEach
                SyncLogger.w(TAG, "Dive ${rejected.id} rejected: ${rejected.reason}")
                diveRepository.updateDiveRaw(dive.copy(rejectionCount = dive.rejectionCount + 1, lastRejectedAt = nowUtcIso()))
            }
            SyncLogger.i(TAG, "${step.label}: ${accepted.size} accepted")
        }

        // ── Pull ──
        onProgress("Downloading changes…")
        val pullResponse = api.pull(prefs.lastSyncVersion(userId), SCHEMA_VERSION)
        val pull = pullResponse.body()
        if (!pullResponse.isSuccessful || pull == null) return failureOf(pullResponse)
        val pulled = applyPull(pull)
        runCatching { api.listDiveSites(pageSize = 100).body()?.data }.getOrNull()?.let { CommunitySiteStorage(context).saveAll(it) }
        prefs.setLastSyncVersion(userId, pull.currentSyncVersion)
        pull.syncResetToken?.let { prefs.setSyncResetToken(userId, it) } ?: handshake.syncResetToken?.let { prefs.setSyncResetToken(userId, it) }
        prefs.setLastSyncTime(userId, nowUtcIso())
        SyncLogger.i(TAG, "sync($reason) done: pushed=$pushed pulled=$pulled version=${pull.currentSyncVersion}")
        return SyncResult.Success(pulled = pulled, pushed = pushed)
    }

    /**
     * Pulled records replace local ones that are synced; a local record with changes not yet
     * accepted by the server is kept. Fields the server does not carry (photos, stamp, briefing
     * links) stay as stored.
     */
    private fun applyPull(pull: PullResponse): Int {
        val storedDives = diveRepository.loadAllDivesIncludingDeleted().associateBy { it.id }
        var applied = 0
        pull.dives.forEach { dto ->
            val stored = storedDives[dto.id]
            if (stored != null && stored.syncState != SyncState.CLEAN) return@forEach
            diveRepository.updateDiveRaw(fromDto(dto, stored, DiveLog()).copy(syncState = SyncState.CLEAN, lastServerVersionSeen = dto.syncVersion))
            applied++
        }
        pull.diveTombstones.forEach { tombstone ->
            val stored = storedDives[tombstone.diveId] ?: return@forEach
            if (stored.deletedAt != null && stored.syncState == SyncState.CLEAN) return@forEach
            diveRepository.updateDiveRaw(stored.copy(
                deletedAt = tombstone.deletedAt,
                deletionKind = DiveDeletionKind.values().find { it.name == tombstone.reason } ?: DiveDeletionKind.DELETED,
                syncState = SyncState.CLEAN,
                syncVersion = tombstone.syncVersion
            ))
            applied++
        }
        if (pull.trips.isNotEmpty()) {
            val trips = tripStorage.getAllIncludingDeleted().associateBy { it.id }.toMutableMap()
            pull.trips.forEach { dto ->
                val stored = trips[dto.id]
                if (stored != null && stored.syncState != SyncState.CLEAN) return@forEach
                trips[dto.id] = fromDto(dto, stored, DiveTrip()).copy(syncState = SyncState.CLEAN, lastServerVersionSeen = dto.syncVersion)
                applied++
            }
            TripsChangedLambda(this).invoke(trips.values.toList())
        }
        return applied
    }

    private sealed class PushOutcome {
        class Done(val results: PushResults) : PushOutcome()
        class Failed(val result: SyncResult) : PushOutcome()
    }

    private suspend fun push(api: SyncApiService, request: PushRequest): PushOutcome {
        val response = api.push(SyncPushJson.toRequestBody(request, TAG))
        val body = response.body()
        return if (response.isSuccessful && body != null) PushOutcome.Done(body.results) else PushOutcome.Failed(failureOf(response))
    }

    /** Accepted ids with the server's sync version where the server gave one. */
    private fun acceptedVersions(result: EntityPushResult?): Map<String, Long?> {
        if (result == null) return emptyMap()
        val versions = result.acceptedRecords.associate { it.id to it.serverSyncVersion }
        return result.accepted.associateWith { versions[it] } + versions
    }

    private fun failureOf(response: Response<*>): SyncResult = when {
        response.code() == 401 -> SyncResult.AuthExpired
        response.code() == 403 && parseBackendErrorCode(response.errorBody()?.string()) == ERROR_CODE_EMAIL_NOT_VERIFIED ->
            SyncResult.EmailNotVerified
        else -> SyncResult.NetworkError("HTTP ${response.code()}")
    }.also { SyncLogger.w(TAG, "Server answered ${response.code()}: $it") }

    /**
     * Domain records and their DTOs carry the same field names (enums travel by name), so one is
     * turned into the other through JSON.
     */
    private inline fun <reified T> dto(record: Any): T = gson.fromJson(gson.toJsonTree(record), T::class.java)

    /**
     * A pulled DTO laid over the [stored] record (or [default]): fields the DTO lacks keep their
     * value. Gson leaves fields the server left out null even where the DTO declares a default, so
     * a null does not replace a field whose default is not null (a field that cannot be null).
     */
    private inline fun <reified T : Any> fromDto(dto: Any, stored: T?, default: T): T {
        val defaults = gson.toJsonTree(default).asJsonObject
        val tree = gson.toJsonTree(stored ?: default).asJsonObject
        gson.toJsonTree(dto).asJsonObject.entrySet().forEach { (key, value) ->
            if (value.isJsonNull && defaults.get(key)?.isJsonNull == false) return@forEach
            tree.add(key, value)
        }
        return gson.fromJson(tree, T::class.java)
    }
}

/**
 * Groups a [PushRequest] into batches that can be uploaded independently.
 *
 * The dives of [diveRequest] are split into sequential batches of at most [diveBatchSize]
 * items each. All interviews are attached to the **last** batch.
 *
 * When there are no dives but there are interviews, a single interview-only step is
 * returned so interviews are still pushed.
 *
 * Returns an empty list when there is nothing to sync.
 */
fun buildStage2PushPlan(diveRequest: PushRequest, diveBatchSize: Int): List<Stage2PushStep> {
    val dives = diveRequest.dives
    val interviews = diveRequest.interviews

    // The interviews-only step sets no progressLabel, so it takes the Stage2PushStep default.
    if (dives.isEmpty()) {
        return if (interviews.isNotEmpty()) {
            listOf(
                Stage2PushStep(
                    request = PushRequest(
                        schemaVersion = diveRequest.schemaVersion,
                        dives = emptyList(),
                        interviews = interviews
                    ),
                    label = "interviews-only"
                )
            )
        } else {
            emptyList()
        }
    }

    // chunked throws IllegalArgumentException when diveBatchSize is zero or negative.
    val chunks = dives.chunked(diveBatchSize)
    // Interviews go only in the final step. With 25 dives and a batch size of 10, the labels read
    // 1–10, 11–20 and 21–25 of 25, and the interviews go with the third step.
    return chunks.mapIndexed { index, diveChunk ->
        Stage2PushStep(
            request = PushRequest(
                schemaVersion = diveRequest.schemaVersion,
                dives = diveChunk,
                // All interviews go with the last batch only.
                interviews = if (index == chunks.lastIndex) interviews else emptyList()
            ),
            label = "dives-batch-${index + 1}",
            progressLabel = "Uploading dives ${index * diveBatchSize + 1}–${minOf((index + 1) * diveBatchSize, dives.size)} of ${dives.size}…"
        )
    }
}
