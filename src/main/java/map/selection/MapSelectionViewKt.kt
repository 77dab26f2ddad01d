package map.selection

import altitude.alarm.erol.apps.R

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import app.maptrack.MapStyleProp
import premium.PremiumState

@Composable
fun ClickableImage(
    imageResId: Int,
    text: String?,
    selected: Boolean,
    onClick: () -> Unit,
    map: MapStyleProp
) {
    val painter = painterResource(id = imageResId)
    // A selected map is highlighted only when it is usable (premium bought or the map is free), so
    // a selected locked map stays grey. `or` evaluates both sides.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
        modifier = Modifier
            .padding(2.dp)
            .clickable { onClick() }
            .clip(AppTheme.shapes.medium)
            .background(
                if (selected && (PremiumState.isPurchased() or !map.isPremium)) colorResource(
                    R.color.colorAccent
                ).copy(alpha = 1f)
                else
                    colorResource(R.color.grey_88)
            )

    ) {
        // The 70dp box around the 55dp image leaves a margin where the lock badge sits at
        // top-start.
        Box(
            modifier = Modifier
                .padding(2.dp)
                .clip(AppTheme.shapes.medium)
                .size(70.dp)
        ) {
            Image(
                painter = painter,
                contentDescription = text,
                modifier = Modifier
                    .clip(AppTheme.shapes.medium)
                    .size(55.dp)
                    .align(Alignment.Center)

            )
            // Lock badge on premium maps that are not unlocked yet
            if (map.isPremium && !PremiumState.isPurchased()) {
                Icon(
                    imageVector = Icons.Filled.Lock,
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.TopStart),
                    tint = colorResource(R.color.premiumIcon)
                )
            }
        }
        // The colour follows the same rule as the background, but the style depends only on
        // `selected`, so a locked selected map still gets labelSelected.
        Text(
            text = stringResource(id = map.presNameResId),
            color = (if (selected && (PremiumState.isPurchased() or !map.isPremium)) colorResource(
                R.color.colorAccentOn
            ) else colorResource(
                R.color.colorPrimaryOn80
            )),
            style=if(selected)AppTheme.typography.labelSelected else AppTheme.typography.label,
            modifier = Modifier.padding(4.dp),
            fontFamily = FontFamily(Font(R.font.segoe_print_bold))

        )
    }
}

@Composable
fun MapSelectionView(
    maps: List<MapStyleProp>,
    currentMap: MapStyleProp,
    onMapSelected: (MapStyleProp, Boolean) -> Unit
) {
    // remember has no key, so a later different currentMap does not reset the selection after the
    // first composition.
    var selectedMap by remember { mutableStateOf(currentMap) }
    // The initial true is never passed out, because each click recomputes it before calling
    // onMapSelected.
    var flag by remember { mutableStateOf(true) }


    LazyColumn(
        modifier = Modifier
            .wrapContentHeight()
            .padding(8.dp)
    ) {
        // The last row may be short: 7 maps give rows of 3, 3 and 1. An empty list shows no rows.
        items(
            items = maps.chunked(3) // Split the list into chunks of 3, so per row 3 items are shown
        ) { rowMaps ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly

            ) {
                // A click selects locked maps too. The caller learns from the flag that premium
                // access is missing.
                rowMaps.forEach { map ->
                        ClickableImage(
                            imageResId = map.imageResId,
                            text = null,
                            selected = selectedMap == map,
                            onClick = {
                                selectedMap = map
                                // true when a premium map is picked without premium access
                                flag=(map.isPremium and !PremiumState.isPurchased())
                                onMapSelected(map, flag)
                            },
                            map = map

                        )
                }
            }
        }
    }
}
