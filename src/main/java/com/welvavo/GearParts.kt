/*
 * Helpers for gear-editing screens. recalculateNextService computes a next-service date and writes
 * it into Compose state. Small function objects serve as callbacks: one for a size dropdown, one
 * for a group header, and one for a row click that toggles an equipment id in a selection list.
 * Each callback class captures at construction the state it later reads or changes.
 */
package com.welvavo

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.ZoneId

/** Next service = last service (or purchase) + interval months; left as is without a base or interval. */
internal fun recalculateNextService(
    dateOfLastServiceMs: MutableState<Long?>,
    dateOfBuyingMs: MutableState<Long?>,
    serviceInterval: MutableState<String>,
    nextServiceDateMs: MutableState<Long?>,
) {
    val base = dateOfLastServiceMs.value ?: dateOfBuyingMs.value ?: return
    // A blank, non-numeric, zero or negative interval returns early, so the previous next-service
    // value stays as it was.
    val months = serviceInterval.value.toLongOrNull()?.takeIf { it > 0 } ?: return
    val zone = ZoneId.systemDefault()
    // plusMonths clamps to the last valid day, in the device's default time zone: a base of 31
    // January plus 1 month gives 28 or 29 February.
    nextServiceDateMs.value = Instant.ofEpochMilli(base).atZone(zone).plusMonths(months).toInstant().toEpochMilli()
}

internal object SizeInputIgnored : (String) -> Unit {
    override fun invoke(it: String) {}
}

internal val sizeLabel: @Composable () -> Unit = { Text("Size", style = MaterialTheme.typography.bodySmall) }

/**
 * The icon reads expanded.value while composing, so it recomposes whenever the menu opens or
 * closes.
 */
internal class SizeTrailingIcon(private val expanded: MutableState<Boolean>) : @Composable () -> Unit {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke() {
        ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
    }
}

internal class SizeDismissRequest(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}

@Composable
internal fun EquipmentGroupHeader(type: String) {
    Text(type, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
}

internal class EquipmentRowClickAction(
    private val item: Equipment,
    private val selected: Boolean,
    private val selectedIds: List<String>,
    private val onSelectionChanged: (List<String>, String?) -> Unit,
    private val currentSuitState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // With selectedIds [a, b], a selected row b yields [a] and an unselected row c yields [a,
        // b, c]; the suit text is passed along trimmed.
        onSelectionChanged(if (selected) selectedIds - item.id else selectedIds + item.id, currentSuitState.value.trim())
    }
}
