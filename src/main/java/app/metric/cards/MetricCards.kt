package app.metric.cards

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp

/**
 * The metric cards that draw rather than print their value.
 */
object MetricCards {
    /** A compass card turned to the azimuth; a negative azimuth (no heading yet) shows the needle north. */
    @Composable
    fun CompassView(onClick: () -> Unit, index: Int, azimuth: Float, size: Dp) {
        Canvas(modifier = Modifier.size(size).clickable { onClick() }) {
            // Half the smaller side, so a canvas that is not square still shows the whole circle.
            val r = this.size.minDimension / 2
            drawCircle(Color.White, r)
            drawCircle(Color.DarkGray, r, style = Stroke(width = r / 12))
            // Turning by minus the azimuth keeps the needle on north while the heading changes.
            // For example, an azimuth of 90 turns the drawing 90° anticlockwise.
            rotate(if (azimuth < 0) 0f else -azimuth) {
                val needle = Path().apply {
                    // The tip sits at 0.8 r above the centre, inside the r/12 ring.
                    moveTo(center.x, center.y - r * 0.8f)
                    lineTo(center.x - r / 5, center.y)
                    lineTo(center.x + r / 5, center.y)
                    close()
                }
                drawPath(needle, Color.Red)
                drawCircle(Color.DarkGray, r / 10, Offset(center.x, center.y))
            }
        }
    }
}
