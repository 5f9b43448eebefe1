package com.welvavo

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class AddBuddyKeepEditingButton(
    private val showDiscardConfirm: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only hides the confirmation and never calls onDismiss, so editing continues unchanged.
        TextButton(
            onClick = { showDiscardConfirm.value = false },
            content = `ComposableSingletons$SettingsScreenKt`.INSTANCE.`getLambda_55$app_release`()
        )
    }
}
