package altitude.alarm.erol.apps

import com.mapbox.mapboxsdk.geometry.LatLng

import org.osmdroid.util.GeoPoint

object LatLngConverter : (GeoPoint) -> LatLng {
    override fun invoke(geoPoint: GeoPoint): LatLng {
        // Builds a LatLng with the latitude first and the longitude second; keep this argument order.
        return LatLng(geoPoint.latitude, geoPoint.longitude)
    }
}
