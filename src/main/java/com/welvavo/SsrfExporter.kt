/*
 * Serializes a list of DiveLog records into one Subsurface divelog XML string. export walks the
 * dives in order and writes one dive element per log, including only the optional child elements
 * whose values are present and, for strings, not blank. Free text goes through esc before it is
 * embedded. Numbers go through a private format override pinned to Locale.ROOT. The splitDateTime,
 * toSsrfDuration and toSsrfTime helpers turn raw datetime strings and second counts into attribute
 * values.
 */
package com.welvavo

import java.util.Locale

object SsrfExporter {

    /**
     * Returns the whole document with no trailing newline, because the closing tag is written with
     * append; an empty list still yields a valid document with an empty dives element.
     */
    fun export(dives: List<DiveLog>): String = buildString {
        appendLine("<?xml version='1.0' encoding='UTF-8'?>")
        appendLine("<divelog program='subsurface' version='2'>")
        appendLine("  <settings/>")
        appendLine("  <dives>")

        dives.forEachIndexed { index, log ->
            val (date, time) = splitDateTime(log.datetime)
            val duration = toSsrfDuration(log.divetime)
            // A missing diveNumber falls back to the 1-based list position, so the third log in
            // the list with no number gets number='3'.
            append("    <dive number='${log.diveNumber ?: (index + 1)}'")
            // If splitDateTime finds no T, time comes back empty and the time attribute is
            // omitted.
            if (date.isNotBlank()) append(" date='$date'")
            if (time.isNotBlank()) append(" time='$time'")
            append(" duration='$duration'")
            appendLine(">")

            log.diveSite?.takeIf { it.isNotBlank() }?.let {
                appendLine("      <location>${esc(it)}</location>")
            }
            // The gps element is written only when both coordinates are present, each with six
            // decimals.
            if (log.latitude != null && log.longitude != null) {
                appendLine(
                    "      <gps lat='${"%.6f".format(log.latitude)}' lon='${"%.6f".format(log.longitude)}'/>"
                )
            }
            log.divemaster?.takeIf { it.isNotBlank() }?.let {
                appendLine("      <divemaster>${esc(it)}</divemaster>")
            }
            log.buddy?.takeIf { it.isNotBlank() }?.let {
                appendLine("      <buddy>${esc(it)}</buddy>")
            }
            log.suit?.takeIf { it.isNotBlank() }?.let {
                appendLine("      <suit>${esc(it)}</suit>")
            }
            log.notes?.takeIf { it.isNotBlank() }?.let {
                appendLine("      <notes>${esc(it)}</notes>")
            }
            log.rating?.let { appendLine("      <rating>$it</rating>") }
            log.visibility?.let { appendLine("      <visibility>$it</visibility>") }
            log.waveSize?.let { appendLine("      <wavesize>$it</wavesize>") }
            log.currentRating?.let { appendLine("      <current>$it</current>") }
            log.surge?.let { appendLine("      <surge>$it</surge>") }
            log.chill?.let { appendLine("      <chill>$it</chill>") }
            log.salinity?.let { appendLine("      <salinity>${"%.1f".format(it)}</salinity>") }
            log.surfacePressure?.let {
                // Pressure is rounded to whole millibars, so 1013.6 is written as mbar='1014'.
                appendLine("      <surface_pressure mbar='${"%.0f".format(it)}'/>")
            }
            log.tags?.takeIf { it.isNotEmpty() }?.forEach { tag ->
                appendLine("      <tag>${esc(tag)}</tag>")
            }

            // Each gas mix becomes its own cylinder element, and its size, pressure and
            // description attributes are added only when set.
            log.gasMixes.forEach { gasMix ->
                append("      <cylinder")
                gasMix.cylinderSize?.let { append(" size='${"%.3f".format(it)} l'") }
                gasMix.workPressure?.let { append(" workpressure='${"%.3f".format(it)} bar'") }
                gasMix.cylinderDescription?.takeIf { it.isNotBlank() }?.let {
                    append(" description='${esc(it)}'")
                }
                gasMix.startPressure?.let { append(" start='${"%.0f".format(it)} bar'") }
                gasMix.endPressure?.let { append(" end='${"%.0f".format(it)} bar'") }
                appendLine(">")
                // The fractions are scaled to percentages, so oxygen 0.32 and helium 0.0 become
                // o2='32.0' he='0.0'.
                appendLine(
                    "        <gasmix o2='${"%.1f".format(gasMix.oxygen * 100)}' he='${"%.1f".format(gasMix.helium * 100)}'/>"
                )
                appendLine("      </cylinder>")
            }

            log.totalWeight?.let {
                appendLine("      <weightsystem description='Total' weight='${"%.3f".format(it)} kg'/>")
            }
            log.airTemperature?.let {
                appendLine("      <temperature air='${"%.1f".format(it)} C'/>")
            }

            // The divecomputer block appears when there are samples or a device name; a blank name
            // alone with samples is written as model 'Unknown'.
            if (log.samples.isNotEmpty() || log.deviceName.isNotBlank()) {
                appendLine(
                    "      <divecomputer model='${esc(log.deviceName.ifBlank { "Unknown" })}' deviceid='${esc(log.deviceId)}' diveid='${esc(log.id)}'>"
                )
                val maxDepth = log.maxDepth
                // When only avgDepth is set, max is still written, as '0.000 m'.
                if (maxDepth > 0.0 || log.avgDepth != null) {
                    append("        <depth max='${"%.3f".format(maxDepth)} m'")
                    log.avgDepth?.let { append(" mean='${"%.3f".format(it)} m'") }
                    appendLine("/>")
                }
                log.minTemperature?.let {
                    appendLine("        <temperature water='${"%.1f".format(it)} C'/>")
                }
                log.samples.forEach { sample ->
                    append("        <sample time='${toSsrfTime(sample.time)}'")
                    append(" depth='${"%.3f".format(sample.depth)} m'")
                    sample.temperature?.let { append(" temp='${"%.1f".format(it)} C'") }
                    sample.pressure?.let { append(" pressure='${"%.3f".format(it)} bar'") }
                    appendLine("/>")
                }
                // A blank event description is replaced by a fixed label for its type; the when
                // covers every DiveEventType constant, so no else branch is needed.
                log.events.forEach { event ->
                    appendLine(
                        "        <event time='${toSsrfTime(event.time)}' name='${
                            esc(
                                event.description.ifBlank {
                                    when (event.type) {
                                        DiveEventType.DEEP_STOP -> "deep stop"
                                        DiveEventType.DECO_STOP -> "deco stop"
                                        DiveEventType.CEILING_BREACH -> "ceiling violation"
                                        DiveEventType.ASCENT_RATE -> "ascent rate"
                                        DiveEventType.AIR_TIME -> "air time"
                                        DiveEventType.SAFETY_STOP -> "safety stop"
                                    }
                                }
                            )
                        }'/>"
                    )
                }
                appendLine("      </divecomputer>")
            }

            appendLine("    </dive>")
        }

        appendLine("  </dives>")
        append("</divelog>")
    }

    /**
     * Only the first two T-separated parts are used: anything after a second T is dropped, and a
     * string without T becomes the date with an empty time.
     */
    private fun splitDateTime(datetime: String): Pair<String, String> {
        val parts = datetime.split("T")
        return Pair(parts.getOrElse(0) { "" }, parts.getOrElse(1) { "" })
    }

    /** Sample and event times use the same `minutes:seconds min` form as durations. */
    private fun toSsrfTime(seconds: Int): String = toSsrfDuration(seconds)

    /**
     * Integer division splits the count, so 125 seconds gives mins 2 and secs 5, which is padded
     * to "2:05 min".
     */
    private fun toSsrfDuration(seconds: Int): String {
        val mins = seconds / 60
        val secs = seconds % 60
        return "$mins:${secs.toString().padStart(2, '0')} min"
    }

    /**
     * The ampersand must be replaced first, or the ampersands in the entities added by the later
     * replacements would be escaped again.
     */
    private fun esc(s: String): String =
        s.replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\'", "&apos;")
            .replace("\"", "&quot;")

    /** Numbers in the divelog always use a dot as the decimal separator. */
    private fun String.format(vararg args: Any?): String =
        String.format(Locale.ROOT, this, *args)
}
