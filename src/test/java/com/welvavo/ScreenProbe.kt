/*
 * Test helper that captures the screen: the Compose semantics texts in tree order, and a PNG
 * render of the activity's window. texts walks the unmerged tree, so every node's own texts are
 * kept and not merged into parents. screenshot draws the decor view into a bitmap and writes it to
 * the given file.
 */
package com.welvavo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import java.io.File

/** What a user sees: the texts on the screen, top to bottom, and a PNG of the window. */
object ScreenProbe {
    fun texts(rule: ComposeTestRule): List<String> {
        val out = mutableListOf<String>()
        // Parent texts come before their children's (depth-first, pre-order); editable text is
        // added only when non-empty, and content descriptions appear in brackets.
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) out += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "[$it]" }
            node.children.forEach(::walk)
        }
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return out
    }

    fun screenshot(activity: Activity, file: File): File {
        val view = activity.window.decorView
        // Bitmap.createBitmap rejects a zero width or height, so a view not laid out yet still
        // gives a 1×1 image.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality of 100 has no effect on the output.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
