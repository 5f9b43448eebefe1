/*
 * Reads a Subsurface XML stream in one pull-parser pass and turns each dive element into a
 * DiveLog, plus trip groups that refer to dive ids. parse keeps all its state in local variables.
 * Dive-level fields are filled from start-tag attributes and end-tag text. Per-divecomputer
 * scratch fields are copied into the dive fields when a divecomputer element closes, and
 * per-cylinder scratch becomes a GasMix when a cylinder element closes. A site map built from the
 * divesites section fills in a missing name or coordinates when a dive ends, so a dive only finds
 * sites listed earlier in the stream.
 */
package com.welvavo

import android.util.Xml
import java.io.InputStream
import java.util.UUID
import org.xmlpull.v1.XmlPullParser

/** Parses Subsurface .ssrf files (plain XML), preserving dive-computer sample data and trip groupings. */
object SsrfParser {

    /**
     * diveIds are the ids of dives that closed while this trip element was open, in document
     * order, and match DiveLog.id.
     */
    data class TripGroup(val trip: DiveTrip, val diveIds: List<String>)
    data class ParseResult(val dives: List<DiveLog>, val tripGroups: List<TripGroup>)

    /**
     * name may be an empty string; lat and lon are null when the gps attribute is missing, has
     * fewer than two parts or does not parse as numbers.
     */
    private data class SiteInfo(val name: String, val lat: Double?, val lon: Double?)

    /**
     * Walks the stream until END_DOCUMENT and returns dives in document order; errors from the
     * pull parser propagate to the caller, and the stream is not closed here.
     */
    fun parse(stream: InputStream): ParseResult {
        val p = Xml.newPullParser().apply {
            // A null encoding lets the pull parser work out the encoding from the stream itself.
            setInput(stream, null)
        }
        val dives          = mutableListOf<DiveLog>()
        /**
         * Reassigned rather than cleared whenever a trip opens or closes, so the TripGroup
         * snapshot taken from it is not affected.
         */
        var tripDiveIds    = mutableListOf<String>()
        val tripGroups     = mutableListOf<TripGroup>()

        // Site UUID → SiteInfo built from <divesites> section
        val siteMap = mutableMapOf<String, SiteInfo>()

        // ── dive-level state ────────────────────────────────────────────────────────
        var inDive = false; var inDiveComputer = false; var inCylinder = false
        /**
         * duration holds seconds, derived from the dive's duration attribute.
         */
        var date = ""; var time = ""; var duration = 0; var diveNumber: Int? = null
        var siteName: String? = null; var lat: Double? = null; var lon: Double? = null
        var buddy: String? = null; var divemaster: String? = null
        var suit: String? = null; var notes: String? = null
        var rating: Int? = null; var visibility: Int? = null
        var waveSize: Int? = null; var current: Int? = null
        var surge: Int? = null; var chill: Int? = null
        var airTemp: Double? = null; var salinity: Double? = null
        var surfacePressure: Double? = null; var siteId: String? = null
        /**
         * weightTotal sums the weight of every weightsystem element in the dive.
         */
        var weightTotal: Double = 0.0; var tags: MutableList<String> = mutableListOf()
        var gasMixes: MutableList<GasMix> = mutableListOf()
        var samples: MutableList<DiveSample> = mutableListOf()
        var events:  MutableList<DiveEvent>   = mutableListOf()
        /**
         * These hold the values taken from the chosen divecomputer block, which is then used for
         * the whole dive.
         */
        var computerModel = ""; var computerDiveId = ""; var computerDeviceId = ""
        var maxDepth = 0.0; var meanDepth: Double? = null; var waterTemp: Double? = null
        /**
         * dcHasSamples is set by sample tags, cleared by both resets, and read when a divecomputer
         * element closes to decide whether that block takes over.
         */
        var dcHasSamples = false
        // Per-dive_computer scratch state
        var dcModel = ""; var dcDiveId = ""; var dcDeviceId = ""
        /**
         * A dcMaxDepth of 0.0 means no max depth was read for this computer.
         */
        var dcMaxDepth = 0.0; var dcMeanDepth: Double? = null; var dcWaterTemp: Double? = null
        var dcSamples  = mutableListOf<DiveSample>(); var dcEvents = mutableListOf<DiveEvent>()

        // ── auxiliary state ─────────────────────────────────────────────────────────
        var buf = StringBuilder()
        /**
         * Gas fractions default to air and are reset to these values at each cylinder start.
         */
        var tripDate = ""; var currentO2 = 0.21; var currentHe = 0.0
        var inSites = false; var inTrip = false
        // Per-cylinder scratch: description, size and pressures.
        var cylDescription: String? = null
        var cylSize: Double? = null; var cylWorkPressure: Double? = null
        var cylStart: Double? = null; var cylEnd: Double? = null
        var tripLocation: String? = null

        /**
         * Runs at each dive start and after a dive is emitted. It replaces lists with new ones
         * rather than clearing them, so lists already handed on are not touched.
         */
        fun resetDive() {
            inDive = false; inDiveComputer = false; inCylinder = false
            date = ""; time = ""; duration = 0; diveNumber = null
            siteName = null; lat = null; lon = null; buddy = null; divemaster = null
            suit = null; notes = null; rating = null; visibility = null
            waveSize = null; current = null; surge = null; chill = null
            airTemp = null; salinity = null; surfacePressure = null
            siteId = null; weightTotal = 0.0; tags = mutableListOf()
            gasMixes = mutableListOf(); samples = mutableListOf(); events = mutableListOf()
            computerModel = ""; computerDiveId = ""; computerDeviceId = ""
            maxDepth = 0.0; meanDepth = null; waterTemp = null; dcHasSamples = false
        }

        /**
         * New lists are created instead of calling clear(), because after a takeover samples and
         * events point at the old dcSamples and dcEvents, and clearing would wipe the dive's
         * chosen data.
         */
        fun resetDc() {
            inDiveComputer = false; dcHasSamples = false
            dcModel = ""; dcDiveId = ""; dcDeviceId = ""
            dcMaxDepth = 0.0; dcMeanDepth = null; dcWaterTemp = null
            dcSamples = mutableListOf(); dcEvents = mutableListOf()
        }

        var type = p.eventType
        while (type != XmlPullParser.END_DOCUMENT) {
            when (type) {
                XmlPullParser.START_TAG -> {
                    // Clearing here drops text that came before a nested start tag, for example
                    // whitespace or text ahead of a child element.
                    buf.clear()
                    when (p.name) {
                        "divesites" -> inSites = true

                        "dive" -> {
                            resetDive(); inDive = true
                            diveNumber = p.attr("number")?.toIntOrNull()
                            date = p.attr("date") ?: ""; time = p.attr("time") ?: ""
                            // A duration attribute of "45:30 min" gives 2730 seconds.
                            duration  = parseMinsColonSecs(p.attr("duration") ?: "")
                            // The site id is only resolved against siteMap when the dive closes.
                            siteId    = p.attr("divesiteid")
                        }

                        "site" -> {
                            // site elements outside the divesites section are ignored.
                            if (inSites) {
                                val uuid  = p.attr("uuid") ?: ""
                                val sName = p.attr("name") ?: ""
                                val gps   = p.attr("gps")
                                var sLat: Double? = null; var sLon: Double? = null
                                if (gps != null) {
                                    // A gps value such as "12.5 -67.25" is split on runs of
                                    // whitespace, giving lat 12.5 and lon -67.25.
                                    val parts = gps.trim().split(Regex("\\s+"))
                                    if (parts.size >= 2) {
                                        sLat = parts[0].toDoubleOrNull()
                                        sLon = parts[1].toDoubleOrNull()
                                    }
                                }
                                // Sites with a blank uuid are dropped, and a later site with the
                                // same uuid overwrites the earlier one.
                                if (uuid.isNotBlank()) siteMap[uuid] = SiteInfo(sName, sLat, sLon)
                            }
                        }

                        "trip" -> {
                            // A blank location is stored as null, so the trip name later falls
                            // back to the trip date.
                            tripLocation = p.attr("location")?.takeIf { it.isNotBlank() }
                            tripDate = p.attr("date") ?: ""; tripDiveIds = mutableListOf(); inTrip = true
                        }
                        "gps"         -> if (inDive) { lat = p.attr("lat")?.toDoubleOrNull(); lon = p.attr("lon")?.toDoubleOrNull() }
                        "surface_pressure" -> if (inDive) surfacePressure = p.attr("mbar")?.toDoubleOrNull()
                        "cylinder" -> if (inDive) {
                            // While inCylinder is true, gasmix tags write to the cylinder scratch
                            // values instead of the gasMixes list.
                            inCylinder = true
                            cylDescription   = p.attr("description")
                            // parseUnit keeps only the leading number, so "11.1 l" becomes 11.1.
                            cylSize          = parseUnit(p.attr("size"))
                            cylWorkPressure  = parseUnit(p.attr("workpressure"))
                            cylStart         = parseUnit(p.attr("start"))
                            cylEnd           = parseUnit(p.attr("end"))
                            // Resetting to air means a cylinder with no gasmix child is recorded
                            // as 21% oxygen and no helium.
                            currentO2 = 0.21; currentHe = 0.0
                        }
                        "gasmix"      -> if (inDive) {
                            // Attributes are read as plain numbers in percent, so o2="32" gives
                            // 0.32. A missing or non-numeric value falls back to 21 and 0 percent.
                            val o2 = (p.attr("o2")?.toDoubleOrNull() ?: 21.0) / 100.0
                            val he = (p.attr("he")?.toDoubleOrNull() ?: 0.0)  / 100.0
                            // Outside a cylinder, the gasmix replaces the gases of the last mix
                            // through copy, which keeps that mix's cylinder fields. It is only
                            // added as a new mix when the list is empty.
                            if (inCylinder) { currentO2 = o2; currentHe = he }
                            else if (gasMixes.isNotEmpty()) gasMixes[gasMixes.lastIndex] = gasMixes.last().copy(oxygen = o2, helium = he)
                            else gasMixes.add(GasMix(oxygen = o2, helium = he))
                        }
                        "temperature" -> if (inDive) {
                            // Water temperature is only taken inside a divecomputer. The first
                            // non-null air value wins, since airTemp is only written while it is
                            // still null.
                            if (inDiveComputer) dcWaterTemp = parseUnit(p.attr("water"))
                            if (airTemp == null) airTemp = parseUnit(p.attr("air"))
                        }
                        "weightsystem" -> if (inDive) parseUnit(p.attr("weight"))?.let { weightTotal += it }

                        // divecomputer block — reset the per-computer buffers
                        "divecomputer" -> if (inDive) {
                            resetDc()                  // clear stale per-DC buffers
                            inDiveComputer  = true
                            dcModel         = p.attr("model") ?: ""
                            dcDiveId        = p.attr("diveid") ?: ""
                            dcDeviceId      = p.attr("deviceid") ?: ""
                        }

                        // inside dive_computer
                        "depth"       -> if (inDiveComputer) {
                            // A missing or unparsable max keeps the previous value, while mean is
                            // overwritten and becomes null when absent.
                            dcMaxDepth  = parseUnit(p.attr("max"))  ?: dcMaxDepth
                            dcMeanDepth = parseUnit(p.attr("mean"))
                        }
                        "sample" -> if (inDiveComputer) {
                            dcHasSamples = true
                            // Arguments are time in seconds, depth (0.0 when missing),
                            // temperature, pressure, and stop depth. A stop depth of zero or below
                            // becomes null.
                            dcSamples.add(DiveSample(
                                parseMinsColonSecs(p.attr("time") ?: ""),
                                parseUnit(p.attr("depth"))  ?: 0.0,
                                parseUnit(p.attr("temp")),
                                parseUnit(p.attr("pressure")),
                                parseUnit(p.attr("stopdepth"))?.takeIf { it > 0.0 }
                            ))
                        }
                        "event" -> if (inDiveComputer) {
                            // The type attribute defaults to 0. mapEvent returns null for names it
                            // does not recognise, so those events are dropped.
                            val evt = mapEvent(parseMinsColonSecs(p.attr("time") ?: ""),
                                p.attr("name") ?: "", p.attr("type")?.toIntOrNull() ?: 0)
                            if (evt != null) dcEvents.add(evt)
                        }
                    }
                }

                // A single element's text can arrive in several TEXT events, so they are appended
                // rather than assigned.
                XmlPullParser.TEXT -> buf.append(p.text)

                XmlPullParser.END_TAG -> {
                    val v = buf.toString().trim()
                    // The rating-style fields are clamped to 0..5, so "7" becomes 5 and
                    // non-numeric text becomes null. Blank text fields become null.
                    when (p.name) {
                        "divesites"   -> inSites = false
                        "tag"         -> if (inDive && v.isNotBlank()) tags.add(v)
                        "visibility"  -> if (inDive)  visibility = v.toIntOrNull()?.coerceIn(0, 5)
                        "wavesize"    -> if (inDive)  waveSize   = v.toIntOrNull()?.coerceIn(0, 5)
                        "current"     -> if (inDive)  current    = v.toIntOrNull()?.coerceIn(0, 5)
                        "surge"       -> if (inDive)  surge      = v.toIntOrNull()?.coerceIn(0, 5)
                        "chill"       -> if (inDive)  chill      = v.toIntOrNull()?.coerceIn(0, 5)
                        "salinity"    -> if (inDive)  salinity   = v.toDoubleOrNull()
                        "suit"        -> if (inDive)  suit       = v.takeIf { it.isNotBlank() }
                        "notes"       -> if (inDive)  notes      = v.takeIf { it.isNotBlank() }
                        "location"    -> if (inDive)  siteName   = v.takeIf { it.isNotBlank() }
                        "buddy"       -> if (inDive)  buddy      = v.takeIf { it.isNotBlank() }
                        "divemaster"  -> if (inDive)  divemaster = v.takeIf { it.isNotBlank() }

                        "cylinder"    -> if (inDive) {
                            // The cylinder scratch values are not reset after use; the next
                            // cylinder start overwrites all of them.
                            gasMixes.add(GasMix(
                                oxygen  = currentO2,
                                helium  = currentHe,
                                cylinderDescription = cylDescription,
                                cylinderSize  = cylSize,
                                workPressure  = cylWorkPressure,
                                startPressure = cylStart,
                                endPressure   = cylEnd
                            ))
                            inCylinder = false
                        }
                        "rating"      -> if (inDive)  rating   = v.toIntOrNull()?.coerceIn(0, 5)

                        "divecomputer" -> if (inDive) {
                            // A dive computer with samples takes over; one without is used only while nothing has been taken yet
                            if ((!dcHasSamples && samples.isEmpty() || dcHasSamples) && (dcHasSamples || computerModel.isBlank())) {
                                // The condition reduces to dcHasSamples || (samples.isEmpty() &&
                                // computerModel.isBlank()). So a block with samples always
                                // replaces earlier data. A block without samples is only taken
                                // while nothing has been taken yet. For example, a sample-less
                                // block with model "A" followed by a block with samples leaves the
                                // second block chosen. A block with samples followed by a
                                // sample-less one keeps the first.
                                computerModel    = dcModel
                                // A blank id on the chosen block keeps whatever id an earlier
                                // block supplied.
                                computerDiveId   = dcDiveId.ifBlank { computerDiveId }
                                computerDeviceId = dcDeviceId.ifBlank { computerDeviceId }
                                // A missing max depth (0.0) keeps the earlier value, which may
                                // then be derived from samples at dive end.
                                maxDepth         = dcMaxDepth.takeIf { it > 0.0 } ?: maxDepth
                                meanDepth        = dcMeanDepth ?: meanDepth
                                waterTemp        = dcWaterTemp ?: waterTemp
                                // This is a reference assignment. resetDc right after installs new
                                // scratch lists, so this data stays intact.
                                samples          = dcSamples
                                events           = dcEvents
                            }
                            // Also clears inDiveComputer, so depth, sample and event tags outside
                            // a divecomputer block are ignored.
                            resetDc()
                        }

                        "trip"        -> {
                            if (inTrip) {
                                // A trip that contains no dives produces no TripGroup.
                                if (tripDiveIds.isNotEmpty()) {
                                    // Takes the first ten characters of each dive's datetime,
                                    // which is the date part. The string maximum is the latest
                                    // date because the dates share one fixed format. With
                                    // duplicate ids, firstOrNull finds the first matching dive.
                                    val diveDates = tripDiveIds.mapNotNull { id ->
                                        dives.firstOrNull { it.id == id }?.datetime?.take(10)
                                    }
                                    val tripEndDate = diveDates.maxOrNull() ?: tripDate
                                    // A random id is created on every parse, so parsing the same
                                    // file twice gives different trip ids.
                                    val tripId = UUID.randomUUID().toString()
                                    // The name falls back to the trip date, which can itself be an
                                    // empty string.
                                    val tripName = tripLocation?.takeIf { it.isNotBlank() } ?: tripDate
                                    val trip = DiveTrip(
                                        id           = tripId,
                                        name         = tripName,
                                        location     = tripLocation,
                                        startDate    = tripDate.takeIf { it.isNotBlank() },
                                        endDate      = tripEndDate.takeIf { it.isNotBlank() }
                                    )
                                    // toList takes a snapshot, so later changes to tripDiveIds do
                                    // not reach this group.
                                    tripGroups.add(TripGroup(trip, tripDiveIds.toList()))
                                }
                                tripDiveIds    = mutableListOf()
                                inTrip         = false
                                tripDate       = ""
                                tripLocation   = null
                            }
                        }

                        "dive" -> if (inDive) {
                            // Only the hour is padded, so "9:05:00" becomes "09:05:00" and the
                            // datetime sorts as text.
                            val tPadded   = time.split(":").mapIndexed { i, s -> if (i == 0) s.padStart(2, '0') else s }.joinToString(":")
                            // With no date attribute, datetime is empty and the trip end date
                            // cannot use this dive.
                            val datetime  = if (date.isNotBlank()) "${date}T$tPadded" else ""
                            // Without a computer dive id, the id is the string hash of datetime
                            // plus model. It can be negative, and two dives with the same datetime
                            // and model get the same id.
                            val diveId    = computerDiveId.ifBlank { "${datetime}_$computerModel".hashCode().toString() }
                            // With no positive max depth from any computer, the deepest sample is
                            // used, or 0.0 when there are no samples.
                            val resolvedDepth = if (maxDepth > 0.0) maxDepth else samples.maxOfOrNull { it.depth } ?: 0.0
                            // Merge site data if GPS or name missing
                            val site = siteId?.let { siteMap[it] }
                            // Site data only fills a blank name and missing coordinates; values
                            // from the dive itself win.
                            if (site != null) {
                                if (siteName.isNullOrBlank()) siteName = site.name.takeIf { it.isNotBlank() }
                                if (lat == null) lat = site.lat
                                if (lon == null) lon = site.lon
                            }
                            // A dive counts toward a trip only if it closes while a trip element
                            // is open.
                            if (inTrip) tripDiveIds.add(diveId)
                            // waterType comes from salinity: below 1 is Fresh, below 20 is
                            // Brackish, otherwise Salt, so 1030 gives Salt. A total weight of 0
                            // and an empty tag list are stored as null.
                            dives.add(DiveLog(
                                id               = diveId,
                                datetime         = datetime,
                                deviceName       = computerModel,
                                maxDepth         = resolvedDepth,
                                divetime         = duration,
                                minTemperature   = waterTemp,
                                avgDepth         = meanDepth,
                                gasMixes         = gasMixes.toList(),
                                samples          = samples.toList(),
                                events           = events.toList(),
                                diveSite         = siteName,
                                buddy            = buddy,
                                divemaster       = divemaster,
                                suit             = suit,
                                notes            = notes,
                                rating           = rating,
                                visibility       = visibility,
                                currentRating    = current,
                                airTemperature   = airTemp,
                                waterType        = salinity?.let { if (it < 1.0) "Fresh" else if (it < 20.0) "Brackish" else "Salt" },
                                latitude         = lat,
                                longitude        = lon,
                                diveNumber       = diveNumber,
                                waveSize         = waveSize,
                                surge            = surge,
                                chill            = chill,
                                salinity         = salinity,
                                surfacePressure  = surfacePressure,
                                deviceId         = computerDeviceId,
                                totalWeight      = weightTotal.takeIf { it > 0.0 },
                                tags             = tags.toList().takeIf { it.isNotEmpty() }
                            ))
                            // Resetting also clears inDive, so tags after the dive element closes
                            // are ignored until the next dive starts.
                            resetDive()
                        }
                    }
                    // Clearing after each end tag stops a child's text from leaking into its
                    // parent's value.
                    buf.clear()
                }
            }
            type = p.next()
        }
        /**
         * The returned lists are the working mutable lists, exposed as read-only List.
         */
        return ParseResult(dives, tripGroups)
    }

    /**
     * Looks up the attribute with no namespace and yields null when it is absent.
     */
    private fun XmlPullParser.attr(name: String): String? = getAttributeValue(null, name)
    /**
     * Only "mm:ss" is accepted, with an optional " min" suffix: "45:30 min" gives 2730. An empty
     * string or a three-part value such as "1:02:03" gives 0, and a non-numeric part counts as 0.
     */
    private fun parseMinsColonSecs(s: String): Int {
        val t = s.removeSuffix(" min").trim(); val c = t.split(":")
        return if (c.size == 2) (c[0].toIntOrNull() ?: 0) * 60 + (c[1].toIntOrNull() ?: 0) else 0
    }
    /**
     * Takes the first space-separated token, so "200.0 bar" gives 200.0 and "12.5" gives 12.5.
     * Null, blank or non-numeric input gives null.
     */
    private fun parseUnit(s: String?): Double? = s?.takeIf { it.isNotBlank() }?.split(" ")?.firstOrNull()?.toDoubleOrNull()
    private fun mapEvent(time: Int, name: String, type: Int): DiveEvent? {
        // Matching ignores case, while the description keeps the name exactly as given.
        val n = name.lowercase()
        val et = when {
            // Rules are checked in order and the first match wins. Type 7 gives ASCENT_RATE
            // whatever the name.
            n.contains("ascent") || n == "violation" || type == 7 -> DiveEventType.ASCENT_RATE
            n.contains("safety stop")                              -> DiveEventType.SAFETY_STOP
            n.contains("ceiling")                                  -> DiveEventType.CEILING_BREACH
            n.contains("deco stop")                               -> DiveEventType.DECO_STOP
            n.contains("deep stop")                               -> DiveEventType.DEEP_STOP
            // "ndl" and "rbt" match anywhere in the name, including inside longer words.
            n.contains("ndl") || n.contains("air time") || n.contains("rbt") -> DiveEventType.AIR_TIME
            else                                                  -> return null
        }
        // Events whose names fit no rule return null above and never reach this line.
        return DiveEvent(time, et, description = name)
    }
}
