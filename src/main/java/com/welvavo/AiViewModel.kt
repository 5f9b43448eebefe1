/*
 * Drives an AI chat screen backed by the Gemini REST API: it keeps the API key and chosen model in
 * SecurePrefs, lists models that support generateContent, and streams replies token by token into
 * the messages flow. The screen pushes logbook data (dives, profile, trips, interviews, briefing,
 * equipment) through the set* methods, and buildGeminiRequest reads those flows when a request is
 * built. It hands them with the active agent to AiScreenPayloadBuilder and prefixes the result,
 * plus SYSTEM_PROMPT, to the first history message. sendMessage appends the user message and an
 * empty streaming placeholder before streamGemini runs, and buildGeminiRequest relies on that
 * placeholder being last. stopGeneration ends a stream through both the cancelled flag and job
 * cancellation, while private helpers turn dives, profile, briefing and risk data into plain-text
 * context lines.
 */
package com.welvavo

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.welvavo.ai.AiFeature
import com.welvavo.ai.AiPayloadInspectorLog
import com.welvavo.ai.AiScreenAgent
import com.welvavo.ai.AiScreenContext
import com.welvavo.ai.AiScreenPayloadBuilder
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * State lives in MutableStateFlows exposed read-only to the UI; network work runs on
 * Dispatchers.IO inside viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
class AiViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG                  = "AiViewModel"
        private const val PREFS_NAME           = "divesync_ai"
        private const val PREF_SELECTED_MODEL  = "gemini_selected_model"
        /**
         * Caps how many prior messages buildGeminiRequest sends; older turns are left out of the
         * request but stay in messages.
         */
        private const val MAX_HISTORY          = 20
        private const val GEMINI_BASE          = "https://generativelanguage.googleapis.com"
        private const val GEMINI_MODELS_URL    = "$GEMINI_BASE/v1beta/models"
        private const val PREF_API_KEY         = "gemini_api_key"
        
        /**
         * Not sent as a separate system field: buildGeminiRequest joins it with the routed context
         * payload and prepends both to the text of the first message in the request.
         */
        private const val SYSTEM_PROMPT =
            "You are Sentinel Dive AI, an expert dive-log analyst assistant.\n" +
            "You help scuba divers understand their dive profiles, identify patterns, assess risks, and get the most out of their logbook data.\n" +
            "Answer concisely. When a dive log is provided as context, refer to its specific numbers (depth, duration, gas, events, etc.) in your reply.\n" +
            "Use metric units unless the user asks otherwise."
    }

    /**
     * Holds the API key and selected model under PREF_API_KEY and PREF_SELECTED_MODEL; the getters
     * below read this store on each call instead of caching.
     */
    private val prefs = SecurePrefs.get(application, PREFS_NAME)
    private val gson  = Gson()

    /**
     * Starts as Ready only when both a key and a model are stored; a key saved without a model
     * still reads as NoApiKey, which sendMessage treats as not ready.
     */
    private val _modelStatus = MutableStateFlow(
        if (prefs.getString(PREF_API_KEY, null).isNullOrBlank() || prefs.getString(PREF_SELECTED_MODEL, null).isNullOrBlank()) ModelStatus.NoApiKey else ModelStatus.Ready
    )
    val modelStatus: StateFlow<ModelStatus> = _modelStatus

    private val _modelsFetchState = MutableStateFlow<ModelsFetchState>(ModelsFetchState.Idle)
    val modelsFetchState: StateFlow<ModelsFetchState> = _modelsFetchState

    /**
     * A null from the store collapses to an empty string, so collectors see "" when no model has
     * been chosen.
     */
    private val _selectedModel = MutableStateFlow(prefs.getString(PREF_SELECTED_MODEL, "") ?: "")
    val selectedModel: StateFlow<String> = _selectedModel

    init {
        // Clean up old local model files
        val modelsDir = File(application.filesDir, "models")
        if (modelsDir.exists()) {
            modelsDir.deleteRecursively()
            Log.i(TAG, "Cleaned up old local model files")
        }
    }

    /**
     * Reads the store directly, so it reflects the latest save even if the selectedModel flow is
     * not collected; geminiStreamUrl depends on it.
     */
    fun getSelectedModel(): String = prefs.getString(PREF_SELECTED_MODEL, "") ?: ""

    /**
     * Read fresh on each access; sendMessage and sendMessageSilent take one snapshot per call so a
     * whole request uses a single key.
     */
    val apiKey: String get() = prefs.getString(PREF_API_KEY, "") ?: ""

    /**
     * The key is trimmed before saving but the model name is stored as given; status becomes Ready
     * only when both are non-blank, so a key of "  " with any model gives NoApiKey.
     */
    fun saveApiKeyAndModel(key: String, model: String) {
        val trimmed = key.trim()
        prefs.edit().putString(PREF_API_KEY, trimmed).putString(PREF_SELECTED_MODEL, model).apply()
        _selectedModel.value = model
        _modelStatus.value = if (trimmed.isNotBlank() && model.isNotBlank()) ModelStatus.Ready else ModelStatus.NoApiKey
    }

    /**
     * Updates store and flow but leaves modelStatus as it is; only saveApiKeyAndModel and
     * clearApiKey recompute status.
     */
    fun saveSelectedModel(model: String) {
        prefs.edit().putString(PREF_SELECTED_MODEL, model).apply()
        _selectedModel.value = model
    }

    /**
     * Resets every key-related flow together so the screen returns to its no-key state and any
     * fetched model list is discarded.
     */
    fun clearApiKey() {
        prefs.edit().remove(PREF_API_KEY).remove(PREF_SELECTED_MODEL).apply()
        _selectedModel.value = ""
        _modelsFetchState.value = ModelsFetchState.Idle
        _modelStatus.value   = ModelStatus.NoApiKey
    }

    /**
     * Uses the key passed in rather than the stored one, so a key can be tried before it is saved.
     * Progress goes to modelsFetchState: Loading at once, then Success with the filtered list or
     * Error.
     */
    fun fetchAvailableModels(apiKey: String) {
        _modelsFetchState.value = ModelsFetchState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val conn = (URL(GEMINI_MODELS_URL).openConnection() as HttpURLConnection).apply {
                    requestMethod  = "GET"
                    // The key is trimmed here too, matching how saveApiKeyAndModel stores it.
                    setRequestProperty("x-goog-api-key", apiKey.trim())
                    connectTimeout = 12_000
                    readTimeout    = 12_000
                }
                val code = conn.responseCode
                if (code == 200) {
                    val body  = conn.inputStream.bufferedReader().readText()
                    conn.disconnect()
                    val json  = gson.fromJson(body, JsonObject::class.java)
                    // A 200 reply without a models array is reported as an empty successful list
                    // rather than as an error.
                    val arr   = json.getAsJsonArray("models") ?: run {
                        _modelsFetchState.value = ModelsFetchState.Success(emptyList()); return@launch
                    }
                    // Entries without a name are dropped and a missing displayName falls back to
                    // the name; only models whose supportedGenerationMethods contain
                    // generateContent are kept.
                    val models = arr.mapNotNull { el ->
                        val obj    = el.asJsonObject
                        val name   = obj.get("name")?.asString ?: return@mapNotNull null
                        val display = obj.get("displayName")?.asString ?: name
                        val methods = obj.getAsJsonArray("supportedGenerationMethods")
                            ?.map { it.asString } ?: emptyList()
                        if (methods.contains("generateContent")) GeminiModel(name, display) else null
                    }
                    _modelsFetchState.value = ModelsFetchState.Success(models)
                } else {
                    // The error body may be absent, in which case the text is just the status;
                    // either way only its first 120 characters reach the UI, as in "Error 403: …".
                    val err = conn.errorStream?.bufferedReader()?.readText() ?: "HTTP $code"
                    conn.disconnect()
                    _modelsFetchState.value = ModelsFetchState.Error("Error $code: ${err.take(120)}")
                }
            } catch (e: Exception) {
                // Catches connection failures, timeouts and malformed JSON; a null message becomes
                // "Network error".
                _modelsFetchState.value = ModelsFetchState.Error(e.localizedMessage ?: "Network error")
            }
        }
    }

    /**
     * Any "models/" prefix is stripped because the path already contains /models/, and a blank
     * selection falls back to a fixed model. Example: "models/abc" gives
     * …/v1/models/abc:streamGenerateContent?alt=sse, where alt=sse asks for a server-sent event
     * stream.
     */
    private fun geminiStreamUrl(): String {
        val modelPath = getSelectedModel().removePrefix("models/").ifBlank { "gemini-2.0-flash-lite" }
        return "$GEMINI_BASE/v1/models/${modelPath}:streamGenerateContent?alt=sse"
    }

    /**
     * Ordered oldest first; during generation the last entry is the assistant placeholder that
     * streaming rewrites in place.
     */
    internal val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>> = _messages

    private val _isGenerating = MutableStateFlow(false)
    val isGenerating: StateFlow<Boolean> = _isGenerating

    /**
     * Read by buildGeminiRequest to steer how AiScreenPayloadBuilder routes context; clearChat
     * resets it to AUTO_SELECT.
     */
    private val _activeAgent = MutableStateFlow<AiScreenAgent>(AiScreenAgent.AUTO_SELECT)
    val activeAgent: StateFlow<AiScreenAgent> = _activeAgent

    /**
     * Dives pinned for the next question; isSpecificContext mirrors whether this list is non-empty
     * and is kept in step only through setContextDives and clearChat.
     */
    private val _contextDives = MutableStateFlow<List<DiveLog>>(emptyList())
    val contextDives: StateFlow<List<DiveLog>> = _contextDives

    private val _isSpecificContext = MutableStateFlow(false)
    val isSpecificContext: StateFlow<Boolean> = _isSpecificContext

    /**
     * Filled from outside by the set* methods and read by buildGeminiRequest and the formatting
     * helpers; their values are taken when a request is built, so later pushes do not change a
     * reply already started.
     */
    private val _allDives = MutableStateFlow<List<DiveLog>>(emptyList())
    private val _diverProfile = MutableStateFlow<DiverProfile?>(null)
    private val _allTrips = MutableStateFlow<List<DiveTrip>>(emptyList())
    private val _allInterviews = MutableStateFlow<List<PostDiveInterview>>(emptyList())
    private val _briefingCoordinates = MutableStateFlow<List<SyncedDiveSite>>(emptyList())
    private val _activeBriefing = MutableStateFlow<BriefingDay?>(null)
    private val _allEquipment = MutableStateFlow<List<Equipment>>(emptyList())

    /**
     * Context changes go through here so the two flows stay consistent.
     */
    fun setContextDives(dives: List<DiveLog>) {
        _contextDives.value = dives
        _isSpecificContext.value = dives.isNotEmpty()
    }

    /**
     * Null clears the pinned context; a dive pins exactly that one.
     */
    fun setDiveContext(dive: DiveLog?) {
        if (dive == null) {
            setContextDives(emptyList())
        } else {
            setContextDives(listOf(dive))
        }
    }

    fun setAllDives(dives: List<DiveLog>) {
        _allDives.value = dives
    }

    fun setDiverProfile(profile: DiverProfile) {
        _diverProfile.value = profile
    }

    fun setAllTrips(trips: List<DiveTrip>) {
        _allTrips.value = trips
    }

    fun setAllInterviews(interviews: List<PostDiveInterview>) {
        _allInterviews.value = interviews
    }

    fun setBriefingCoordinates(coords: List<SyncedDiveSite>) {
        _briefingCoordinates.value = coords
    }

    fun setActiveBriefing(briefing: BriefingDay?) {
        _activeBriefing.value = briefing
    }

    fun setAllEquipment(equipment: List<Equipment>) {
        _allEquipment.value = equipment
    }

    fun setActiveAgent(agent: AiScreenAgent) {
        _activeAgent.value = agent
    }

    /**
     * Acts as a tap toggle: the single pinned dive unpins itself, and any other dive replaces the
     * whole selection with just that dive, even when several were pinned.
     */
    fun toggleDiveContext(dive: DiveLog) {
        val current = _contextDives.value
        // Compared by id, not by object, so a reloaded copy of the same dive still toggles off.
        if (current.size == 1 && current[0].id == dive.id) {
            setContextDives(emptyList())
        } else {
            setContextDives(listOf(dive))
        }
    }

    /**
     * Holds only the latest generation job; stopGeneration cancels this one.
     */
    private var generateJob: Job? = null

    /**
     * Appends the user message here; the job then appends an empty streaming assistant message,
     * streams tokens into it and finally replaces it with the trimmed text.
     */
    fun sendMessage(text: String) {
        if (text.isBlank()) return
        // Input is ignored while status is not Ready; a stored key that has gone blank flips
        // status back to NoApiKey.
        if (_modelStatus.value != ModelStatus.Ready) return
        val key = apiKey
        if (key.isBlank()) { _modelStatus.value = ModelStatus.NoApiKey; return }

        _messages.value = _messages.value + ChatMessage(ChatMessage.Role.User, text.trim())

        generateJob = viewModelScope.launch(Dispatchers.IO) {
            _isGenerating.value = true
            // Reset per job so an earlier stop does not end this stream at once; streamGemini
            // polls it between lines.
            cancelled = false
            // Must be appended before streamGemini runs, because buildGeminiRequest drops the last
            // message expecting it to be this placeholder.
            val assistantMsg = ChatMessage(ChatMessage.Role.Assistant, "", isStreaming = true)
            _messages.value = _messages.value + assistantMsg
            val buffer = StringBuilder()

            try {
                // streamGemini blocks this IO coroutine while reading; each token grows buffer and
                // rewrites the last list entry with the whole text so far.
                streamGemini(geminiStreamUrl(), key) { token ->
                    ensureActive()
                    // ensureActive on the line above throws once the job is cancelled, which
                    // unwinds streamGemini into the catch below.
                    buffer.append(token)
                    _messages.value = _messages.value.toMutableList().also {
                        it[it.lastIndex] = ChatMessage(ChatMessage.Role.Assistant, buffer.toString(), isStreaming = true)
                    }
                }
            } catch (e: Exception) {
                // CancellationException is also an Exception, so a stop lands here too; the
                // cancelled flag keeps it from showing as an error.
                Log.e(TAG, "Gemini error", e)
                // An error is shown only when nothing has streamed, so a failure mid-reply keeps
                // the partial answer. Example: a 400 reply yields "Error: Gemini 400: …" as the
                // assistant message.
                if (buffer.isEmpty() && !cancelled) buffer.append("Error: ${e.message}")
            }
            // After cancellation the job leaves the list alone; stopGeneration has already marked
            // the last message as no longer streaming.
            if (!isActive) return@launch

            val final = _messages.value.toMutableList()
            if (final.isNotEmpty()) {
                // Replaces whatever is last with a non-streaming message holding the trimmed text;
                // the size check guards a list emptied meanwhile.
                final[final.lastIndex] = ChatMessage(ChatMessage.Role.Assistant, buffer.toString().trim())
                _messages.value = final
            }
            _isGenerating.value = false
        }
    }

    /**
     * Sends a one-off prompt with no chat history, system prompt or dive context, and each call
     * returns its own flow. Success is emitted again for every token with the growing text; no
     * separate state marks the end of the stream.
     */
    fun sendMessageSilent(prompt: String): StateFlow<AiSilentState> {
        val stateFlow = MutableStateFlow<AiSilentState>(AiSilentState.Idle)
        val key = apiKey
        if (key.isBlank()) {
            stateFlow.value = AiSilentState.Error("Gemini API key is missing.")
            return stateFlow
        }

        // Unlike sendMessage this does not check modelStatus, only that a key is stored.
        stateFlow.value = AiSilentState.Loading

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val conn = (URL(geminiStreamUrl()).openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("x-goog-api-key", key)
                    doOutput        = true
                    connectTimeout  = 15_000
                    readTimeout     = 15_000
                }

                // Gson serialises this as
                // {"contents":[{"role":"user","parts":[{"text":prompt}]}]}.
                val body = mapOf(
                    "contents" to listOf(
                        mapOf("role" to "user", "parts" to listOf(mapOf("text" to prompt)))
                    )
                )
                conn.outputStream.use { it.write(gson.toJson(body).toByteArray()) }

                val code = conn.responseCode
                if (code == 200) {
                    val buffer = StringBuilder()
                    conn.inputStream.bufferedReader().use { reader ->
                        var line: String? = reader.readLine()
                        while (line != null) {
                            // In server-sent events only lines starting with "data: " carry JSON;
                            // blank separators and other fields are skipped.
                            if (!line.startsWith("data: ")) { line = reader.readLine(); continue }
                            val data = line.removePrefix("data: ").trim()
                            if (data == "[DONE]") break
                            try {
                                val obj = gson.fromJson(data, JsonObject::class.java)
                                // Takes the text of the first part of the first candidate; any
                                // missing level yields an empty token, and a chunk that fails to
                                // parse is dropped by the catch.
                                val token = obj?.getAsJsonArray("candidates")?.get(0)?.asJsonObject?.getAsJsonObject("content")?.getAsJsonArray("parts")?.get(0)?.asJsonObject?.get("text")?.asString ?: ""
                                if (token.isNotEmpty()) {
                                    buffer.append(token)
                                    // If a 200 stream yields no text at all, the state stays
                                    // Loading.
                                    stateFlow.value = AiSilentState.Success(buffer.toString())
                                }
                            } catch (_: Exception) {}
                            line = reader.readLine()
                        }
                    }
                } else {
                    // The error body is cut to 100 characters; a missing body reads as "Unknown".
                    val err = conn.errorStream?.bufferedReader()?.use { it.readText() }?.take(100) ?: "Unknown"
                    stateFlow.value = AiSilentState.Error("Gemini Error ($code): $err")
                }
                conn.disconnect()
            } catch (e: Exception) {
                stateFlow.value = AiSilentState.Error("Network Error: ${e.localizedMessage}")
            }
        }

        return stateFlow
    }

    @Volatile private var cancelled = false

    /**
     * Posts the body built from current messages and reads the SSE reply line by line, passing
     * each non-empty text chunk to onToken on the calling thread. A non-200 status throws with the
     * error body; the loop ends on [DONE], end of stream or cancelled.
     */
    private fun streamGemini(url: String, apiKey: String, onToken: (String) -> Unit) {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("x-goog-api-key", apiKey)
            doOutput        = true
            connectTimeout  = 15_000
            // HttpURLConnection applies the read timeout per blocking read, so a long reply may
            // exceed 60 s as long as chunks keep arriving.
            readTimeout     = 60_000
        }
        // Built from _messages at this moment, after the connection is configured and before the
        // body is written.
        val historyJson = buildGeminiRequest()
        conn.outputStream.use { it.write(historyJson.toByteArray()) }
        val code = conn.responseCode
        if (code != 200) {
            val err = conn.errorStream?.bufferedReader()?.use { it.readText() } ?: "HTTP $code"
            conn.disconnect()
            throw Exception("Gemini $code: $err")
        }
        conn.inputStream.bufferedReader().use { reader ->
            var line: String? = reader.readLine()
            // cancelled is checked only after a line is read, so a stop takes effect at the next
            // line or when the blocking read returns.
            while (line != null && !cancelled) {
                if (line.startsWith("data: ")) {
                    val data = line.removePrefix("data: ").trim()
                    if (data == "[DONE]") break
                    try {
                        val obj = gson.fromJson(data, JsonObject::class.java)
                        // Same extraction as in sendMessageSilent; null or empty tokens are not
                        // forwarded.
                        val tok = obj?.getAsJsonArray("candidates")?.get(0)?.asJsonObject?.getAsJsonObject("content")?.getAsJsonArray("parts")?.get(0)?.asJsonObject?.get("text")?.asString
                        if (!tok.isNullOrEmpty()) onToken(tok)
                    } catch (_: Exception) {}
                }
                line = reader.readLine()
            }
        }
        conn.disconnect()
    }

    /**
     * Produces the streaming request body: recent history with roles mapped to user and model,
     * with the system prompt and routed context merged into the first entry.
     */
    private fun buildGeminiRequest(): String {
        // dropLast(1) removes the empty assistant placeholder and takeLast keeps the newest
        // MAX_HISTORY; with 25 messages plus the placeholder, messages 6 to 25 are sent.
        val history = _messages.value.dropLast(1).takeLast(MAX_HISTORY)
        // The newest user message, normally the one just sent, is what AiScreenPayloadBuilder
        // routes on.
        val lastUserQuery = history.lastOrNull { it.role == ChatMessage.Role.User }?.text ?: ""

        val contextState = AiScreenContext(
            lastUserQuery,
            _contextDives.value,
            _allDives.value,
            _diverProfile.value,
            _allTrips.value,
            _allInterviews.value,
            _briefingCoordinates.value,
            _activeBriefing.value,
            _allEquipment.value
        )

        // The builder decides from the agent and context state which sections go into the text;
        // only its text and routing labels are used here.
        val payload = AiScreenPayloadBuilder.build(_activeAgent.value, contextState)
        
        // Log routed category/section to AiPayloadInspectorLog
        AiPayloadInspectorLog.log(
            AiFeature.AI_SCREEN,
            "agent=${_activeAgent.value} primary=${payload.routed.primary} secondary=${payload.routed.secondary} textLen=${payload.text.length}"
        )

        val finalSystem = "$SYSTEM_PROMPT\n\n${payload.text}"

        // Assistant turns are sent with role "model" and all others as "user".
        val contents = history.map {
            mapOf("role" to if (it.role == ChatMessage.Role.User) "user" else "model", "parts" to listOf(mapOf("text" to it.text)))
        }.toMutableList()
        
        // The combined prompt goes in front of whichever entry is first after truncation, keeping
        // that entry's role, so a trimmed history can begin with a model turn carrying it.
        if (contents.isNotEmpty()) {
            val firstUserMsg = contents[0]
            // Entries built above hold parts as a list with one map, so the first map's text is
            // the original message.
            val textMap = (firstUserMsg["parts"] as List<*>).filterIsInstance<Map<*, *>>().firstOrNull()
            val firstText = textMap?.get("text") as? String ?: ""
            contents[0] = mapOf(
                "role" to firstUserMsg["role"]!!,
                "parts" to listOf(mapOf("text" to "$finalSystem\n\n$firstText"))
            )
        }

        val body = mapOf("contents" to contents)
        return gson.toJson(body)
    }

    /**
     * Stops in two ways: the flag ends streamGemini's read loop and cancel makes the next
     * ensureActive throw. The last message keeps its partial text but is marked as no longer
     * streaming.
     */
    fun stopGeneration() { 
        cancelled = true
        generateJob?.cancel()
        _isGenerating.value = false
        val list = _messages.value.toMutableList()
        if (list.lastOrNull()?.isStreaming == true) {
            list[list.lastIndex] = list.last().copy(isStreaming = false)
            _messages.value = list
        }
    }

    /**
     * Removes by identity, so only that exact instance goes; streaming replaces the last message
     * with new instances, so a reference taken mid-stream will not match the final one.
     */
    fun deleteMessage(msg: ChatMessage) { _messages.value = _messages.value.filter { it !== msg } }
    fun clearChat() { 
        // Stopping first keeps a running job from writing tokens into the emptied list.
        stopGeneration()
        _messages.value = emptyList()
        _contextDives.value = emptyList()
        _isSpecificContext.value = false
        _activeAgent.value = AiScreenAgent.AUTO_SELECT
    }
    
    // --- Context Helpers ---

    private fun summariseBuhlmann(d: DiveLog): String? {
        // Labels the dive's own GF pair, or states the 30/85 pair that the on-the-fly computation
        // below also falls back to.
        val gfSuffix = if (d.gfLow != null) "GF ${d.gfLow}/${d.gfHigh}" else "assumed GF 30/85"

        // Prefer the value persisted in the DB
        val maxCeiling = d.buhlmannMaxCeiling
        val decoMinutes = d.buhlmannDecoMinutes

        // Both stored values must be present; a ceiling of zero or less means no deco obligation.
        if (maxCeiling != null && decoMinutes != null) {
            return if (maxCeiling <= 0.0) "Bühlmann ZHL-16C ($gfSuffix): no deco obligation"
            else "Bühlmann ZHL-16C ($gfSuffix): max ceiling ${"%.1f".format(maxCeiling)} m, ~${decoMinutes} min in deco"
        }

        // Fallback: compute on-the-fly (only when samples are loaded)
        if (d.samples.isEmpty()) return null
        // Gradient factors are stored as percentages and passed as fractions, so 30 becomes 0.30.
        val low = (d.gfLow ?: 30) / 100.0
        val high = (d.gfHigh ?: 85) / 100.0
        // Returns null when BuhlmannModel gives no summary, so no Bühlmann line is added.
        val summary = BuhlmannModel.summarize(d.samples, d.gasMixes, low, high) ?: return null
        return if (summary.maxCeilingM <= 0.0) "Bühlmann ZHL-16C ($gfSuffix): no deco obligation"
        else "Bühlmann ZHL-16C ($gfSuffix): max ceiling ${"%.1f".format(summary.maxCeilingM)} m, ~${summary.decoMinutes} min in deco"
    }

    /**
     * Builds the compact risk line for the logbook overview; if any of the three DSSG values is
     * missing the line is left out.
     */
    private fun summariseRisk(d: DiveLog): String? {
        val adjusted = d.dssgAdjusted ?: return null
        val raw = d.dssgRaw ?: return null
        val status = d.dssgStatus ?: return null
        val surfaceStr = "%.3f".format(raw)
        val adjustedStr = "%.3f".format(adjusted)
        // Shown when either modifier exists, with "?" standing in for the absent one.
        val modifierStr = if (d.workload != null || d.thermalComfort != null) {
            " (workload=${d.workload ?: "?"}, thermal=${d.thermalComfort ?: "?"})"
        } else ""
        return "Risk: surfaceGF=$surfaceStr, personalized=$adjustedStr, level=$status$modifierStr"
    }

    /**
     * Each biometric and risk field comes from the trip when the trip sets it and from the profile
     * otherwise; age and default gradient factors come only from the profile.
     */
    private fun formatDiverProfile(profile: DiverProfile, trip: DiveTrip? = null): String {
        val sb = StringBuilder()

        // Specificity Fallback Logic
        val weight = trip?.weightKg ?: profile.weightKg
        val height = trip?.heightCm ?: profile.heightCm
        val fitness = trip?.fitnessLevel ?: profile.fitnessLevel
        val sex = trip?.biologicalSex ?: profile.biologicalSex
        val smoking = trip?.smokingStatus ?: profile.smokingStatus
        val pfo = trip?.pfoStatus ?: profile.pfoStatus
        val dcs = trip?.dcsHistory ?: profile.dcsHistory

        val overrideSuffix = " (trip override)"

        if (profile.age != null) sb.appendLine("Age: ${profile.age} years")

        // BMI is kg divided by metres squared. Example: 180 cm and 81 kg give 81 / 3.24 = 25.0,
        // which fails the < 25.0 test and is labelled Overweight.
        if (height != null && weight != null) {
            val heightM = height / 100.0
            val bmi = weight / (heightM * heightM)
            val bmiLabel = when {
                bmi < 18.5 -> "Underweight"
                bmi < 25.0 -> "Normal"
                bmi < 30.0 -> "Overweight"
                else -> "Obese"
            }
            sb.appendLine("Height: ${"%.0f".format(height)} cm  Weight: ${"%.1f".format(weight)} kg  BMI: ${"%.1f".format(bmi)} ($bmiLabel)")
            // The override note appears when the trip supplies height or weight, even if the other
            // value came from the profile.
            if (trip?.weightKg != null || trip?.heightCm != null) {
                sb.appendLine("  ↑ Biometrics overridden by trip \"${trip.name}\"")
            }
        } else {
            if (height != null) sb.appendLine("Height: ${"%.0f".format(height)} cm")
            if (weight != null) sb.appendLine("Weight: ${"%.1f".format(weight)} kg")
        }

        if (sex != null) {
            // Enum names are shown in sentence case, so a constant ABC prints as Abc.
            val sexLabel = sex.name.lowercase().replaceFirstChar { it.titlecase() }
            sb.appendLine("Biological sex: $sexLabel${if (trip?.biologicalSex != null) overrideSuffix else ""}")
        }
        if (fitness != null) {
            val fitnessLabel = fitness.name.lowercase().replaceFirstChar { it.titlecase() }
            sb.appendLine("Fitness level: $fitnessLabel${if (trip?.fitnessLevel != null) overrideSuffix else ""}")
        }

        val riskFactors = mutableListOf<String>()
        // These percentages are fixed prompt text, not computed here.
        if (smoking == SmokingStatus.YES) riskFactors.add("Smoker/Vaper — elevated M-value risk (+7% risk modifier)")
        when (pfo) {
            PfoStatus.YES -> riskFactors.add("PFO known — high neurological DCS risk (+12% risk modifier)")
            PfoStatus.NOT_SURE -> riskFactors.add("PFO uncertain (+5% risk modifier)")
            else -> {}
        }
        if (dcs == DcsHistory.YES) riskFactors.add("Previous DCS history — high susceptibility (+10% risk modifier)")

        if (riskFactors.isNotEmpty()) {
            sb.appendLine("Risk factors:")
            riskFactors.forEach { sb.appendLine("  • $it") }
        } else {
            sb.appendLine("Risk factors: None declared")
        }

        sb.appendLine("Default gradient factors: GF ${profile.defaultGfLow}/${profile.defaultGfHigh}")
        return sb.toString().trimEnd()
    }

    /**
     * Gives full detail for one dive; lines whose field is null or blank are skipped, while
     * number, date, max depth and duration are always written.
     */
    private fun formatDiveContext(d: DiveLog): String {
        val sb = StringBuilder()
        sb.appendLine("Dive #${d.diveNumber ?: "?"}: ${formatDateTime(d.datetime)}")
        if (!d.diveSite.isNullOrBlank()) sb.appendLine("Site: ${d.diveSite}")
        sb.appendLine("Max depth: ${formatDepth(d.maxDepth)}")
        if (d.avgDepth != null) sb.appendLine("Avg depth: ${formatDepth(d.avgDepth)}")
        sb.appendLine("Duration: ${formatDuration(d.divetime)}")
        if (d.minTemperature != null) sb.appendLine("Water temp: ${"%.1f".format(d.minTemperature)} °C")
        if (d.airTemperature != null) sb.appendLine("Air temp: ${"%.1f".format(d.airTemperature)} °C")
        if (!d.diveMode.isNullOrBlank()) sb.appendLine("Mode: ${d.diveMode}")
        if (!d.waterType.isNullOrBlank()) sb.appendLine("Water: ${d.waterType}")
        if (d.gfLow != null && d.gfHigh != null) sb.appendLine("Gradient factors: GF ${d.gfLow}/${d.gfHigh}")

        // Bühlmann decompression summary — uses persisted DB values when available,
        // falls back to on-the-fly computation only when samples are loaded.
        summariseBuhlmann(d)?.let { sb.appendLine(it) }
        summariseRiskExtended(d)?.let { sb.appendLine(it) }

        // The first interview whose diveId matches is used.
        val interview = _allInterviews.value.find { it.diveId == d.id }
        if (interview != null) {
            sb.appendLine("Post-dive Debriefing:")
            // Neuro and musculoskeletal are merged by taking the later enum constant, since enum
            // comparison follows declaration order.
            val neuroTotal = maxOf(interview.neuroSensory, interview.musculoskeletal)
            if (neuroTotal != SymptomSeverity.NONE) sb.appendLine("  - Neurological & Joint: ${neuroTotal.name}")
            if (interview.respiratory != SymptomSeverity.NONE) sb.appendLine("  - Respiratory & Chest: ${interview.respiratory.name}")
            if (interview.headEarsSinus != SymptomSeverity.NONE) sb.appendLine("  - Ears & Sinuses: ${interview.headEarsSinus.name}")
            if (interview.generalWellbeing != SymptomSeverity.NONE) sb.appendLine("  - External / Skin: ${interview.generalWellbeing.name}")
            
            interview.hydrationLitres?.let { sb.appendLine("  - Hydration: ${it}L today") }
            
            // Extra answers store severity as a string, so they are filtered on the literal
            // "NONE".
            interview.extraAnswers.filter { it.severity != "NONE" }.forEach { ans ->
                sb.appendLine("  - ${ans.question}: ${ans.severity}")
            }
            
            interview.comments?.let { sb.appendLine("  - Diver notes: $it") }
            interview.aiAnalysis?.let { sb.appendLine("  - Debriefing AI assessment: $it") }
        }

        // Ids with no matching equipment are dropped.
        val linkedEquipment = d.equipmentIds.mapNotNull { id ->
            _allEquipment.value.find { it.id == id }
        }
        if (linkedEquipment.isNotEmpty()) {
            sb.appendLine("Equipment used:")
            linkedEquipment.forEach { eq ->
                sb.appendLine("  • ${eq.type}: ${eq.brand} ${eq.model}")
            }
        }

        if (d.gasMixes.isNotEmpty()) {
            sb.appendLine("Gas mixes:")
            d.gasMixes.forEachIndexed { i, gm ->
                val gasLabel = formatGasMix(gm)
                // A dive-level SAC, when present, is printed on every mix; otherwise calculateSac
                // is called per mix with average depth and duration.
                val sac = d.sacLMin ?: calculateSac(gm, d.avgDepth, d.divetime)
                val sacStr = if (sac != null) "  SAC ${"%.1f".format(sac)} L/min" else ""
                // Pressures print only when both ends exist, truncated to whole bar: 200.0 and
                // 50.5 give 200→50 bar.
                val presStr = if (gm.startPressure != null && gm.endPressure != null)
                    "  ${gm.startPressure.toInt()}→${gm.endPressure.toInt()} bar" else ""
                val cylinderStr = if (gm.cylinderSize != null) "  ${gm.cylinderSize}L" else ""
                sb.appendLine("  ${i + 1}. $gasLabel$cylinderStr$presStr$sacStr")
            }
        }

        if (d.samples.isNotEmpty()) {
            sb.appendLine("Profile samples (downsampled):")
            sb.appendLine("  ${formatDiveSamples(d.samples)}")
        }

        if (d.events.isNotEmpty()) {
            sb.appendLine("Events (${d.events.size}):")
            // At most eight events are listed; event time is in seconds, so 125 prints as @2:05.
            d.events.take(8).forEach { e ->
                val min = e.time / 60
                val sec = e.time % 60
                sb.appendLine("  @${min}:${"%02d".format(sec)} ${e.type}: ${e.description}")
            }
            // Reports the remainder, so 11 events give "… and 3 more".
            if (d.events.size > 8) sb.appendLine("  … and ${d.events.size - 8} more")
        }

        if (d.rating != null) sb.appendLine("Rating: ${d.rating}/5")
        if (d.visibility != null) sb.appendLine("Visibility: ${d.visibility}/5")
        if (!d.buddy.isNullOrBlank()) sb.appendLine("Buddy: ${d.buddy}")
        if (!d.suit.isNullOrBlank()) sb.appendLine("Suit: ${d.suit}")
        if (d.totalWeight != null) sb.appendLine("Weight: ${"%.1f".format(d.totalWeight)} kg")
        if (d.waveSize != null) sb.appendLine("Wave size: ${d.waveSize}/5")
        if (d.surge != null) sb.appendLine("Surge: ${d.surge}/5")
        if (d.chill != null) sb.appendLine("Chill: ${d.chill}/5")
        if (!d.notes.isNullOrBlank()) sb.appendLine("Notes: ${d.notes}")
        if (!d.tags.isNullOrEmpty()) sb.appendLine("Tags: ${d.tags.joinToString()}")

        return sb.toString().trimEnd()
    }

    /**
     * The header counts every dive, but only the 15 newest by datetime are described, each with a
     * short block and the compact risk line.
     */
    private fun formatAllDivesContext(dives: List<DiveLog>): String {
        val sb = StringBuilder()
        sb.appendLine("Full logbook: ${dives.size} dives")
        sb.appendLine()
        
        dives.sortedByDescending { it.datetime }
            .take(15)
            .forEach { d ->
                sb.appendLine("=== Dive #${d.diveNumber ?: "?"} — ${formatDateTime(d.datetime)} ===")
                if (!d.diveSite.isNullOrBlank()) sb.appendLine("Site: ${d.diveSite}")
                sb.appendLine("Max depth: ${formatDepth(d.maxDepth)}")
                if (d.avgDepth != null) sb.appendLine("Avg depth: ${formatDepth(d.avgDepth)}")
                sb.appendLine("Duration: ${formatDuration(d.divetime)}")
                
                summariseRisk(d)?.let { sb.appendLine(it) }
                
                if (!d.notes.isNullOrBlank()) sb.appendLine("Notes: ${d.notes}")

                sb.appendLine()
            }
        return sb.toString().trimEnd()
    }

    /**
     * Lists up to five synced sites, the active briefing header and the plan rows that have any
     * content.
     */
    private fun formatBriefing(coords: List<SyncedDiveSite>, briefing: BriefingDay?): String {
        val sb = StringBuilder()
        if (coords.isNotEmpty()) {
            sb.appendLine("Recently recorded dive sites (briefing):")
            coords.take(5).forEach { site ->
                val time = try { 
                    // updatedAt is parsed as an ISO offset timestamp and shown as HH:mm in the
                    // device zone; any parse failure prints "?".
                    OffsetDateTime.parse(site.updatedAt)
                        .atZoneSameInstant(ZoneId.systemDefault())
                        .toLocalTime()
                        .format(DateTimeFormatter.ofPattern("HH:mm")) 
                } catch (_: Throwable) { "?" }
                sb.appendLine("  • ${site.name} @${time}: ${site.latitude}, ${site.longitude}")
            }
        }
        if (briefing != null) {
            // Only the first eight characters of the briefing id are shown.
            sb.appendLine("Active briefing: ${briefing.id.take(8)} (status=${briefing.status})")
            if (briefing.headerLatitude != null && briefing.headerLongitude != null) {
                sb.appendLine("Header GPS: ${briefing.headerLatitude}, ${briefing.headerLongitude}")
            }
            if ((briefing.headerWaveHeightM != null) || (briefing.headerCurrentVelocityMs != null) || (briefing.headerWaterTempC != null) || (briefing.headerAirTempC != null)) {
                sb.appendLine("Header marine: wave=${briefing.headerWaveHeightM ?: "?"}m, current=${briefing.headerCurrentVelocityMs ?: "?"}m/s, water=${briefing.headerWaterTempC ?: "?"}C, air=${briefing.headerAirTempC ?: "?"}C")
            }
        }
        val dives = briefing?.dives ?: emptyList()
        // Skip plan rows where every field is still empty
        val activeDives = dives.filter {
            !(it.startTimeLocal.isBlank() && it.maxDepthM.isBlank() && it.timeMin.isBlank() && it.siteName.isBlank())
        }
        if (activeDives.isNotEmpty()) {
            sb.appendLine("Current Dive Plan:")
            activeDives.forEachIndexed { index, bd ->
                val numStr = index + 1
                // A blank O2 percentage prints as EAN21; the surface interval appears from the
                // second kept row on.
                val oStr = bd.o2Percent.ifEmpty { "21" }
                val siStr = if (index > 0) " (SI: ${bd.surfaceIntervalMin}m)" else ""
                val timeStr = if (bd.startTimeLocal.isNotBlank()) " @${bd.startTimeLocal}" else ""
                val siteStr = if (bd.siteName.isNotBlank()) " — Site: ${bd.siteName}" else ""
                val gpsStr = if (bd.latitude != null && bd.longitude != null) " — GPS: ${bd.latitude}, ${bd.longitude}" else ""
                val statusStr = if (bd.status == BriefingDiveStatus.LINKED) " [LINKED]" else ""
                sb.appendLine("  Dive $numStr$timeStr$siStr$statusStr: ${bd.maxDepthM}m for ${bd.timeMin}m on EAN$oStr. Workload=${bd.workload}, Thermal=${bd.thermalComfort}$siteStr$gpsStr")
            }
        }
        return sb.toString().trimEnd()
    }

    /**
     * Thins the profile to about 25 points plus the last sample. Example: 100 samples give step 4,
     * keeping indices 0, 4, …, 96 and 99, 26 points; with fewer than 50 samples step is 1 and all
     * are kept.
     */
    private fun formatDiveSamples(samples: List<DiveSample>): String {
        if (samples.isEmpty()) return ""
        val step = (samples.size / 25).coerceAtLeast(1)
        // Sample time is in seconds and printed as whole minutes, so several points can share a
        // minute label.
        return samples.filterIndexed { i, _ -> i % step == 0 || i == samples.lastIndex }
            .joinToString(", ") { "${it.time / 60}min ${"%.1f".format(it.depth)}m" }
    }

    /**
     * Adds SurfaceRiskEngine detail to the compact risk line when a diver profile is set and the
     * engine returns a result; otherwise it returns the base line without workload or thermal
     * modifiers.
     */
    private fun summariseRiskExtended(d: DiveLog): String? {
        val adjusted = d.dssgAdjusted ?: return null
        val raw = d.dssgRaw ?: return null
        val status = d.dssgStatus ?: return null
        
        val profile = _diverProfile.value
        if (profile == null) {
            val surfaceStr = "%.3f".format(raw)
            val adjustedStr = "%.3f".format(adjusted)
            return "Risk: surfaceGF=$surfaceStr, personalized=$adjustedStr, level=$status"
        }

        // The trip is looked up by tripId and passed to the engine; a missing or unknown tripId
        // passes null.
        val trip = d.tripId?.let { tId -> _allTrips.value.find { it.id == tId } }
        val result = SurfaceRiskEngine.compute(d, profile, trip) ?: run {
            val surfaceStr = "%.3f".format(raw)
            val adjustedStr = "%.3f".format(adjusted)
            return "Risk: surfaceGF=$surfaceStr, personalized=$adjustedStr, level=$status"
        }

        val sb = StringBuilder()
        val surfaceStr = "%.3f".format(raw)
        val adjustedStr = "%.3f".format(adjusted)
        sb.append("Risk: surfaceGF=$surfaceStr, personalized=$adjustedStr, level=$status")
        sb.append(" (Leading tissue: compartment ${result.leadingTissue})")

        // Penalties are fractions printed as truncated whole percents, so 0.075 prints as +7%.
        // Each is listed only when positive, except fitness, which is listed whenever non-zero and
        // carries its own sign.
        val pen = result.penalties
        val penList = mutableListOf<String>()
        if (pen.age > 0) penList.add("Age +${(pen.age * 100).toInt()}%")
        if (pen.bmi > 0) penList.add("BMI +${(pen.bmi * 100).toInt()}%")
        if (pen.sex > 0) penList.add("Female +${(pen.sex * 100).toInt()}%")
        if (pen.fitness != 0.0) penList.add("Fitness ${(pen.fitness * 100).toInt()}%")
        if (pen.workload > 0) penList.add("Workload +${(pen.workload * 100).toInt()}%")
        if (pen.thermal > 0) penList.add("Thermal +${(pen.thermal * 100).toInt()}%")
        if (pen.smoking > 0) penList.add("Smoking +${(pen.smoking * 100).toInt()}%")
        if (pen.pfo > 0) penList.add("PFO +${(pen.pfo * 100).toInt()}%")
        if (pen.dcsHistory > 0) penList.add("DCS History +${(pen.dcsHistory * 100).toInt()}%")

        if (penList.isNotEmpty()) {
            sb.append("\n  Risk Penalties: ${penList.joinToString(", ")}")
        }

        return sb.toString()
    }
}
