package app.imageselector

/**
 * Data class equality compares all three fields, so selection matching is by value.
 */
data class ImageItem(
    val titleResId: Int,
    val iconResId: Int,
    val id: Int
)
