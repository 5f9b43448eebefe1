package com.welvavo

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Cancel hides the picker; nextServiceDateMs keeps its previous value.
 */
private class NextServicePickerCancelButton(
    private val showNextServicePicker: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = { showNextServicePicker.value = false },
            content = `ComposableSingletons$EquipmentSectionKt`.`lambda-42`
        )
    }
}
