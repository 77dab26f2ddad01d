package app.layout

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.lazy.grid.LazyGridItemInfo as ItemInfo

internal object OrientationUtils {
    /**
     * Returns the item's size along the main axis of the given orientation.
     */
    @JvmStatic
    fun mainAxisSize(
        item: ItemInfo,
        orientation: Orientation
    ): Int {
        // Every orientation other than Vertical measures width.
        return if (orientation == Orientation.Vertical) {
            item.size.height
        } else {
            item.size.width
        }
    }
}
