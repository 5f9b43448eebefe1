package com.welvavo

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Diagnostic logger for dive import sessions.
 *
 * Captures timing data, selection decisions, and download stats across one full
 * scan→connect→session cycle. The result is a single JSON file — `last_import_sessions.json`
 * in the app's private files directory — that accumulates structured data from the last
 * 5 sessions.
 *
 * Each session is a JSON object with:
 * - scan: startedAt, durationMs, type, targetAddress, selectedAddress, success, errorCode
 * - connect: startedAt, transport, address, transportCode, dcCode, success
 * - session: startedAt, totalDurationMs, deviceName, deviceId, transport, mode, fingerprintUsed
 * - enumerate: durationMs, totalFound, newCount, existingCount, headers[], aborted, error
 * - download: durationMs, selectedCount, fingerprints[], dives[]
 * - outcome: saved, autoMerged, conflicts, aborted, error
 *
 * The file keeps the last 5 sessions, newest first.
 *
 * Usage:
 * ```
 * val log = DiveImportLogger(ctx)
 * log.scanAttempt(...) ; log.scanDone(...)
 * log.connectAttempt(...) ; log.connectDone(...)
 * log.sessionStart(...)
 * log.recordHeader(...) // per header
 * log.enumerateDone(...)
 * log.downloadStart(...) ; log.recordDive(...) ; log.downloadDone(...)
 * log.flush() // append this session to the ring buffer
 * ```
 */
class DiveImportLogger(context: Context) {

    /**
     * The whole file is rewritten on every flush and lives in app-private storage.
     */
    private val logFile = File(context.filesDir, "last_import_sessions.json")
    /**
     * serializeNulls keeps keys such as targetAddress and error in the JSON even when their value
     * is null.
     */
    private val gson = GsonBuilder()
        .setPrettyPrinting()
        .serializeNulls()
        .create()
    /**
     * The literal 'Z' suffix is correct only because the time zone is forced to UTC below.
     */
    private val iso8601 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Starts at construction, so a flush with no scanAttempt measures total time from when the
     * logger was created.
     */
    private var sessionStart: Long = System.currentTimeMillis()
    private var phaseStart: Long = sessionStart

    // ── Session sections ─────────────────────────────────────────────────

    private val scanMeta = mutableMapOf<String, Any?>()
    private val connectMeta = mutableMapOf<String, Any?>()
    private val sessionMeta = mutableMapOf<String, Any?>()
    private val enumerateMeta = mutableMapOf<String, Any?>()
    private val downloadMeta = mutableMapOf<String, Any?>()
    private val headerLog = mutableListOf<Map<String, Any>>()
    private val diveLog = mutableListOf<Map<String, Any>>()
    private val outcomeMeta = mutableMapOf<String, Any?>()

    // ── Scan phase ──────────────────────────────────────────────────────

    fun scanAttempt(type: String, targetAddress: String?) {
        // A new scan starts a new session: discard everything recorded so far.
        scanMeta.clear()
        connectMeta.clear()
        sessionMeta.clear()
        enumerateMeta.clear()
        downloadMeta.clear()
        outcomeMeta.clear()
        headerLog.clear()
        diveLog.clear()

        // totalDurationMs in flush is measured from here. sessionStart() does not reset this
        // timer.
        sessionStart = System.currentTimeMillis()
        phaseStart = sessionStart
        scanMeta["startedAt"] = iso8601.format(Date())
        scanMeta["type"] = type
        scanMeta["targetAddress"] = targetAddress
    }

    fun scanDone(selectedAddress: String?) {
        scanMeta["durationMs"] = System.currentTimeMillis() - phaseStart
        scanMeta["selectedAddress"] = selectedAddress
        // Success only means an address was chosen. Connecting is recorded separately.
        scanMeta["success"] = selectedAddress != null
        phaseStart = System.currentTimeMillis()
    }

    /**
     * Unlike scanDone, this leaves phaseStart unchanged and never sets selectedAddress.
     */
    fun scanFailed(errorCode: Int) {
        scanMeta["durationMs"] = System.currentTimeMillis() - phaseStart
        scanMeta["errorCode"] = errorCode
        scanMeta["success"] = false
    }

    // ── Connect phase ───────────────────────────────────────────────────

    fun connectAttempt(transport: String, address: String) {
        // Each attempt replaces the previous one, so only the last connect attempt is kept.
        connectMeta.clear()
        connectMeta["startedAt"] = iso8601.format(Date())
        connectMeta["transport"] = transport
        connectMeta["address"] = address
    }

    fun connectDone(transportCode: Int, dcCode: Int?) {
        connectMeta["transportCode"] = transportCode
        // A null dcCode leaves the key out instead of writing null.
        dcCode?.let { connectMeta["dcCode"] = it }
        // For example, (0, null) and (0, 0) are success, while (0, 3) or (5, null) are not.
        connectMeta["success"] = transportCode == 0 && (dcCode == null || dcCode == 0)
    }

    // ── Session ─────────────────────────────────────────────────────────

    fun sessionStart(
        deviceName: String,
        deviceId: String,
        transport: String,
        mode: String,
        fingerprintUsed: String?
    ) {
        // Scan and connect data survive here, so a repeated session keeps the scan and connect
        // that preceded it.
        phaseStart = System.currentTimeMillis()
        sessionMeta.clear()
        enumerateMeta.clear()
        downloadMeta.clear()
        headerLog.clear()
        diveLog.clear()
        outcomeMeta.clear()

        sessionMeta["startedAt"] = iso8601.format(Date())
        sessionMeta["deviceName"] = deviceName
        sessionMeta["deviceId"] = deviceId
        sessionMeta["transport"] = transport
        sessionMeta["mode"] = mode
        sessionMeta["fingerprintUsed"] = fingerprintUsed ?: "(full scan)"
    }

    // ── Enumerate phase ─────────────────────────────────────────────────

    fun recordHeader(fingerprint: String, datetime: String, maxDepth: Double, divetime: Int, isNew: Boolean) {
        // Fingerprints are cut to their first 16 characters. Shorter ones are kept whole.
        headerLog.add(
            mapOf(
                "fp" to fingerprint.take(16),
                "datetime" to datetime,
                "maxDepth" to maxDepth,
                "divetime" to divetime,
                "isNew" to isNew
            )
        )
    }

    fun enumerateDone(newCount: Int, existingCount: Int) {
        enumerateMeta["durationMs"] = System.currentTimeMillis() - phaseStart
        // Counts recordHeader calls and does not need to equal newCount + existingCount.
        enumerateMeta["totalFound"] = headerLog.size
        enumerateMeta["newCount"] = newCount
        enumerateMeta["existingCount"] = existingCount
        // Stores a copy, so headers recorded later do not appear in this snapshot.
        enumerateMeta["headers"] = headerLog.toList()
        phaseStart = System.currentTimeMillis()
    }

    fun enumerateAborted() {
        enumerateMeta["durationMs"] = System.currentTimeMillis() - phaseStart
        enumerateMeta["aborted"] = true
        enumerateMeta["headers"] = headerLog.toList()
    }

    fun enumerateError(message: String) {
        enumerateMeta["durationMs"] = System.currentTimeMillis() - phaseStart
        enumerateMeta["error"] = message
        enumerateMeta["headers"] = headerLog.toList()
    }

    // ── Download phase ──────────────────────────────────────────────────

    fun downloadStart(fingerprints: List<String>) {
        // Download timing restarts here rather than at the end of enumeration.
        phaseStart = System.currentTimeMillis()
        downloadMeta["selectedCount"] = fingerprints.size
        downloadMeta["fingerprints"] = fingerprints.map { it.take(16) }
    }

    fun recordDive(
        fingerprint: String,
        datetime: String,
        sampleCount: Int,
        eventCount: Int,
        gasMixCount: Int,
        parseOk: Boolean
    ) {
        diveLog.add(
            mapOf(
                "fp" to fingerprint.take(16),
                "datetime" to datetime,
                "samples" to sampleCount,
                "events" to eventCount,
                "gasMixes" to gasMixCount,
                "parseOk" to parseOk
            )
        )
    }

    fun downloadDone(saved: Int, autoMerged: Int, conflicts: Int) {
        downloadMeta["durationMs"] = System.currentTimeMillis() - phaseStart
        downloadMeta["dives"] = diveLog.toList()
        outcomeMeta["saved"] = saved
        outcomeMeta["autoMerged"] = autoMerged
        outcomeMeta["conflicts"] = conflicts
        // aborted and error are written explicitly so every finished outcome has the same keys.
        outcomeMeta["aborted"] = false
        outcomeMeta["error"] = null
    }

    /**
     * saved, autoMerged and conflicts stay absent on abort or error.
     */
    fun downloadAborted() {
        downloadMeta["durationMs"] = System.currentTimeMillis() - phaseStart
        downloadMeta["dives"] = diveLog.toList()
        outcomeMeta["aborted"] = true
        outcomeMeta["error"] = null
    }

    fun downloadError(message: String) {
        downloadMeta["durationMs"] = System.currentTimeMillis() - phaseStart
        downloadMeta["dives"] = diveLog.toList()
        outcomeMeta["aborted"] = false
        outcomeMeta["error"] = message
    }

    // ── Flush ───────────────────────────────────────────────────────────
    /** Flush the current session into the ring buffer file (max 5 entries). */
    fun flush() {
        // Any failure is swallowed, so logging can never break an import. flush does not clear
        // state, so a second call stores the same session again.
        try {
            // Session-level totals
            val durationMs = System.currentTimeMillis() - sessionStart
            // Overwrites any earlier total, so a repeated flush records the time up to the latest
            // call.
            sessionMeta["totalDurationMs"] = durationMs

            val session = mapOf(
                "scan" to scanMeta.toMap(),
                "connect" to connectMeta.toMap(),
                "session" to sessionMeta.toMap(),
                "enumerate" to enumerateMeta.toMap(),
                "download" to downloadMeta.toMap(),
                "outcome" to outcomeMeta.toMap()
            )

            // Load existing sessions; unreadable files start a fresh list
            val listType = object : TypeToken<List<Map<String, Any>>>() {}.type
            // A missing, empty or unparsable file yields an empty list. fromJson returns null for
            // empty text.
            val sessions: List<Map<String, Any>> = try {
                if (logFile.exists()) {
                    gson.fromJson(logFile.readText(), listType) ?: emptyList()
                } else emptyList()
            } catch (_: Exception) { emptyList() }

            // Prepend the new session, keep at most 4 older ones
            val updated = listOf(session) + sessions.take(4)
            // Always 1 new plus at most 4 old entries. With 5 stored, the oldest is dropped.
            // Reloaded numbers come back as Double, so older sessions rewrite 1234 as 1234.0.
            logFile.writeText(gson.toJson(updated))
        } catch (_: Exception) {
        }
    }

    /**
     * Stays null until a flush has written the file.
     */
    fun getLogFile(): File? = if (logFile.exists()) logFile else null
}
