package altitude.alarm.erol.apps.maps

import android.os.Bundle
import altitude.alarm.erol.apps.R
import androidx.appcompat.app.AppCompatActivity
import trip.GeocacheLog
import app.map.RouteMapController
import com.mapbox.maps.MapView
import org.osmdroid.util.GeoPoint

/**
 * Harita üzerinde rota veya konum ile iz noktalarını gösteren Activity.
 *
 * Desteklenen intent modları:
 *  1. "route" (GeocacheLog)  → Rotayı çiz
 *  2. "lat" + "lon" (Double) + "geoPoints" (List<GeoPoint>) → Başlangıç noktası ve iz noktaları
 */
class MapBoxViewAct : AppCompatActivity() {

    private var mapView: MapView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_view)

        val map = findViewById<MapView>(R.id.map)!!
        val mapController = RouteMapController(map, applicationContext)
        mapView = map

        // A non-null "route" extra selects route mode; otherwise the lat/lon and geoPoints extras
        // are read.
        val route = intent.getSerializableExtra("route")
        if (route != null) {
            // Mod 1: Rota çiz
            val r = route as GeocacheLog
            // A route without points cannot be drawn, so the screen closes at once.
            if (r.points == null) { finish(); return }
            mapController.showRoute(r)
        } else {
            // Mod 2: Konum + iz noktaları
            val lat = intent.getDoubleExtra("lat", 0.0)
            val lon = intent.getDoubleExtra("lon", 0.0)
            @Suppress("UNCHECKED_CAST")
            val geoPoints = intent.getSerializableExtra("geoPoints") as List<GeoPoint>
            mapController.showStartAndTrack(GeoPoint(lat, lon), geoPoints)
        }
    }

}
