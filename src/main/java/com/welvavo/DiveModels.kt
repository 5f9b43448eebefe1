package com.welvavo

/**
 * Returns true when this dive is an *invalid* dive — a deleted record whose
 * deletion kind is [DiveDeletionKind.INVALID]. Unlike other deleted dives,
 * invalid dives still block re-importing the same fingerprint.
 */
fun DiveLog.isInvalidDive(): Boolean =
    deletedAt != null && deletionKind == DiveDeletionKind.INVALID

/**
 * Returns true when the supplied [DiveLog] should prevent a fresh download of the
 * same dive from being added again. Both live dives and invalid dives block
 * re-imports; other deleted dives do not.
 */
fun DiveLog.blocksImportReimport(): Boolean = deletedAt == null || isInvalidDive()

/** Compute SAC from GasMix, average depth, and dive time. Returns null if data is insufficient. */
fun calculateSac(mix: GasMix, avgDepth: Double?, diveTimeSeconds: Int): Double? {
    // Missing pressures, cylinder size or depth give null.
    val sp = mix.startPressure ?: return null
    val ep = mix.endPressure ?: return null
    val cs = mix.cylinderSize ?: return null
    val ad = avgDepth ?: return null
    val minutes = diveTimeSeconds / 60.0
    // Rejects zero time, negative depth and zero or negative gas use, so the division below is
    // never by zero.
    if (minutes <= 0 || ad < 0 || sp <= ep) return null
    // Ambient pressure is approximated as depth/10 + 1 bar. For example, (200−50)·12/30/(20/10+1)
    // = 20.
    return (sp - ep) * cs / minutes / (ad / 10.0 + 1.0)
}

fun DiveLog.matchesSearch(query: String): Boolean =
    if (query.isBlank()) {
        true
    } else {
        // Matching is case-insensitive on the trimmed query. A blank query matches every dive.
        val normalizedQuery = query.trim().lowercase()
        // Depth is searchable as text such as "18.5m", formatted in the default locale.
        listOf(
            diveSite,
            buddy,
            divemaster,
            notes,
            deviceName,
            deviceId,
            diveNumber?.toString(),
            datetime,
            waterType,
            suit,
            diveMode,
            tags?.joinToString(" "),
            "%.1f".format(maxDepth) + "m",
            gasMixes.firstOrNull()?.let { formatGasMix(it) },
            sacLMin?.let { "sac %.1f l/min".format(it) }
        )
            .filterNotNull()
            .any { it.lowercase().contains(normalizedQuery) }
    }

fun formatDuration(seconds: Int): String {
    // Leftover seconds are dropped: 3725 gives "1h 2min", 59 gives "0 min".
    val totalMinutes = seconds / 60
    val hours = totalMinutes / 60
    val minutes = totalMinutes % 60
    return if (hours > 0) {
        "${hours}h ${minutes}min"
    } else {
        "$totalMinutes min"
    }
}

fun formatDepth(meters: Double): String = "%.1f m".format(meters)

fun formatDateTime(iso: String): String =
    try {
        // Any malformed part throws and falls through to returning the input unchanged.
        val (date, time) = iso.split("T")
        val (year, month, day) = date.split("-")
        val monthNames = listOf(
            "Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
        )
        val monthName = monthNames[month.toInt() - 1]
        "$day $monthName $year  ${time.substring(0, 5)}"
    } catch (_: Exception) {
        iso
    }

fun formatGasMix(mix: GasMix): String {
    // toInt truncates, so 0.329 becomes 32.
    val o2 = (mix.oxygen * 100).toInt()
    val he = (mix.helium * 100).toInt()
    return when {
        mix.helium > 0 -> "TX$o2/$he"
        // Helium is checked first. Only a helium-free 21% mix is shown as Air.
        o2 == 21 -> "Air"
        else -> "EAN$o2"
    }
}
