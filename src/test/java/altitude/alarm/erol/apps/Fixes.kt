package altitude.alarm.erol.apps

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.mapbox.mapboxsdk.maps.MapboxMap
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A GPS fix at 1000 m taken at [time] (ms), as the service's location updates deliver it. */
fun feedFix(lat: Double, lon: Double, time: Long) {
    val fix = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lon
        altitude = 1000.0
        accuracy = 5f
        this.time = time
        elapsedRealtimeNanos = time * 1_000_000
    }
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
    ShadowLooper.idleMainLooper()
}

/** The main screen's map. */
fun mainMap(main: activity_main): MapboxMap {
    var map: MapboxMap? = null
    main.binding.mapView.getMapAsync { map = it }
    return map!!
}
