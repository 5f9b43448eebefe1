/*
 * Builds a 24 by 24 outline icon from one open, stroked path shaped like a V. Each invoke call
 * builds a new ImageVector, and nothing is cached.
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

internal object ProfileBounceIcon : () -> ImageVector {
    override fun invoke(): ImageVector {
        val builder = ImageVector.Builder(
            name = "ProfileBounce",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // The transparent fill leaves only the 2.2-wide black stroke visible, and round caps
            // and joins soften the two ends and the bottom corner.
            path(
                fill = SolidColor(Color.Transparent),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 2.2f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero,
            ) {
                // Goes from (4.5, 7) down to the point (12, 18.5) and back up to (19.5, 7), which
                // makes it symmetric about x = 12.
                moveTo(4.5f, 7f)
                lineTo(12f, 18.5f)
                lineTo(19.5f, 7f)
            }
        }.build()
        return builder
    }
}
