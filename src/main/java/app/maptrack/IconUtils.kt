package app.maptrack

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.Px
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.mapbox.geojson.Point
import org.osmdroid.util.GeoPoint

class IconUtils {
    companion object {
        /**
         * Builds osmdroid points from Mapbox points in latitude, longitude order.
         */
        fun distanceBetween(fromPoint: Point, toPoint: Point): Double {
            return GeoPoint(fromPoint.latitude(), fromPoint.longitude())
                .distanceToAsDouble(GeoPoint(toPoint.latitude(), toPoint.longitude()))
        }

        @JvmStatic
        fun createIcon(con: Context, iconResId: Int, @Px width: Int = -1, @Px height: Int = -1): Bitmap {
            // Throws when the resource cannot be loaded as a drawable.
            val drawable = ResourcesCompat.getDrawable(con.resources, iconResId, null)!!
            // Both width and height must be given; if only one is set, the drawable keeps its
            // intrinsic size.
            return if (width != -1 && height != -1) drawable.toBitmap(width, height) else
                drawable.toBitmap()
        }
    }
}
