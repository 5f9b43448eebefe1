package com.welvavo

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.welvavo.ai.AiFeature
import com.welvavo.ai.AiPayloadInspectorLog
import com.welvavo.ai.AiSearchPayloadBuilder
import java.net.HttpURLConnection
import java.net.URL
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyDivesViewModel(application: Application) : AndroidViewModel(application) {

    // ── Storage / services ────────────────────────────────────────────────────
    private val repository       = DiveRepository(application)
    private val equipmentStorage = EquipmentStorage(application)
    private val tripStorage      = TripStorage(application)
    private val briefingStorage  = BriefingStorage(application)
    private val hydrationStorage = HydrationStorage(application)
    private val profileStorage = DiverProfileStorage(application)
    private val riskSettingsStorage = RiskFactorSettingsStorage(application)

    private val _allDives = MutableStateFlow<List<DiveLog>>(emptyList())
    val dives: StateFlow<List<DiveLog>> get() = _allDives

    private val _selectedDive = MutableStateFlow<DiveLog?>(null)
    val selectedDive: StateFlow<DiveLog?> get() = _selectedDive

    /**
     * Asks Gemini which of the given dives match the query and returns the ids of those
     * dives; ids the model answers that are not among [dives] are dropped.
     */
    @Throws(Exception::class)
    private fun callGeminiSearch(
        apiKey: String,
        modelSlug: String,
        query: String,
        dives: List<DiveLog>,
        interviews: List<PostDiveInterview>
    ): Set<String> {
        val gson = Gson()
        val result = AiSearchPayloadBuilder.buildPrompt(query, dives, interviews)
        val prompt = result.prompt
        // Only the intent, dive count and prompt length are logged, never the prompt text itself.
        AiPayloadInspectorLog.log(
            AiFeature.AI_SEARCH,
            "intent=${result.intent} dives=${result.divesConsidered} promptLen=${prompt.length}"
        )
        val url = "https://generativelanguage.googleapis.com/v1/models/$modelSlug:generateContent"
        val body = gson.toJson(
            mapOf(
                "contents" to listOf(
                    mapOf(
                        "role" to "user",
                        "parts" to listOf(mapOf("text" to prompt))
                    )
                )
            )
        )
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("x-goog-api-key", apiKey)
        connection.doOutput = true
        // Connect timeout is 20 s; read timeout is 90 s, allowing for slow generation.
        connection.connectTimeout = 20000
        connection.readTimeout = 90000
        connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }

        val responseCode = connection.responseCode
        // Any status other than 200 throws, carrying the error body or "HTTP <code>" when there is
        // none.
        if (responseCode != 200) {
            val errorBody = connection.errorStream?.bufferedReader(Charsets.UTF_8)?.readText()
                ?: "HTTP $responseCode"
            throw Exception("Gemini $responseCode: $errorBody")
        }
        val responseBody = connection.inputStream.bufferedReader(Charsets.UTF_8).readText()
        connection.disconnect()

        // If candidates, content, parts or text is missing, the result is an empty set rather than
        // an error.
        val text = gson.fromJson(responseBody, JsonObject::class.java)
            ?.getAsJsonArray("candidates")
            ?.get(0)
            ?.asJsonObject
            ?.getAsJsonObject("content")
            ?.getAsJsonArray("parts")
            ?.get(0)
            ?.asJsonObject
            ?.get("text")
            ?.asString
            ?.trim()
            ?: return emptySet()
        // The model answers "NONE" (any case) when no dive matches.
        if (text.equals("NONE", ignoreCase = true) || text.isBlank()) return emptySet()

        val knownIds = dives.map { it.id }.toSet()
        // Only ids that belong to the dives sent are kept. For example, "a1, b2, zz" with known
        // ids a1 and b2 gives {a1, b2}.
        return text.split(",").map { it.trim() }.filter { it in knownIds }.toSet()
    }

    fun saveDive(dive: DiveLog, briefingLink: BriefingLinkRef? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val existingDive = _selectedDive.value
            // The original briefing link comes from the stored list when the dive is found there,
            // and from the selected dive otherwise.
            val existingInMemory = _allDives.value.firstOrNull { it.id == dive.id } ?: existingDive
            val originalBriefingLink = existingInMemory?.let {
                if (
                    !it.linkedBriefingDayId.isNullOrBlank() &&
                    !it.linkedBriefingDiveId.isNullOrBlank()
                ) {
                    BriefingLinkRef(
                        briefingDayId = it.linkedBriefingDayId,
                        briefingDiveId = it.linkedBriefingDiveId
                    )
                } else {
                    null
                }
            }
            // True only when a link existed before and is now gone or points to a different day or
            // dive. A first-time link never counts as changed.
            val briefingLinkChangedOrRemoved = originalBriefingLink != null &&
                (briefingLink == null ||
                    originalBriefingLink.briefingDayId != briefingLink.briefingDayId ||
                    originalBriefingLink.briefingDiveId != briefingLink.briefingDiveId)
            val updated = dive.copy(
                sac = dive.gasMixes.firstOrNull()?.let { calculateSac(it, dive.avgDepth, dive.divetime) },
                linkedBriefingDayId = briefingLink?.briefingDayId,
                linkedBriefingDiveId = briefingLink?.briefingDiveId
            )

            // Bump actual_dives for equipment added to this dive (new entries only)
            val previousIds = existingDive?.equipmentIds ?: emptyList()
            // Equipment is compared with the selected dive, not the in-memory copy. With no
            // selected dive, every equipment id on this dive counts as new and gets its count
            // bumped.
            val addedEquipmentIds = dive.equipmentIds.filter { it !in previousIds }
            addedEquipmentIds.forEach { equipId ->
                val equip = equipmentStorage.getAll().firstOrNull { it.id == equipId }
                if (equip != null) {
                    equipmentStorage.update(equip.copy(actualDives = equip.actualDives + 1))
                }
            }

            val shouldRefreshContextSnapshots = shouldRefreshSnapshots(
                existing = existingInMemory,
                updated = updated,
                briefingLink = briefingLink
            )
            // With no link, planned context is cleared. Snapshots are rebuilt only when
            // shouldRefreshSnapshots says so; otherwise the dive keeps the snapshots it already
            // carries.
            val updatedWithSnapshots = if (briefingLink == null) {
                updated.clearPlannedDiveContext()
            } else if (shouldRefreshContextSnapshots) {
                val linked = briefingStorage.findLinkedDive(
                    briefingLink.briefingDayId,
                    briefingLink.briefingDiveId
                )
                // If the briefing dive can't be found, the dive is saved with its new link ids but
                // no new snapshots.
                if (linked != null) {
                    val trip = if (dive.tripId != null) {
                        tripStorage.getAll().firstOrNull { it.id == dive.tripId }
                    } else {
                        null
                    }
                    val profile = profileStorage.get()
                    val todayHydration = hydrationStorage.getToday()
                    val existingLocation = dive.diveSite
                    // A site the diver typed wins over the briefing's site name. A blank briefing
                    // name leaves the diver's value as it is.
                    val effectiveLocation = when {
                        !existingLocation.isNullOrBlank() -> existingLocation
                        linked.dive.siteName.isNotBlank() -> linked.dive.siteName
                        else -> dive.diveSite
                    }
                    updated.copy(
                        diveSite = effectiveLocation,
                        linkedBriefingDayId = briefingLink.briefingDayId,
                        linkedBriefingDiveId = briefingLink.briefingDiveId,
                        biometricsSnapshot = DiveContextSnapshotBuilders.buildBiometricsSnapshot(
                            diveDatetime = dive.datetime,
                            profile = profile,
                            trip = trip
                        ),
                        environmentSnapshot = DiveContextSnapshotBuilders.buildEnvironmentSnapshot(linked.day),
                        plannedRiskSnapshot = DiveContextSnapshotBuilders.buildPlannedSnapshot(linked.day, linked.dive),
                        hydrationSnapshot = DiveContextSnapshotBuilders.buildHydrationSnapshot(
                            profile = profile,
                            trip = trip,
                            day = linked.day,
                            hydrationConsumed = todayHydration.consumedMl,
                            hydrationGlasses = todayHydration.glasses
                        ),
                        recoveryComplianceSnapshot = DiveContextSnapshotBuilders.buildRecoveryComplianceSnapshot(
                            currentDive = updated,
                            briefingDay = linked.day,
                            briefingDive = linked.dive,
                            allDives = _allDives.value,
                            profile = profile,
                            globalRiskConfig = riskSettingsStorage.get(),
                            surfaceIntervalPolicy = SurfaceIntervalPolicyStorage(getApplication()).get()
                        )
                    )
                } else {
                    updated
                }
            } else {
                updated
            }

            // The dive is saved before renumbering so its number reflects the new position.
            repository.updateDive(updatedWithSnapshots)
            repository.renumberAllDives()

            // The old briefing slot is unlinked before the new one is linked, and both happen only
            // after the dive is stored.
            if (briefingLinkChangedOrRemoved && originalBriefingLink != null) {
                briefingStorage.markDiveUnlinked(
                    originalBriefingLink.briefingDayId,
                    originalBriefingLink.briefingDiveId
                )
            }

            if (briefingLink != null) {
                briefingStorage.markDiveLinked(
                    briefingLink.briefingDayId,
                    briefingLink.briefingDiveId,
                    updatedWithSnapshots.id
                )
            }

            // Reload all dives after renumbering and publish them on the main thread.
            val dives = repository.loadAllDivesIncludingDeleted()
            // Flow values are published on the main thread; all storage work above runs on IO.
            withContext(Dispatchers.Main) {
                publishDives(dives, updatedWithSnapshots)
            }
        }
    }

}
