/*
 * Draws a dive's depth-over-time profile on a Compose Canvas, with a dashed ceiling line, coloured
 * event markers, pinch and button zoom, horizontal pan, a tap-to-inspect info card, and a separate
 * small sparkline. DiveProfileChart derives ceilings and ascent rates once per input change
 * through remember. It keeps zoom scale, pan fraction and selected sample index in state that the
 * gesture handlers write and the Canvas, buttons and card read. The tap handler repeats the
 * drawing block's 8 dp inset and time-window arithmetic, so a tapped x resolves to the same time
 * the canvas drew there. The + and − buttons both go through zoomAround.
 */
package com.welvavo

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.math.abs

private val chartBg = Color(0xFF0A1628)
private val lineColor = Color(0xFF4A9FFF)
private val fillColor = Color(0xFF1A6FFF).copy(alpha = 0.20f)
private val ceilingColor = Color(0xFFFF5252).copy(alpha = 0.85f)

/**
 * Gives each DiveEventType a fixed colour; both the canvas markers and the info-card bullets use
 * it, so they stay matched. Because this when is an expression with no else branch, any new enum
 * constant must be added here before the code compiles.
 */
private fun eventColor(type: DiveEventType) = when (type) {
    DiveEventType.AIR_TIME -> Color(0xFFFFD600)
    DiveEventType.DECO_STOP -> Color(0xFFCE93D8)
    DiveEventType.DEEP_STOP -> Color(0xFF80DEEA)
    DiveEventType.SAFETY_STOP -> Color(0xFF00E5FF)
    DiveEventType.ASCENT_RATE -> Color(0xFFFF7043)
    DiveEventType.CEILING_BREACH -> Color(0xFFFF4444)
}

/**
 * Fallback text, used only when an event's own description is blank.
 */
private fun eventLabel(type: DiveEventType) = when (type) {
    DiveEventType.AIR_TIME -> "Low air"
    DiveEventType.DECO_STOP -> "Deco stop"
    DiveEventType.DEEP_STOP -> "Deep stop"
    DiveEventType.SAFETY_STOP -> "Safety stop"
    DiveEventType.ASCENT_RATE -> "Ascent violation"
    DiveEventType.CEILING_BREACH -> "Ceiling breach"
}

@Composable
fun DiveProfileChart(
    samples: List<DiveSample>,
    gasMixes: List<GasMix> = emptyList(),
    events: List<DiveEvent> = emptyList(),
    gfLow: Int? = null,
    gfHigh: Int? = null,
    modifier: Modifier = Modifier,
) {
    // maxOf throws on an empty list, so this return must come before the remembered maxima below.
    if (samples.isEmpty()) return

    // The floor of 1.0 keeps yOf from dividing by zero; with all-zero depths the line simply lies
    // along the top inset.
    val maxDepth = remember(samples) { samples.maxOf { it.depth }.coerceAtLeast(1.0) }
    // Same floor for time, since visibleMax, the pan arithmetic and the sparkline all divide by
    // maxTime.
    val maxTime = remember(samples) { samples.maxOf { it.time }.coerceAtLeast(1) }

    // Ceilings from the Bühlmann model with the dive's gas mixes and gradient factors. If the
    // model yields no ceiling at all, fall back to the stored sample ceilings, carrying the last
    // one forward while the diver stays at or below it (0.3 m tolerance).
    val effectiveCeilings: List<Double?> = remember(samples, gasMixes, gfLow, gfHigh) {
        // Null gradient factors default to 30 and 85, passed as fractions (30 → 0.30).
        val fromModel = BuhlmannModel.computeCeilings(
            samples,
            gasMixes,
            (gfLow ?: 30) / 100.0,
            (gfHigh ?: 85) / 100.0,
        )
        // A single positive value anywhere counts as a model result; non-positive entries become
        // null, which breaks the dashed line into gaps.
        if (fromModel.any { it > 0.0 }) {
            fromModel.map { if (it > 0.0) it else null }
        } else {
            // Example trace: a stored ceiling of 3.0 m carries forward at 2.8 m depth (not below
            // 2.7) but clears at 2.6 m. This relies on map visiting samples in order, because it
            // mutates the captured var.
            var last: Double? = null
            samples.map { s ->
                val c = s.ceilingDepth?.takeIf { it > 0 }
                // The !! is needed because Kotlin cannot smart-cast a local var that a lambda
                // captures and modifies.
                if (c != null) last = c else if (last != null && s.depth < last!! - 0.3) last = null
                last
            }
        }
    }

    // Pre-compute ascent rates for tooltip display
    val ascentRates: List<Double> = remember(samples) {
        // Rate is in m/min and positive while ascending. For example, 20 m at 100 s to 19 m at 130
        // s gives 1 / 30 × 60 = 2.0. dt is floored at 1 so repeated or backward times don't divide
        // by zero.
        samples.mapIndexed { i, _ ->
            if (i == 0) 0.0 else {
                val prev = samples[i - 1]
                val dt = (samples[i].time - prev.time).coerceAtLeast(1)
                (prev.depth - samples[i].depth) / dt * 60.0
            }
        }
    }

    // Zoom / pan state
    val scale = remember { mutableFloatStateOf(1f) }
    // This is the fraction of maxTime at the left edge of the view, clamped to at most 1 − 1/scale
    // so the window never runs past maxTime.
    val panFraction = remember { mutableFloatStateOf(0f) } // 0 = start
    // -1 means no selection; getOrNull then returns null, so no card is shown.
    val selectedIdx = remember { mutableIntStateOf(-1) }

    val selectedSampleAtTap = samples.getOrNull(selectedIdx.intValue)
    val selectedCeiling = effectiveCeilings.getOrNull(selectedIdx.intValue)
    val selectedAscentRate = ascentRates.getOrNull(selectedIdx.intValue) ?: 0.0
    // Matches events within 60 time units of the selected sample, on either side.
    val nearbyEvents = selectedSampleAtTap?.let { s ->
        events.filter { abs(it.time - s.time) <= 60 }
    } ?: emptyList()

    Box(modifier = modifier.background(chartBg)) {
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // Zoom multiplies scale within 1..8, and horizontal pan pixels become time
                    // through the visible range. For example, width 1000 px, maxTime 3000 and
                    // scale 2 give a visible range of 1500; a 100 px drag right gives 150, so the
                    // fraction drops by 0.05 and earlier time comes into view. This uses the full
                    // width, not the inset chart width.
                    detectTransformGestures { _, pan, zoom, _ ->
                        val newScale = (scale.floatValue * zoom).coerceIn(1f, 8f)
                        val totalRange = maxTime.toFloat()
                        val visibleRange = totalRange / newScale
                        val panTime = pan.x / size.width * visibleRange
                        val newPan = (panFraction.floatValue - panTime / totalRange)
                            .coerceIn(0f, 1f - 1f / newScale)

                        scale.floatValue = newScale
                        // At scale 1 the whole dive is visible, so pan is forced back to the
                        // start.
                        panFraction.floatValue = if (newScale == 1f) 0f else newPan
                    }
                }
                .pointerInput(samples, scale.floatValue, panFraction.floatValue, events) {
                    // The detector restarts whenever any key above changes.
                    detectTapGestures(
                        onDoubleTap = { _ ->
                            // Reset zoom on double tap
                            if (scale.floatValue > 1.05f) {
                                scale.floatValue = 1f
                                panFraction.floatValue = 0f
                                selectedIdx.intValue = -1
                            }
                        },
                        onTap = tap@{ offset ->
                            val l = 8.dp.toPx()
                            val cw = size.width - l * 2
                            val visibleMax = (maxTime / scale.floatValue).toInt().coerceAtLeast(1)
                            val startT = (panFraction.floatValue * maxTime).toInt()
                            // Example: 1016 px width gives cw 1000; maxTime 3000 at scale 2 gives
                            // visibleMax 1500, and pan 0.5 gives startT 1500. A tap at x 508 gives
                            // 1500 + 0.5 × 1500 = 2250.
                            val tappedTime = startT + (((offset.x - l) / cw) * visibleMax).toInt()

                            // Find nearest sample
                            val nearestIdx = samples.minByOrNull { abs(it.time - tappedTime) }
                                ?.let { s -> samples.indexOf(s) } ?: return@tap

                            // Check if tap is near any event marker
                            val eventRadius = 12.dp.toPx()
                            // Hit-tests each event at its nearest sample's point, as the markers
                            // are drawn, using a 24 dp square (±12 dp) rather than a circle.
                            val tappedEvent = events.firstOrNull { ev ->
                                val evSample = samples.minByOrNull { abs(it.time - ev.time) }
                                    ?: return@firstOrNull false
                                val ex = l + ((evSample.time - startT).toFloat() / visibleMax) * cw
                                val ey = 8.dp.toPx() + (evSample.depth / maxDepth).toFloat() * (size.height - 8.dp.toPx() * 2)
                                abs(offset.x - ex) < eventRadius && abs(offset.y - ey) < eventRadius
                            }

                            // A hit event takes precedence over the plain nearest-sample choice.
                            selectedIdx.intValue = if (tappedEvent != null) {
                                // Snap to event's sample
                                samples.minByOrNull { abs(it.time - tappedEvent.time) }
                                    ?.let { samples.indexOf(it) } ?: nearestIdx
                            } else nearestIdx
                        }
                    )
                }
        ) {
            val l = 8.dp.toPx()
            val t = 8.dp.toPx()
            val b = 8.dp.toPx()
            val r = 8.dp.toPx()
            val cw = size.width - l - r
            val ch = size.height - t - b

            // The visible window runs from startT to endT in whole time units; toInt truncates the
            // fractional parts.
            val visibleMax = (maxTime / scale.floatValue).toInt().coerceAtLeast(1)
            val startT = (panFraction.floatValue * maxTime).toInt()
            val endT = (startT + visibleMax).coerceAtMost(maxTime)

            // Times outside the window map outside the chart width, and clipRect then hides them.
            fun xOf(time: Int) = l + ((time - startT).toFloat() / visibleMax) * cw
            fun yOf(depth: Double) = t + (depth / maxDepth).toFloat() * ch

            // Clips horizontally only; drawing may use the full canvas height, including the
            // bottom inset.
            clipRect(l, 0f, l + cw, size.height) {
                // -- depth profile path --
                val path = Path()
                // The path spans every sample, not just the visible ones; clipping trims what lies
                // off-screen.
                samples.forEachIndexed { i, s ->
                    val x = xOf(s.time); val y = yOf(s.depth)
                    if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
                // Closes the area under the profile down to the canvas bottom, returning along the
                // bottom edge to x = l before closing back to the first point.
                val fill = Path()
                fill.addPath(path)
                fill.lineTo(xOf(samples.last().time), size.height)
                fill.lineTo(l, size.height)
                fill.close()
                drawPath(path = fill, color = fillColor)
                drawPath(path = path, color = lineColor, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round))

                // -- ceiling overlay (dashed) --
                val ceilPath = Path()
                var prevCeilDrawn = false
                // A null ceiling ends the current sub-path, and the next non-null value starts a
                // new one with moveTo.
                samples.forEachIndexed { i, s ->
                    val c = effectiveCeilings[i]
                    if (c != null) {
                        val x = xOf(s.time)
                        val y = yOf(c)
                        if (!prevCeilDrawn) {
                            ceilPath.moveTo(x, y)
                            prevCeilDrawn = true
                        } else {
                            ceilPath.lineTo(x, y)
                        }
                    } else {
                        prevCeilDrawn = false
                    }
                }
                if (!ceilPath.isEmpty) {
                    drawPath(
                        ceilPath, ceilingColor,
                        style = Stroke(
                            width = 1.5f.dp.toPx(), cap = StrokeCap.Round,
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 5f))
                        )
                    )
                }

                // -- event markers --
                val ptR = 4.5f.dp.toPx()
                // Only events inside the window are drawn, and each sits on the profile at its
                // nearest sample, not at its exact time.
                events.filter { it.time in startT..endT }.forEach { ev ->
                    val s = samples.minByOrNull { abs(it.time - ev.time) } ?: return@forEach
                    val x = xOf(s.time); val y = yOf(s.depth)
                    drawCircle(eventColor(ev.type), ptR, Offset(x, y))
                    drawCircle(
                        Color.White.copy(alpha = 0.7f), ptR, Offset(x, y),
                        style = Stroke(width = 1.dp.toPx())
                    )
                }

                // -- tapped sample indicator --
                val idx = selectedIdx.intValue
                // The vertical guide runs from the top inset to the canvas bottom, and only when
                // the selected sample is in view.
                if (idx in samples.indices) {
                    val s = samples[idx]
                    if (s.time in startT..endT) {
                        val x = xOf(s.time); val y = yOf(s.depth)
                        drawLine(
                            Color.White.copy(alpha = 0.5f), Offset(x, t), Offset(x, size.height),
                            strokeWidth = 1.dp.toPx()
                        )
                        drawCircle(Color.White, 5.dp.toPx(), Offset(x, y))
                        drawCircle(lineColor, 3.dp.toPx(), Offset(x, y))
                    }
                }
            }
        }

        // GF badge — bottom-left of chart
        if (gfLow != null && gfHigh != null && (gfLow > 0 || gfHigh > 0)) {
            Text(
                text = "GF $gfLow/$gfHigh",
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 6.dp, bottom = 6.dp),
                color = ceilingColor.copy(alpha = 0.7f),
                style = MaterialTheme.typography.labelSmall,
            )
        }

        // Zoom controls; the reset button appears only when zoomed in
        Row(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(5.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Uses the same 1.05 threshold as the double-tap reset.
            if (scale.floatValue > 1.05f) {
                ZoomButton(label = "↺", onClick = {
                    scale.floatValue = 1f; panFraction.floatValue = 0f; selectedIdx.intValue = -1
                })
            }
            // Each press scales by 1.6 around the middle of the current view; zoomAround clamps
            // the result to 1..8.
            ZoomButton(label = "+", onClick = { zoomAround(maxTime, scale, panFraction, scale.floatValue * 1.6f, 0.5f) })
            ZoomButton(label = "−", onClick = { zoomAround(maxTime, scale, panFraction, scale.floatValue / 1.6f, 0.5f) })
        }

        // Sample info card — shown when user taps a point
        selectedSampleAtTap?.let { sample ->
            SampleInfoCard(
                sample = sample,
                ceiling = selectedCeiling,
                ascentRate = selectedAscentRate,
                nearbyEvents = nearbyEvents,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
                onDismiss = { selectedIdx.intValue = -1 }
            )
        }
    }
}

/**
 * Keeps the time at fraction `around` of the view fixed while rescaling. Example: maxTime 3000,
 * scale 1, pan 0, around 0.5 gives center 1500. At scale 1.6 the pan becomes (1500 − 937.5) / 3000
 * = 0.1875, so the 1875-wide window still centres on 1500.
 */
private fun zoomAround(
    maxTime: Int,
    scale: MutableFloatState,
    panFraction: MutableFloatState,
    newScale: Float,
    around: Float,
) {
    val s = newScale.coerceIn(1f, 8f)
    val range = maxTime.toFloat()
    val center = panFraction.floatValue * range + range / scale.floatValue * around
    scale.floatValue = s
    // The upper clamp is floored at 0 so coerceIn never receives an empty range.
    panFraction.floatValue = ((center - range / s * around) / range).coerceIn(0f, (1f - 1f / s).coerceAtLeast(0f))
    if (s == 1f) panFraction.floatValue = 0f
}

@Composable
private fun ZoomButton(label: String, onClick: () -> Unit) {
    // A 22 dp circular translucent button; the caller supplies the label and action.
    Box(
        modifier = Modifier
            .size(22.dp)
            .clip(CircleShape)
            .background(Color.Black.copy(alpha = 0.45f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(label, color = Color.White, fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun SampleInfoCard(
    sample: DiveSample,
    ceiling: Double?,
    ascentRate: Double,
    nearbyEvents: List<DiveEvent>,
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit = {},
) {
    // Stacks time and depth with a dismiss control, then a row of chips for whichever metrics are
    // present, then one row per nearby event.
    Column(
        modifier = modifier
            .background(Color(0xDD0D1F3C))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Row 1: time · depth (bold)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(
                    formatDuration(sample.time),
                    color = Color.White, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium
                )
                Text(
                    formatDepth(sample.depth),
                    color = lineColor, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            Text(
                "✕",
                color = Color.White.copy(alpha = 0.6f),
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.clickable { onDismiss() }
            )
        }

        // Row 2: available metrics
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // String.format uses the default locale, so the decimal separator may be a comma.
            // Chips for null values are simply omitted.
            sample.temperature?.let { InfoChip("%.1f°C".format(it), Color(0xFFB0BEC5)) }
            sample.pressure?.let { InfoChip("%.0f bar".format(it), Color(0xFFB0BEC5)) }
            ceiling?.takeIf { it > 0 }?.let { c -> InfoChip("ceil ${formatDepth(c)}", ceilingColor) }
            // Rates under 1 m/min in either direction are hidden. Only ascents faster than 10
            // m/min get the orange warning colour; descents always stay grey.
            if (abs(ascentRate) >= 1.0) {
                val arrow = if (ascentRate > 0) "↑" else "↓"
                val rateColor = if (ascentRate > 10) Color(0xFFFF7043) else Color(0xFFB0BEC5)
                InfoChip("$arrow ${"%.1f".format(abs(ascentRate))} m/min", rateColor)
            }
        }

        // Row 3: nearby events
        nearbyEvents.forEach { ev ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                // Each bullet reuses the marker colour, so a row can be matched to its dot on the
                // chart.
                Box(Modifier.size(7.dp).clip(CircleShape).background(eventColor(ev.type)))
                Text(
                    ev.description.ifBlank { eventLabel(ev.type) },
                    color = eventColor(ev.type),
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

@Composable
private fun InfoChip(text: String, color: Color) {
    // Every metric chip shares this small label style and differs only in colour.
    Text(text, color = color, style = MaterialTheme.typography.labelSmall)
}

/** Compact depth sparkline. No events, no ceiling, no interaction. */
@Composable
fun DiveProfileSparkline(samples: List<DiveSample>, modifier: Modifier = Modifier) {
    // Unlike the chart, there are no insets and no remember, so the maxima are recomputed on every
    // recomposition.
    if (samples.isEmpty()) return
    val maxDepth = samples.maxOf { it.depth }.coerceAtLeast(1.0)
    val maxTime = samples.maxOf { it.time }.coerceAtLeast(1)

    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        val path = Path()
        samples.forEachIndexed { i, s ->
            val x = (s.time.toFloat() / maxTime) * w
            val y = (s.depth / maxDepth).toFloat() * h
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        drawPath(path, lineColor, style = Stroke(width = 1.5f.dp.toPx(), cap = StrokeCap.Round))
    }
}
