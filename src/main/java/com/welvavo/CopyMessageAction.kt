/*
 * Puts a message's text on the system clipboard as a plain-text clip and then closes the message
 * menu through the shared flag.
 */
package com.welvavo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState

/** Copies message text to the clipboard and dismisses the menu. */
internal class CopyMessageAction(
    private val context: Context,
    private val message: ChatMessage,
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("message", message.text))
        // The menu is closed only after the clip has been set.
        showMenu.value = false
    }
}
