/*
 * Runs a two-way sync between local storage and the server, handling every synced record as a Gson
 * JSON tree. SyncedList and Singleton describe each data kind by key, DTO class, empty model, load
 * and save, so push, marking and pull share one generic path; dives, tombstones and interviews get
 * their own handling. Pushes run in a fixed order: lists before dives, then dive batches from
 * buildStage2PushPlan with interviews on the last batch, then lists after dives, then singletons.
 * Any refused push ends the cycle. The pull then lays server records over clean local ones, and
 * only after that is the new sync version stored.
 */
package com.welvavo

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.time.Instant
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

private const val TAG = "SyncEngine"
/**
 * Sent on handshake, push and pull. A handshake reply carrying a different schema version ends the
 * cycle with VersionMismatch.
 */
private const val SCHEMA_VERSION = 1
/**
 * Example: with 45 dirty dives the stage-2 plan makes three pushes, of 20, 20 and 5 dives.
 */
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
    private val interviewStorage = PostDiveInterviewStorage(context)
    private val briefingStorage = BriefingStorage(context)

    /** Nulls are written, so a field the server cleared also clears the local one. */
    private val gson = GsonBuilder().serializeNulls().create()

    /**
     * A synced list kept outside the dive table, handled as JSON trees of its model; [dateFields] are
     * epoch millis in the app and ISO-UTC strings on the wire.
     */
    private class SyncedList(
        val key: String,
        val dto: Class<*>,
        val empty: Any,
        val load: () -> List<Any>,
        val save: (List<JsonObject>) -> Unit,
        val pushable: (JsonObject) -> Boolean = { true },
        val dateFields: List<String> = emptyList(),
    )

    /**
     * Kept out of both lists because interviews are not pushed on their own; they ride with the
     * last dive batch. They are still pulled and applied like the other lists.
     */
    private val interviews = SyncedList("interviews", PostDiveInterviewDto::class.java, PostDiveInterview(),
        interviewStorage::getAllIncludingDeleted, { interviewStorage.saveAll(models(it)) })

    /** Pushed before the dives, which refer to them. */
    private val listsBeforeDives: List<SyncedList> = EquipmentStorage(context).let { equipment ->
        val cylinders = CylinderStorage(context)
        val buddies = BuddyStorage(context)
        val centers = DiveCenterStorage(context)
        val pros = DiveProfessionalStorage(context)
        val sites = SyncedDiveSiteStorage(context)
        val certifications = CertificationStorage(context)
        // This order is the push order and also the order in which pulled lists are applied. Only
        // cylinders have a push filter, which decodes the tree as a Cylinder and asks
        // shouldPushCylinder. Only equipment converts date fields. Each empty model supplies the
        // defaults that overlay uses to decide which pulled nulls to ignore.
        listOf(
            SyncedList("trips", DiveTripDto::class.java, DiveTrip(), tripStorage::getAllIncludingDeleted, { TripsChangedLambda(this).invoke(models(it)) }),
            SyncedList("equipment", EquipmentDto::class.java, Equipment(type = "", brand = "", model = ""), equipment::getAllIncludingDeleted,
                { equipment.saveAll(models(it)) }, dateFields = listOf("dateOfBuying", "dateOfLastService", "nextServiceDate")),
            SyncedList("cylinders", CylinderDto::class.java, Cylinder(name = "", volumeL = 0.0, cylinderType = "", workingPressure = null),
                cylinders::getAllIncludingDeleted, { cylinders.saveAll(models(it)) }, { shouldPushCylinder(gson.fromJson(it, Cylinder::class.java)) }),
            SyncedList("buddies", BuddyDto::class.java, Buddy(name = ""), buddies::getAllIncludingDeleted, { buddies.saveAll(models(it)) }),
            SyncedList("diveCenters", DiveCenterDto::class.java, DiveCenter(name = ""), centers::getAllIncludingDeleted, { centers.saveAll(models(it)) }),
            SyncedList("diveProfessionals", DiveProfessionalDto::class.java, DiveProfessional(name = ""), pros::getAllIncludingDeleted, { pros.saveAll(models(it)) }),
            SyncedList("diveSites", DiveSiteDto::class.java, SyncedDiveSite(id = "", kind = SyncedDiveSiteKind.values().first(), name = "", latitude = 0.0, longitude = 0.0),
                sites::getAllIncludingDeleted, { sites.saveAll(models(it)) }),
            SyncedList("certifications", CertificationDto::class.java, CertificationRecord(), certifications::getAllIncludingDeleted,
                { certifications.saveAll(models(it)) }),
        )
    }

    /** Briefing days carry their dives; on the wire the dives travel in their own list with the day's id. */
    private val listsAfterDives = listOf(
        SyncedList("briefingDays", BriefingDayDto::class.java, BriefingDay(dives = emptyList()),
            { briefingStorage.getAllIncludingDeleted().map { it.copy(dives = emptyList()) } }, { days ->
                val stored = briefingStorage.getAllIncludingDeleted().associateBy { it.id }
                // Pulled days arrive without dives. Each day therefore keeps the dives already
                // stored under its id, and a day not stored before starts with none.
                briefingStorage.saveAll(models<BriefingDay>(days).map { it.copy(dives = stored[it.id]?.dives ?: emptyList()) })
            }),
        SyncedList("briefingDives", BriefingDiveDto::class.java, BriefingDive(),
            { briefingStorage.getAllIncludingDeleted().flatMap { day -> day.dives.map { tree(it).apply { addProperty("briefingDayId", day.id) } } } }, { dives ->
                val byDay = dives.groupBy { it.str("briefingDayId") }
                // Dives are regrouped by the briefingDayId added on load and sorted by order. A
                // stored day absent from the groups ends up with no dives, and dives whose day id
                // matches no stored day are dropped.
                briefingStorage.saveAll(briefingStorage.getAllIncludingDeleted().map { day ->
                    day.copy(dives = models<BriefingDive>(byDay[day.id].orEmpty()).sortedBy { it.order })
                })
            }),
    )

    /**
     * One record per user rather than a list. meaningful decides whether a record never accepted
     * by the server (syncVersion 0) is worth pushing.
     */
    private class Singleton(val key: String, val dto: Class<*>, val empty: Any, val load: () -> Any, val save: (JsonObject) -> Unit,
                            val meaningful: (JsonObject) -> Boolean, val dateFields: List<String> = emptyList())

    /**
     * The diver profile must stay first, because the pull step reads singletons.first() as the
     * profile when deciding on a backfill.
     */
    private val singletons = DiverProfileStorage(context).let { profiles ->
        val risk = RiskFactorSettingsStorage(context)
        listOf(
            Singleton("diverProfile", DiverProfileDto::class.java, DiverProfile(), profiles::get, { profiles.saveRaw(gson.fromJson(it, DiverProfile::class.java)) },
                { gson.fromJson(it, DiverProfile::class.java).isMeaningfulForFirstSync() }, listOf("birthDate")),
            Singleton("riskFactorSettings", RiskFactorSettingsDto::class.java, RiskFactorSettings(), risk::get, { risk.saveRaw(gson.fromJson(it, RiskFactorSettings::class.java)) },
                { gson.fromJson(it, RiskFactorSettings::class.java).isMeaningfulForFirstSync() }),
        )
    }

    /**
     * Work runs on the IO dispatcher. Only IOException is turned into NetworkError; any other
     * exception propagates to the caller.
     */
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
        // Without a signed-in user nothing is reset. If SyncPreferences has no instance, the reset
        // is skipped but sync still runs, and runCycle then answers NotConfigured.
        val userId = UserSession.currentUserId ?: return SyncResult.NotAuthenticated
        SyncPreferences.instance?.setLastSyncVersion(userId, 0L)
        onProgress("Starting fresh sync session…")
        return sync("fresh-session", onProgress)
    }

    /**
     * Apart from the reset after a changed token, the stored sync version is written only after a
     * successful pull. A cycle that stops early therefore pulls the same range again next time.
     */
    private suspend fun runCycle(reason: String, onProgress: (String) -> Unit): SyncResult {
        val prefs = SyncPreferences.instance ?: return SyncResult.NotConfigured
        val baseUrl = prefs.baseUrl.takeIf { it.isNotBlank() } ?: return SyncResult.NotConfigured
        val userId = UserSession.currentUserId ?: return SyncResult.NotAuthenticated
        if (!tokenStorage.isAuthenticated(userId)) return SyncResult.NotAuthenticated
        // The callback runs when a token refresh fails and only logs. The failing request's status
        // then reaches failureOf.
        val api = ApiClient.getService(baseUrl, tokenStorage, prefs) {
            SyncLogger.w(TAG, "Token refresh failed; sign-in needed")
        }
        SyncLogger.i(TAG, "sync($reason) start for $baseUrl")

        onProgress("Connecting…")
        val handshakeResponse = api.handshake(SCHEMA_VERSION)
        val handshake = handshakeResponse.body()
        // A failed handshake, or one without a body, is mapped by failureOf before anything is
        // pushed.
        if (!handshakeResponse.isSuccessful || handshake == null) return failureOf(handshakeResponse)
        if (handshake.schemaVersion != SCHEMA_VERSION) return SyncResult.VersionMismatch
        val storedToken = prefs.syncResetToken(userId)
        // Both tokens must be known. On the first sync the stored token is null, so no reset
        // happens, and the token is saved at the end of the cycle.
        if (handshake.syncResetToken != null && storedToken != null && handshake.syncResetToken != storedToken) {
            // The server's sync universe was reset: pull everything again and push every local dive.
            SyncLogger.w(TAG, "Sync reset token changed; starting over from version 0")
            prefs.setLastSyncVersion(userId, 0L)
            diveRepository.markAllActiveDivesDirtyForResync()
        }

        // ── Push ──
        var pushed = 0
        // pushList is inline, so its fail lambda returns from runCycle itself. The first refused
        // list push ends the cycle, and the remaining lists and dives are not pushed.
        for (list in listsBeforeDives) pushed += pushList(api, list, onProgress) { return it }
        // LOCAL_ONLY dives are never sent. shouldPushUnsynced decides for the rest from their
        // state and version.
        val dirtyDives = diveRepository.loadAllDivesIncludingDeleted()
            .filter { it.syncState != SyncState.LOCAL_ONLY && shouldPushUnsynced(it.syncState, it.syncVersion) }
        val byId = dirtyDives.associateBy { it.id }
        val interviewTrees = interviews.load().map(::tree)
        // Dives with deletedAt set are sent with isDeleted true. All interviews are kept as trees
        // so markPushed can save the full list, but only dirty ones are sent.
        val diveRequest = PushRequest(schemaVersion = SCHEMA_VERSION, dives = dirtyDives.map { dto<DiveLogDto>(it).copy(isDeleted = it.deletedAt != null) },
            interviews = interviewTrees.filter(::isDirty).map { gson.fromJson(wire(interviews, it), PostDiveInterviewDto::class.java) })
        for (step in buildStage2PushPlan(diveRequest, DIVE_BATCH_SIZE)) {
            onProgress(step.progressLabel)
            val results = push(api, step.request)
            // A failed batch ends the cycle. Earlier batches stay marked clean, because each was
            // saved as soon as it was accepted.
            if (results !is PushOutcome.Done) return (results as PushOutcome.Failed).result
            val accepted = acceptedVersions(results.results.dives)
            pushed += accepted.size
            accepted.forEach { (id, version) ->
                val dive = byId[id] ?: return@forEach
                // A null server version keeps the dive's current syncVersion. A successful
                // acceptance resets the rejection count.
                diveRepository.updateDiveRaw(dive.copy(syncState = SyncState.CLEAN, syncVersion = version ?: dive.syncVersion, rejectionCount = 0))
            }
            results.results.dives?.rejected?.forEach { rejected ->
                val dive = byId[rejected.id] ?: return@forEach
                SyncLogger.w(TAG, "Dive ${rejected.id} rejected: ${rejected.reason}")
                // A rejected dive keeps its sync state, so it is pushed again next cycle, with the
                // count and time of its rejection updated.
                diveRepository.updateDiveRaw(dive.copy(rejectionCount = dive.rejectionCount + 1, lastRejectedAt = nowUtcIso()))
            }
            // Interviews go only with the last batch, so only that step's answer is read for them.
            if (step.request.interviews.isNotEmpty()) pushed += markPushed(interviews, interviewTrees, results.results)
            SyncLogger.i(TAG, "${step.label}: ${accepted.size} accepted")
        }
        for (list in listsAfterDives) pushed += pushList(api, list, onProgress) { return it }
        val dirtySingletons = singletons.map { it to tree(it.load()) }
            .filter { (single, record) -> isDirty(record) && (record.long("syncVersion") != 0L || single.meaningful(record)) }
        if (dirtySingletons.isNotEmpty()) {
            onProgress("Uploading profile and settings…")
            // All dirty singletons go in one request, each under its own key, with dates converted
            // to ISO strings.
            val request = JsonObject().apply { dirtySingletons.forEach { (single, record) -> add(single.key, wire(single.dto, single.dateFields, record)) } }
            val results = push(api, gson.fromJson(request, PushRequest::class.java))
            if (results !is PushOutcome.Done) return (results as PushOutcome.Failed).result
            val answers = gson.toJsonTree(results.results).asJsonObject
            dirtySingletons.forEach { (single, record) ->
                // A refused singleton is older than the server's, which the pull then lays over it.
                val answer = gson.fromJson(answers[single.key], SingletonPushResult::class.java) ?: return@forEach
                // The record is marked clean even when refused. pushed counts only accepted
                // records.
                record.addProperty("syncState", SyncState.CLEAN.name)
                answer.serverSyncVersion?.let { record.addProperty("syncVersion", it) }
                single.save(record)
                if (answer.accepted) pushed++
            }
        }

        val siteStorage = SyncedDiveSiteStorage(context)
        // Each pending site is shared with its own request, and the whole list is reloaded and
        // rewritten after each success. A failed share keeps pendingShare for the next cycle and
        // does not stop the sync.
        siteStorage.getAllIncludingDeleted().filter { it.pendingShare }.forEach { site ->
            if (api.shareUserDiveSite(site.id).isSuccessful) siteStorage.saveAll(siteStorage.getAllIncludingDeleted().map { if (it.id == site.id) it.copy(pendingShare = false, isShared = true) else it })
        }

        // ── Pull ──
        onProgress("Downloading changes…")
        // A diver profile never pulled while later changes were: it is fetched from the beginning.
        val backfilled = if (prefs.lastSyncVersion(userId) > 0 && tree(singletons.first().load()).long("syncVersion") == 0L)
            // A null backfill body adds nothing. The backfill's applied count is added to pulled.
            profileBackfillResult(api).body()?.let(::applyPull) ?: 0 else 0
        // The version is read again here, so a reset to 0 during the handshake takes effect.
        val pullResponse = api.pull(prefs.lastSyncVersion(userId), SCHEMA_VERSION)
        val pull = pullResponse.body()
        if (!pullResponse.isSuccessful || pull == null) return failureOf(pullResponse)
        val pulled = applyPull(pull) + backfilled
        // Any failure here, network errors included, is swallowed, so the community site cache
        // never changes the sync result.
        runCatching { api.listDiveSites(pageSize = 100).body()?.data }.getOrNull()?.let { CommunitySiteStorage(context).saveAll(it) }
        prefs.setLastSyncVersion(userId, pull.currentSyncVersion)
        // The pull's reset token is preferred, with the handshake's as the fallback. This is how
        // the token first gets stored.
        pull.syncResetToken?.let { prefs.setSyncResetToken(userId, it) } ?: handshake.syncResetToken?.let { prefs.setSyncResetToken(userId, it) }
        prefs.setLastSyncTime(userId, nowUtcIso())
        SyncLogger.i(TAG, "sync($reason) done: pushed=$pushed pulled=$pulled version=${pull.currentSyncVersion}")
        return SyncResult.Success(pulled = pulled, pushed = pushed)
    }

    /** Pushes the list's unsynced records and marks what the server accepted; [fail] gets a refusal. */
    private suspend inline fun pushList(api: SyncApiService, list: SyncedList, onProgress: (String) -> Unit, fail: (SyncResult) -> Nothing): Int {
        // All records are loaded, not only dirty ones, because markPushed saves the whole list
        // back.
        val trees = list.load().map(::tree)
        val dirty = trees.filter { isDirty(it) && list.pushable(it) }
        // With nothing dirty there is no request and no progress message.
        if (dirty.isEmpty()) return 0
        onProgress("Uploading ${list.key}…")
        val request = JsonObject().apply {
            addProperty("schemaVersion", SCHEMA_VERSION)
            // The array goes under the list's key, so Gson places it in the PushRequest field of
            // that name when decoding.
            add(list.key, JsonArray().apply { dirty.forEach { add(wire(list, it)) } })
        }
        val results = push(api, gson.fromJson(request, PushRequest::class.java))
        if (results !is PushOutcome.Done) fail((results as PushOutcome.Failed).result)
        return markPushed(list, trees, results.results)
    }

    /**
     * Reads this list's answer by serializing PushResults and taking the entry under the list's
     * key. Records neither accepted nor rejected stay as they were. The list is saved only when
     * the answer names at least one id.
     */
    private fun markPushed(list: SyncedList, trees: List<JsonObject>, results: PushResults): Int {
        val result = gson.fromJson(gson.toJsonTree(results).asJsonObject[list.key], EntityPushResult::class.java)
        val accepted = acceptedVersions(result)
        val rejected = result?.rejected.orEmpty().associateBy { it.id }
        trees.forEach { record ->
            val id = record.str("id")
            // An id that is both accepted and rejected is handled as accepted.
            if (id in accepted) {
                record.addProperty("syncState", SyncState.CLEAN.name)
                /**
                 * A null version leaves the stored syncVersion unchanged.
                 */
                accepted[id]?.let { record.addProperty("syncVersion", it) }
                record.addProperty("rejectionCount", 0)
            } else if (id in rejected) {
                SyncLogger.w(TAG, "${list.key} $id rejected: ${rejected[id]?.reason}")
                record.addProperty("rejectionCount", (record.get("rejectionCount")?.asInt ?: 0) + 1)
                record.addProperty("lastRejectedAt", nowUtcIso())
            }
        }
        if (accepted.isNotEmpty() || rejected.isNotEmpty()) list.save(trees)
        return accepted.size
    }

    /**
     * Pulled records replace local ones that are synced; a local record with changes not yet
     * accepted by the server is kept. Fields the server does not carry (photos, stamp, briefing
     * links) stay as stored.
     */
    private fun applyPull(pull: PullResponse): Int {
        // Dives are handled directly because they are not SyncedLists.
        val storedDives = diveRepository.loadAllDivesIncludingDeleted().associateBy { it.id }
        var applied = 0
        pull.dives.forEach { dto ->
            val stored = storedDives[dto.id]
            // A stored dive that is not CLEAN keeps its local changes and is not counted. A dive
            // with a new id is always added.
            if (stored != null && stored.syncState != SyncState.CLEAN) return@forEach
            diveRepository.updateDiveRaw(fromDto(dto, stored, DiveLog()).copy(syncState = SyncState.CLEAN, lastServerVersionSeen = dto.syncVersion))
            applied++
        }
        pull.diveTombstones.forEach { tombstone ->
            val stored = storedDives[tombstone.diveId] ?: return@forEach
            // A tombstone for a dive that is already deleted and clean is skipped. A tombstone for
            // a dirty dive is still applied, unlike a pulled dive update.
            if (stored.deletedAt != null && stored.syncState == SyncState.CLEAN) return@forEach
            diveRepository.updateDiveRaw(stored.copy(
                deletedAt = tombstone.deletedAt,
                deletionKind = DiveDeletionKind.values().find { it.name == tombstone.reason } ?: DiveDeletionKind.DELETED,
                syncState = SyncState.CLEAN,
                syncVersion = tombstone.syncVersion
            ))
            applied++
        }
        // The pull is serialized once, and each list is then read from it by its key.
        val wire = gson.toJsonTree(pull).asJsonObject
        for (list in listsBeforeDives + interviews + listsAfterDives) {
            // A missing or non-array key skips the list, so nothing is loaded or saved for it.
            val records = wire[list.key]?.takeIf { it.isJsonArray }?.asJsonArray ?: continue
            if (records.size() == 0) continue
            // Records are keyed by id in load order: updated records keep their position, and new
            // ones are appended.
            val stored = LinkedHashMap<String?, JsonObject>()
            list.load().map(::tree).forEach { stored[it.str("id")] = it }
            val empty = tree(list.empty)
            records.map { local(list.dateFields, it.asJsonObject) }.forEach { record ->
                val old = stored[record.str("id")]
                if (old != null && old.str("syncState") != SyncState.CLEAN.name) return@forEach
                // Pulled certifications never replace the stored files field.
                if (list.key == "certifications") record.remove("files")
                // A new record is laid over a copy of the empty model, so fields the server left
                // out get the model's defaults.
                stored[record.str("id")] = overlay(record, old ?: empty.deepCopy(), empty).apply {
                    addProperty("syncState", SyncState.CLEAN.name)
                    // Copies the pulled syncVersion, or a JSON null when the server sent none.
                    add("lastServerVersionSeen", record["syncVersion"])
                }
                applied++
            }
            // The list is saved whenever a non-empty array arrived, even if every record in it was
            // skipped.
            list.save(stored.values.toList())
        }
        for (single in singletons) {
            // riskFactorSettings falls back to a dssgSettings key when the pull has nothing under
            // its own key.
            val record = (wire[single.key] ?: wire["dssgSettings"].takeIf { single.key == "riskFactorSettings" })
                ?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
            val old = tree(single.load())
            // A dirty local singleton wins over the pulled one and is not counted.
            if (old.str("syncState") != SyncState.CLEAN.name) continue
            single.save(overlay(local(single.dateFields, record), old, tree(single.empty)).apply { addProperty("syncState", SyncState.CLEAN.name) })
            applied++
        }
        return applied
    }

    private sealed class PushOutcome {
        class Done(val results: PushResults) : PushOutcome()
        class Failed(val result: SyncResult) : PushOutcome()
    }

    /**
     * A non-success response, or a success without a body, becomes Failed with the result from
     * failureOf.
     */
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

    /**
     * The error body is read only for a 403. Any other failure, including a success without a
     * body, becomes NetworkError carrying the status code.
     */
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

    private inline fun <reified M> models(trees: List<JsonObject>): List<M> = trees.map { gson.fromJson(it, M::class.java) }

    private fun tree(record: Any): JsonObject = gson.toJsonTree(record).asJsonObject

    /**
     * A missing syncState reads as CLEAN. A string that names no SyncState makes valueOf throw.
     */
    private fun isDirty(record: JsonObject): Boolean {
        val state = SyncState.valueOf(record.str("syncState") ?: SyncState.CLEAN.name)
        return state != SyncState.LOCAL_ONLY && shouldPushUnsynced(state, record.long("syncVersion"))
    }

    private fun wire(list: SyncedList, record: JsonObject) = wire(list.dto, list.dateFields, record)

    /** The record as its DTO sends it: millis dates as ISO-UTC, the deletion flag, only the DTO's fields. */
    private fun wire(dto: Class<*>, dateFields: List<String>, record: JsonObject): JsonObject {
        // Works on a copy, so the stored tree later passed to markPushed and save is not changed.
        val copy = record.deepCopy()
        copy.remove("files")
        dateFields.forEach { field ->
            copy[field]?.takeIf { it.isJsonPrimitive }?.let { copy.addProperty(field, Instant.ofEpochMilli(it.asLong).toString()) }
        }
        copy.addProperty("isDeleted", copy.str("deletedAt") != null)
        // Decoding into the DTO class and serializing again drops every field the DTO does not
        // declare.
        return tree(gson.fromJson(copy, dto))
    }

    /** A pulled record with its ISO dates back as epoch millis. */
    private fun local(dateFields: List<String>, record: JsonObject): JsonObject = record.deepCopy().apply {
        // A date that fails to parse becomes null instead of failing the pull. The suffix is
        // ensured before parsing.
        dateFields.forEach { field ->
            str(field)?.let { value -> add(field, runCatching { JsonPrimitive(Instant.parse(value.ensureUtcSuffix()).toEpochMilli()) }.getOrDefault(JsonNull.INSTANCE)) }
        }
    }

    /**
     * A missing key or a JSON null reads as null from str and as 0 from long.
     */
    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonObject.long(key: String): Long = get(key)?.takeIf { !it.isJsonNull }?.asLong ?: 0L

    /**
     * A pulled DTO laid over the [stored] record (or [default]): fields the DTO lacks keep their
     * value. Gson leaves fields the server left out null even where the DTO declares a default, so
     * a null does not replace a field whose default is not null (a field that cannot be null).
     */
    private inline fun <reified T : Any> fromDto(dto: Any, stored: T?, default: T): T =
        gson.fromJson(overlay(tree(dto), tree(stored ?: default), tree(default)), T::class.java)

    /**
     * Mutates and returns stored. Example: dto {name: null, notes: null} with defaults {name: "",
     * notes: null} keeps the stored name and sets notes to null.
     */
    private fun overlay(dto: JsonObject, stored: JsonObject, defaults: JsonObject): JsonObject {
        dto.entrySet().forEach { (key, value) ->
            if (value.isJsonNull && defaults.get(key)?.isJsonNull == false) return@forEach
            stored.add(key, value)
        }
        return stored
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

    // chunked keeps the dives in order and throws if diveBatchSize is zero or negative.
    val chunks = dives.chunked(diveBatchSize)
    // For 45 dives and a batch size of 20, the labels read 1–20, 21–40 and 41–45 of 45; minOf caps
    // the last range.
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
