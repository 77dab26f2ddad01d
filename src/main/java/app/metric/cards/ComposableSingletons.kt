package app.metric.cards

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * Each lambda is built once and held here, so the same instance is reused wherever these
 * composables are passed.
 */
internal object `ComposableSingletons$MetricCardComposablesKt` {

    private val compassContent: @Composable () -> Unit = {
        MetricCards.CompassView({ }, 1, 0.0f, 200.dp)
    }

    /**
     * Both icons share the "Action" content description and tint; they differ only in how the
     * image is loaded.
     */
    val actionPainterIcon: @Composable () -> Unit = {
        Icon(painterResource(2131231282), "Action", tint = colorResource(2131099649))
    }

    val actionVectorIcon: @Composable () -> Unit = {
        Icon(z0.a_2.a(y0.a_2.a), "Action", tint = colorResource(2131099649))
    }
}
