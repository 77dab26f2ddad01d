package app.metric.cards

import androidx.annotation.DrawableRes

/**
 * floatValue stays -1 for text cards; only the compass and chart entries set it.
 */
data class MetricViewInfo(
    @param:DrawableRes val iconId: Int,
    var value: String,
    val units: String,
    val title: String,
    val floatValue: Float = -1f
)
