/*
 * Builds a 24 by 24 outline icon of a box with its top edge left open, drawn as a single stroked
 * path. Each invoke call builds a new ImageVector.
 */
package com.welvavo

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

internal object ProfileSquareIcon : () -> ImageVector {
    override fun invoke(): ImageVector {
        val builder = ImageVector.Builder(
            name = "ProfileSquare",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // Because the fill is transparent, only the 2.2-wide black stroke with round caps and
            // joins is drawn.
            path(
                fill = SolidColor(Color.Transparent),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 2.2f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero,
            ) {
                // Runs down the left side from y 8 to 16, across the bottom to x 19.5, then back
                // up to y 8. There is no closing segment, so the top stays open.
                moveTo(4.5f, 8f)
                lineTo(4.5f, 16f)
                lineTo(19.5f, 16f)
                lineTo(19.5f, 8f)
            }
        }.build()
        return builder
    }
}
