/*
 * Reads a FIT binary file, usually from a dive computer, and turns each session message into a
 * DiveLog. parse walks the data records in a single pass. It keeps a table of message definitions
 * by local number and a running timestamp that it uses to expand compressed headers. Decoded field
 * maps are collected by global message type. Records and events are then cut to each session's
 * time window, and buildDive merges them with the nearest dive summary and all gas messages.
 * Sessions without a start time or any depth yield no dive.
 */
package com.welvavo

import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.pow

object FitParser {
    /**
     * Holds one DiveLog per session that had a start time and a depth. The list is empty if there
     * were no usable sessions.
     */
    data class ParseResult(val dives: List<DiveLog>)

    // ── FIT binary format constants ──────────────────────────────────────────

    // Epoch offset: FIT epoch (1989-12-31) → Unix epoch (1970-01-01)
    private const val FIT_EPOCH = 631065600L

    // Global message type numbers
    private const val MESG_SESSION       = 18
    private const val MESG_RECORD        = 20
    private const val MESG_EVENT         = 21
    private const val MESG_DIVE_SUMMARY  = 268
    private const val MESG_DIVE_GAS      = 259

    // Record field definition numbers
    private const val REC_TIMESTAMP  = 253
    private const val REC_DEPTH      = 38   // uint32, scale 1000 → metres
    private const val REC_DEPTH_ALT  = 92   // fallback depth field
    private const val REC_TEMP       = 13   // sint8 °C

    // Session field definition numbers
    private const val SES_START_TIME = 2    // uint32, FIT-epoch seconds
    private const val SES_ELAPSED    = 7    // uint32, ms scaled
    private const val SES_LAT        = 84   // sint32, semicircles
    private const val SES_LON        = 85
    private const val SES_SPORT      = 24
    private const val SES_TIMESTAMP  = 253

    // Dive summary field numbers
    private const val DS_AVG_DEPTH   = 2    // uint32, scale 1000 → metres
    private const val DS_MAX_DEPTH   = 3    // uint32, scale 1000 → metres
    private const val DS_BOTTOM_TIME = 11   // uint32, ms scaled
    private const val DS_TIMESTAMP   = 253

    // Dive gas field numbers
    private const val GAS_OXYGEN     = 1    // uint8, percent O2
    private const val GAS_HELIUM     = 0    // uint8, percent He

    // Event field numbers
    private const val EVT_EVENT      = 0    // uint8
    private const val EVT_EVENT_TYPE = 1    // uint8
    private const val EVT_TIMESTAMP  = 253
    private const val EVT_DATA       = 3

    // Event constants
    private const val EVENT_DIVE_ALERT = 56L

    private const val DIVE_ALERT_SAFETY_STOP         = 10L
    private const val DIVE_ALERT_MANDATORY_SAFETY_STOP = 11L
    private const val DIVE_ALERT_DECO_STOP_ADDED     = 12L
    private const val DIVE_ALERT_CEILING_VIOLATION   = 17L
    private const val DIVE_ALERT_ABOVE_CEILING       = 18L
    private const val DIVE_ALERT_ENTERING_DECO_STOP  = 15L
    private const val DIVE_ALERT_ENTERING_DEEP_STOP  = 14L
    private const val DIVE_ALERT_APPROACHING_NDL     = 2L
    private const val DIVE_ALERT_LOW_AIR             = 22L

    // Base type numbers for signed field values.
    private val SIGNED_BASE_TYPES = setOf(1, 0x83, 0x85, 0x8E)   // sint8, sint16, sint32, sint64

    // ── Internal data classes ────────────────────────────────────────────────

    private data class FieldDef(val num: Int, val size: Int, val baseType: Int)
    /**
     * fields lists the message's fields in the order they appear on the wire. readFields reads
     * them in exactly that order, using bigEndian to choose the byte order.
     */
    private data class MesgDef(val globalNum: Int, val bigEndian: Boolean, val fields: List<FieldDef>)

    // ── Public entry point ───────────────────────────────────────────────────

    fun parse(stream: InputStream): ParseResult {
        // The whole stream is read into memory. The header, the data and the trailing CRC are all
        // reached by index within this array.
        val bytes = stream.readBytes()
        validate(bytes)
        val headerSize = bytes[0].toInt() and 0xFF
        // Bytes 4..7 of the file header hold the data size as an unsigned little-endian 32-bit
        // value. The mask keeps sizes above 2^31 positive.
        val dataSizeU = ByteBuffer.wrap(bytes, 4, 4)
            .order(ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xFFFFFFFFL
        // The data ends after the header plus the data size. The cap keeps parsing out of the
        // final 2 bytes, which hold the CRC. It also keeps it inside the array if the declared
        // size is too large.
        val dataEnd = minOf((headerSize + dataSizeU).toInt(), bytes.size - 2)

        val buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        buf.position(headerSize)

        // Indexed by local message number 0..15. A new definition for the same number replaces the
        // old one for all later data messages.
        val defs = arrayOfNulls<MesgDef>(16)
        var runningTs = 0L   // last known timestamp, used to expand compressed headers

        val sessions  = mutableListOf<Map<Int, Long>>()
        val records   = mutableListOf<Map<Int, Long>>()   // includes synthesised 253
        val events    = mutableListOf<Map<Int, Long>>()
        val diveSums  = mutableListOf<Map<Int, Long>>()
        val diveGases = mutableListOf<Map<Int, Long>>()

        while (buf.position() < dataEnd && buf.remaining() > 0) {
            val header  = buf.get().toInt() and 0xFF
            val isCompr = header and 0x80 != 0

            // In a compressed header the low 5 bits replace the low 5 bits of runningTs. If the
            // result is smaller, the offset has wrapped, and 32 is added. Example: runningTs 1000
            // (low bits 8) with offset 3 gives 995 → 1027.
            if (isCompr) {
                // Compressed timestamp header: 2-bit local num + 5-bit time offset
                runningTs = ((runningTs and 0xFFFFFFE0L) or (header and 0x1F).toLong()).let { if (it < runningTs) it + 0x20 else it }
                // In a compressed header only 2 bits carry the local number, so only definitions
                // 0..3 can be reached. A missing definition skips the header byte alone and goes
                // on with the next byte.
                val def = defs[(header shr 5) and 0x03] ?: continue
                val fields = readFields(buf, def)
                // Only record messages are kept from compressed headers. Their expanded time is
                // written under field 253, replacing any value read from the fields.
                if (def.globalNum == MESG_RECORD) records += fields + (REC_TIMESTAMP to runningTs)
                continue
            }

            val isDef   = header and 0x40 != 0
            val hasDev  = header and 0x20 != 0
            val localNum = header and 0x0F

            if (isDef) {
                // The architecture byte says which byte order to use. Any nonzero value means
                // big-endian. The global number is read in that order, and the buffer's order is
                // then restored.
                buf.get() // reserved
                val arch       = buf.get().toInt() and 0xFF
                val big        = arch != 0
                val order      = buf.order()
                buf.order(if (big) ByteOrder.BIG_ENDIAN else ByteOrder.LITTLE_ENDIAN)
                val gNum       = buf.short.toInt() and 0xFFFF
                buf.order(order)
                val numFields  = buf.get().toInt() and 0xFF
                // Each field definition is three bytes: field number, size in bytes, base type.
                val fields     = List(numFields) { FieldDef(buf.get().toInt() and 0xFF, buf.get().toInt() and 0xFF, buf.get().toInt() and 0xFF) }
                val devFields  = mutableListOf<FieldDef>()
                if (hasDev && buf.remaining() > 0) {
                    val numDev = buf.get().toInt() and 0xFF
                    // Each developer field entry is three bytes, but only the size is kept. All
                    // such fields share key -1 and are read as byte type, so a later one
                    // overwrites an earlier one in the map.
                    repeat(numDev) { if (buf.remaining() >= 3) { buf.get(); val size = buf.get().toInt() and 0xFF; buf.get(); devFields += FieldDef(-1, size, 0x0D) } }
                }
                defs[localNum] = MesgDef(gNum, big, fields + devFields)
            } else {
                // A data message whose local number has no definition stops the whole parse.
                // Messages already collected are still used.
                val def = defs[localNum] ?: break
                val fields = readFields(buf, def)
                // All these constants are field 253. Any data message carrying a timestamp moves
                // runningTs forward for later compressed headers.
                val ts = fields[REC_TIMESTAMP] ?: fields[SES_TIMESTAMP] ?: fields[DS_TIMESTAMP] ?: fields[EVT_TIMESTAMP]
                if (ts != null) runningTs = ts
                when (def.globalNum) {
                    MESG_SESSION      -> sessions  += fields
                    MESG_DIVE_SUMMARY -> diveSums  += fields
                    MESG_DIVE_GAS     -> diveGases += fields
                    MESG_RECORD       -> records   += fields
                    MESG_EVENT        -> events    += fields
                }
            }
        }

        // Records without a timestamp sort as time 0, ahead of all timed records.
        val sortedRecords = records.sortedBy { it[REC_TIMESTAMP] ?: 0L }
        val dives = mutableListOf<DiveLog>()

        for (session in sessions) {
            val startTs  = session[SES_START_TIME] ?: session[SES_TIMESTAMP] ?: continue
            val elapsedMs = session[SES_ELAPSED] ?: 0L
            // elapsed is in milliseconds, so 2 700 000 gives endTs = startTs + 2700. If elapsed is
            // missing or zero, the window has no upper end.
            val endTs    = if (elapsedMs > 0) startTs + elapsedMs / 1000L else Long.MAX_VALUE
            // A record or event without field 253 yields null, which is never in the range, so it
            // is dropped from every session.
            val inWindow = { f: Map<Int, Long> -> (f[REC_TIMESTAMP] ?: f[EVT_TIMESTAMP]) in startTs..endTs }
            // Every summary and gas message goes to each session. Summaries are matched by
            // timestamp inside buildDive.
            val divelog = buildDive(
                session, sortedRecords.filter(inWindow), events.filter(inWindow),
                diveSums, diveGases
            )
            // buildDive returns null when the session has no start time or no depth source. Such
            // sessions add nothing.
            if (divelog != null) dives += divelog
        }

        return ParseResult(dives = dives)
    }

    // ── Validation ───────────────────────────────────────────────────────────

    private fun validate(data: ByteArray) {
        // Twelve bytes is the smallest header that still holds the data size and the 4-byte
        // signature at bytes 8..11.
        require(data.size >= 12) { "File is too small to be a FIT file" }
        val sig = data.slice(8..11).map { it.toInt() }
        require(sig == listOf(0x2E, 0x46, 0x49, 0x54)) { "Not a valid FIT file (missing .FIT signature)" }
    }

    // ── Field reader ─────────────────────────────────────────────────────────

    private fun readFields(buf: ByteBuffer, def: MesgDef): Map<Int, Long> {
        val result = mutableMapOf<Int, Long>()
        val savedOrder = buf.order()
        buf.order(if (def.bigEndian) ByteOrder.BIG_ENDIAN else ByteOrder.LITTLE_ENDIAN)
        for (fd in def.fields) {
            // Once the buffer cannot hold the next field, reading stops. The fields read so far
            // are returned, and the buffer is left at the end of the data.
            if (buf.remaining() < fd.size) break
            val value = readValue(buf, fd)
            if (value != null) result[fd.num] = value
        }
        buf.order(savedOrder)
        return result
    }

    private fun readValue(buf: ByteBuffer, field: FieldDef): Long? {
        // Signed types are sign-extended. Unsigned types are masked, so a 1-byte 0xF0 reads as 240
        // unsigned or -16 as sint8.
        val signed = field.baseType in SIGNED_BASE_TYPES
        val raw: Long = when (field.size) {
            1 -> { val v = buf.get().toInt(); if (!signed) v.toLong() and 0xFF else v.toLong() }
            2 -> { val v = buf.short.toInt(); if (!signed) v.toLong() and 0xFFFF else v.toLong() }
            4 -> { val v = buf.int;           if (!signed) v.toLong() and 0xFFFFFFFFL else v.toLong() }
            // Eight-byte values are kept as raw signed longs whatever their base type.
            8 -> buf.long
            else -> { repeat(field.size) { buf.get() }; return null }
        }
        // A value equal to its type's invalid marker is left out of the map, so callers see it as
        // absent. Unknown base types use -1.
        return if (raw == invalidOf(field.baseType)) null else raw
    }

    // Returns the "invalid/undefined" sentinel that the FIT protocol uses per base type
    private fun invalidOf(baseType: Int): Long = when (baseType) {
        0x00, 0x02, 0x0D -> 0xFFL            // enum, uint8, byte → 255
        0x01             -> 0x7FL             // sint8
        0x83             -> 0x7FFFL           // sint16
        0x84             -> 0xFFFFL           // uint16
        0x85             -> 0x7FFFFFFFL       // sint32
        0x86             -> 0xFFFFFFFFL       // uint32
        0x88             -> 0xFFFFFFFFL       // float32 bits interpreted as uint
        0x0A             -> 0L                // zero marks invalid
        0x8B, 0x8C       -> 0L                // zero marks invalid
        0x8E             -> Long.MAX_VALUE    // sint64
        else             -> -1L
    }

    // ── Timestamp decoder ────────────────────────────────────────────────────

    private fun fitToIso(fitSec: Long): String =
        DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(
            Instant.ofEpochSecond(fitSec + FIT_EPOCH).atZone(ZoneId.systemDefault())
        )

    /**
     * Semicircles map 2^31 to 180 degrees. Example: 2^30 → 90.0.
     */
    private fun semicircles(sc: Long): Double = sc * (180.0 / 2.0.pow(31))

    /**
     * Several alert ids share a type and description. Ids not listed return null, and buildDive
     * then drops the event.
     */
    private fun mapDiveAlert(alertId: Long): Pair<DiveEventType, String>? = when (alertId) {
        DIVE_ALERT_SAFETY_STOP,
        DIVE_ALERT_MANDATORY_SAFETY_STOP      -> DiveEventType.SAFETY_STOP  to "Safety stop"
        DIVE_ALERT_CEILING_VIOLATION,
        DIVE_ALERT_ABOVE_CEILING              -> DiveEventType.CEILING_BREACH to "Above deco ceiling"
        DIVE_ALERT_DECO_STOP_ADDED,
        DIVE_ALERT_ENTERING_DECO_STOP         -> DiveEventType.DECO_STOP    to "Decompression stop required"
        DIVE_ALERT_ENTERING_DEEP_STOP         -> DiveEventType.DEEP_STOP    to "Deep stop"
        DIVE_ALERT_APPROACHING_NDL,
        DIVE_ALERT_LOW_AIR                    -> DiveEventType.AIR_TIME      to "Low air time warning"
        else                                  -> null
    }

    // ── DiveLog builder ──────────────────────────────────────────────────────

    private fun buildDive(
        session: Map<Int, Long>,
        recs: List<Map<Int, Long>>,
        fitEvents: List<Map<Int, Long>>,
        summaries: List<Map<Int, Long>>,
        gases: List<Map<Int, Long>>
    ): DiveLog? {
        // Uses the same start-time fallback as parse, so the window and the relative times share
        // one origin.
        val startTs = session[SES_START_TIME] ?: session[SES_TIMESTAMP] ?: return null

        // At this point durationSec is the session time in seconds. gap uses this value before any
        // summary bottom time replaces it.
        var durationSec = (session[SES_ELAPSED] ?: 0L) / 1000L

        // The summary whose timestamp is nearest the session start or end is chosen. A summary
        // with no time scores Long.MAX_VALUE away.
        val gap = { s: Map<Int, Long> -> (s[DS_TIMESTAMP] ?: Long.MAX_VALUE).let { minOf(kotlin.math.abs(it - startTs), kotlin.math.abs(it - startTs - durationSec)) } }
        // A summary is only used if it lies within 60 seconds of the session start or end.
        val closestSummary = summaries.minByOrNull(gap)?.takeIf { gap(it) < 60 }

        // Summary depth is preferred. Otherwise the deepest sample is used. Example: 25430 → 25.43
        // m. With neither, the session gives no dive.
        val maxDepthM = (closestSummary?.get(DS_MAX_DEPTH)?.let { it / 1000.0 })
            ?: recs.mapNotNull { it[REC_DEPTH] ?: it[REC_DEPTH_ALT] }.maxOrNull()?.let { it / 1000.0 }
            ?: return null

        // With no summary average, the mean of all sample depths is used. With no samples either,
        // the average stays null.
        val avgDepthM = closestSummary?.get(DS_AVG_DEPTH)?.let { it / 1000.0 }
            ?: recs.mapNotNull { it[REC_DEPTH] ?: it[REC_DEPTH_ALT] }
                .map { it / 1000.0 }.takeIf { it.isNotEmpty() }?.average()

        // True when the mean depth had to be computed from the samples
        val avgDepthFromSamples = closestSummary?.get(DS_AVG_DEPTH) == null && avgDepthM != null

        // Duration: prefer summary bottom_time, then session elapsed_time
        if (closestSummary != null) {
            // bottom time is in milliseconds, so 2 400 000 gives 2400 seconds. Without it, the
            // session duration is kept.
            durationSec = closestSummary[DS_BOTTOM_TIME]?.let { it / 1000L } ?: durationSec
        }

        // GPS entry/exit
        fun gpsOf(field: Int): Double? = session[field]?.let { sc ->
            semicircles(sc).takeIf { kotlin.math.abs(it) > 0.0001 }
        }

        // Temperatures come from every record in the window, including records without depth. They
        // feed the min/max below.
        val waterTemps = recs.mapNotNull { it[REC_TEMP]?.toDouble() }

        // Samples: need both depth and timestamp
        val baseTs = startTs + FIT_EPOCH    // absolute Unix seconds for relative-time computation
        // Sample time is seconds since the session start. FIT_EPOCH cancels out, and samples
        // before the start are clamped to 0.
        val samples = recs.mapNotNull { r ->
            val ts    = r[REC_TIMESTAMP] ?: return@mapNotNull null
            val depth = (r[REC_DEPTH] ?: r[REC_DEPTH_ALT]) ?: return@mapNotNull null
            DiveSample(
                time  = (ts + FIT_EPOCH - baseTs).toInt().coerceAtLeast(0),
                depth = depth / 1000.0,
                temperature = r[REC_TEMP]?.toDouble()
            )
        }.sortedBy { it.time }

        // Gases
        val gasMixes = gases.mapNotNull { g ->
            val o2 = g[GAS_OXYGEN] ?: return@mapNotNull null
            // Percentages become fractions, e.g. 32 → 0.32. Helium defaults to 0 when absent. If
            // no gas message has oxygen, a single default GasMix() is used.
            GasMix(oxygen = o2 / 100.0, helium = (g[GAS_HELIUM] ?: 0L) / 100.0)
        }.ifEmpty { listOf(GasMix()) }

        // Events
        val events = fitEvents.mapNotNull { e ->
            if ((e[EVT_EVENT_TYPE] ?: 0L) == 1L) return@mapNotNull null
            // Only dive-alert events whose data maps to a known alert are kept. Events with
            // event_type 1 are skipped.
            if ((e[EVT_EVENT] ?: return@mapNotNull null) != EVENT_DIVE_ALERT) return@mapNotNull null
            val alertId = e[EVT_DATA] ?: return@mapNotNull null
            val (type, desc) = mapDiveAlert(alertId) ?: return@mapNotNull null
            val ts = e[EVT_TIMESTAMP] ?: return@mapNotNull null
            // The event time is seconds after startTs, clamped at 0 like sample times.
            DiveEvent(time = (ts - startTs).toInt().coerceAtLeast(0), type = type, description = desc)
        }.sortedBy { it.time }

        // startTs is FIT-epoch relative; fitToIso adds FIT_EPOCH before formatting
        val dateTime = fitToIso(startTs)

        // Each call makes a fresh random id, so importing the same file twice gives dives with
        // different ids. The datetime is local time in the system zone, with no offset.
        return DiveLog(
            id                    = java.util.UUID.randomUUID().toString(),
            datetime              = dateTime,
            deviceName            = "FIT Import",
            maxDepth              = maxDepthM,
            divetime              = durationSec.toInt(),
            minTemperature        = waterTemps.minOrNull(),
            maxTemperature        = waterTemps.maxOrNull(),
            avgDepth              = avgDepthM,
            gasMixes              = gasMixes,
            samples               = samples,
            events                = events,
            latitude              = gpsOf(SES_LAT),
            longitude             = gpsOf(SES_LON),
            avgDepthEstimated     = avgDepthFromSamples
        )
    }
}
