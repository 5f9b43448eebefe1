package com.welvavo

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class AddCylinderKeepEditingButton(
    private val showDiscardConfirm: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only hides the confirmation and never calls onDismiss, so editing continues with values
        // intact.
        TextButton(
            onClick = { showDiscardConfirm.value = false },
            content = `ComposableSingletons$SettingsScreenKt`.INSTANCE
                .`getLambda_28$app_release`()
        )
    }
}
