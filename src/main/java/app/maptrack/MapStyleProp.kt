package app.maptrack

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * The style and name can be the same across entries; the premium flag is what sets them apart.
 */
data class MapStyleProp(@DrawableRes val imageResId: Int, val mapStyle: MapStyle, val isPremium: Boolean = false, @StringRes val presNameResId: Int)
