package app.maptrack

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import com.mapbox.geojson.Point
import com.mapbox.turf.TurfMeasurement

/**
 * Bitmaps for map images and bearings for the trail arrows.
 */
object MapUtils {
    /** The drawable at its intrinsic size. */
    @JvmStatic
    fun drawableToBitmap(context: Context, @DrawableRes resId: Int): Bitmap =
        IconUtils.createIcon(context, resId)

    /** The drawable drawn at width by height pixels. */
    @JvmStatic
    fun scaledBitmap(context: Context, @DrawableRes resId: Int, @Px width: Int, @Px height: Int): Bitmap =
        IconUtils.createIcon(context, resId, width, height)

    /** The initial bearing from one point to the next, in degrees from -180 to 180 (0 is north). */
    @JvmStatic
    fun bearing(from: Point, to: Point): Double = TurfMeasurement.bearing(from, to)
}
