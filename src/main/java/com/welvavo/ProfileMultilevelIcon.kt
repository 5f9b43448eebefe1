/*
 * Builds a 24 by 24 outline icon from one open, stroked path that steps down in levels and climbs
 * back up. Each invoke call builds a new ImageVector.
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

internal object ProfileMultilevelIcon : () -> ImageVector {
    override fun invoke(): ImageVector {
        val builder = ImageVector.Builder(
            name = "ProfileMultilevel",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // The fill is transparent, so only the 2.2-wide black stroke with rounded caps and
            // joins shows.
            path(
                fill = SolidColor(Color.Transparent),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 2.2f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero,
            ) {
                // The path starts at (3.5, 7) and steps down through y 11 and 14 to the lowest run
                // at y 17, between x 10.5 and 13.5. It then rises to y 14 and climbs straight up
                // to (17, 7). The left side has three levels and the right side two, and the path
                // is never closed.
                moveTo(3.5f, 7f)
                lineTo(3.5f, 11f)
                lineTo(7f, 11f)
                lineTo(7f, 14f)
                lineTo(10.5f, 14f)
                lineTo(10.5f, 17f)
                lineTo(13.5f, 17f)
                lineTo(13.5f, 14f)
                lineTo(17f, 14f)
                lineTo(17f, 7f)
            }
        }.build()
        return builder
    }
}
