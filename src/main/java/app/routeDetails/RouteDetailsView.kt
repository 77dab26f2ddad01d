package app.routeDetails

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import altitude.alarm.erol.apps.R
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.google.firebase.storage.FirebaseStorage
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@Composable
fun RouteDetailsExpView(fileNames: ArrayList<Pair<String, String>>, onMapSelected: (String) -> Unit) {

    var imageList by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }

    val context = LocalContext.current

    // Keyed on fileNames: a new list reference cancels and restarts the fetch, while the same list
    // across recompositions does not.
    LaunchedEffect(fileNames) {
        launch {
            imageList = fetchImageUrls(fileNames, "Images/")
        }
    }

    val imageHeight = 250.dp

    // One fixed row makes the grid scroll horizontally as a single strip of cards.
    LazyHorizontalGrid(rows = GridCells.Fixed(1), modifier = Modifier
        .padding(5.dp)
        .height(12.dp + imageHeight)) {
        items(imageList) { image ->

            // Long captions are cut to 25 characters
            val layoutColName = if (image.second.length > 25) {
                // The range 0..24 is inclusive, so this keeps exactly 25 characters; a
                // 30-character caption becomes 25 characters plus "..." (28 in all).
                image.second.substring(0..24) + "..."
            } else {
                image.second
            }

            Column(
                modifier = Modifier
                    .wrapContentSize()
                    .padding(5.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .border(2.dp, colorResource(R.color.imageBorderColor), RoundedCornerShape(18.dp)),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                Text(
                    text = layoutColName,
                    color = colorResource(R.color.headerColor),
                    fontSize = 12.sp
                )

                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(image.first)
                        .crossfade(true)
                        .build(),
                    contentDescription = stringResource(R.string.navHeaderDesc),
                    modifier = Modifier
                        .size(imageHeight),
                    placeholder = debugPlaceholder(R.drawable.clouds_day),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }

}

/**
 * Returns a painter only inside a preview, so the drawable is never shown as a placeholder at
 * runtime.
 */
@Composable
fun debugPlaceholder(@DrawableRes debugPreview: Int): Painter? {
    return if (LocalInspectionMode.current) painterResource(debugPreview) else null
}

/**
 * Resolves each storage path to a download URL, one after another, keeping the input order. A file
 * whose lookup fails (missing object, no access, network error) is dropped, so the result can be
 * shorter than fileNames; an empty input gives an empty list.
 */
suspend fun fetchImageUrls(fileNames: ArrayList<Pair<String, String>>, storagePath: String): List<Pair<String, String>> {
    val storage = FirebaseStorage.getInstance()
    val imageUrls = mutableListOf<Pair<String, String>>()

    for (pair in fileNames) {
        try {
            // The path is the prefix joined directly to the file name, so storagePath must end
            // with its own separator, as "Images/" does.
            val imageRef = storage.getReference("$storagePath${pair.first}")
            // await() suspends until the Firebase task finishes and rethrows its failure, which
            // the catch below turns into a skip.
            val uri = imageRef.downloadUrl.await()
            imageUrls.add(Pair(uri.toString(), pair.second))
        } catch (e: Exception) {
            continue
        }
    }

    return imageUrls
}
