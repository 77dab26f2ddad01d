package app.imageselector

import altitude.alarm.erol.apps.R

import android.util.Log

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ImageSelection(
    imageItems: List<ImageItem>,
    defaultImageItemId: Int = 0,
    onImageSelected: (ImageItem, Boolean) -> Unit
) {
    Log.d("ImageSelection", "defaultImageItemId: $defaultImageItemId")
    // defaultImageItemId is used as a list index, not matched against id; an empty list or
    // out-of-range value throws. Without a key, later changes to imageItems leave the first
    // selection in place.
    var selectedImageItem by remember { mutableStateOf(imageItems[defaultImageItemId]) }
    // Matching is by value, so with duplicate items the first equal entry wins.
    val indexOfSelectedImage = imageItems.indexOf(selectedImageItem)
    val gridState = androidx.compose.foundation.lazy.grid.rememberLazyGridState()

    // Runs on first composition too, so the initial selection is scrolled into view.
    LaunchedEffect(selectedImageItem) {
        gridState.animateScrollToItem(indexOfSelectedImage)
    }

    LazyHorizontalGrid(
        rows = GridCells.Fixed(1), // Specify the number of rows for the horizontal grid
        modifier = Modifier
            .padding(5.dp)
            .height(150.dp),
        state = gridState
    ) {
        items(imageItems) { imageItem ->
            val isSelected = selectedImageItem == imageItem
            val iconColor = if (isSelected) colorResource(id = R.color.primary) else MaterialTheme.colorScheme.onSurface
            val textColor = if (isSelected) {
                colorResource(id = R.color.white)
            } else {
                colorResource(id = R.color.pink)
            }

            Column(
                modifier = Modifier
                    .wrapContentSize()
                    .padding(5.dp)
                    .clickable {
                        selectedImageItem = imageItem
                        // isSelected was captured when this item was composed, so it is true only
                        // when the already-selected item is tapped again.
                        onImageSelected(imageItem, isSelected)
                    }
            ) {
                Box(
                    modifier = Modifier.clip(RoundedCornerShape(18.dp))
                ) {
                    Image(
                        painter = painterResource(id = imageItem.iconResId),
                        contentDescription = stringResource(id = imageItem.titleResId),
                        modifier = Modifier.size(if (isSelected) 100.dp else 80.dp)
                    )
                }
                Text(
                    text = stringResource(id = imageItem.titleResId),
                    modifier = Modifier.padding(5.dp),
                    color = textColor,
                    fontSize = 18.sp
                )
            }
        }
    }
}
