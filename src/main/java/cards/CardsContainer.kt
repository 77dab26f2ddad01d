package cards

import altitude.alarm.erol.apps.R
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import app.metric.cards.MetricCards
import app.metric.cards.MetricViewInfo
import com.github.mikephil.charting.charts.LineChart

/** Pages of cards: page 0 shows four, each further page two more, up to eight. */
private const val LAST_PAGE = 2

/**
 * The live metric cards, two to a row. Tapping a card cycles the metric of its slot; "More" pages through the slots.
 * The compass and chart entries draw the compass and the altitude chart.
 */
@Composable
fun CardsContainer(
    segments: List<MetricViewInfo>,
    chart: LineChart,
    cycleCard: (Int) -> Unit,
    setCardPage: (Int) -> Unit
) {
    // Held only while the composable stays composed. setCardPage passes each new page to the
    // caller.
    var page by remember { mutableIntStateOf(0) }
    Column(modifier = Modifier.fillMaxWidth().padding(4.dp)) {
        // An odd number of segments leaves a single card in the last row.
        segments.chunked(2).forEachIndexed { row, pair ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                pair.forEachIndexed { column, info ->
                    val index = row * 2 + column
                    // The card and its own content both cycle the same slot, so a tap anywhere on
                    // the card changes it.
                    Card(modifier = Modifier.weight(1f).padding(vertical = 2.dp).clickable { cycleCard(index) }) {
                        MetricCard(info, chart) { cycleCard(index) }
                    }
                }
            }
        }
        // The page wraps: from LAST_PAGE 2, (2 + 1) % 3 gives 0.
        TextButton(onClick = {
            page = (page + 1) % (LAST_PAGE + 1)
            setCardPage(page)
        }, modifier = Modifier.align(Alignment.End)) {
            Text(stringResource(R.string.more_cards))
        }
    }
}

@Composable
private fun MetricCard(info: MetricViewInfo, chart: LineChart, onClick: () -> Unit) {
    // Entries are matched by their title strings "CompassView" and "chart"; any other title prints
    // as text.
    when (info.title) {
        "CompassView" -> MetricCards.CompassView(onClick, 0, info.floatValue, 64.dp)
        "chart" -> AndroidView(factory = { chart.also { (it.parent as? android.view.ViewGroup)?.removeView(it) } },
            modifier = Modifier.fillMaxWidth().height(64.dp))
        else -> Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // An iconId of -1 means no icon.
            if (info.iconId != -1) {
                Icon(painterResource(info.iconId), contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.Unspecified)
            }
            Column(modifier = Modifier.padding(start = 6.dp)) {
                Text(info.title, fontSize = 11.sp)
                Text(info.value + " " + info.units, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
