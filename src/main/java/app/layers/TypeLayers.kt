package app.layers

import android.content.Context
import app.maptrack.ActivityType
import app.maptrack.ClusterInfo
import app.maptrack.IconUtils
import app.maptrack.MapTiming
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

/**
 * The search results on the map, one layer per activity type: source "<id>-source", image "<id>-image" (the
 * type's icon) and symbol layer "<id>-layer", with the type's id as ActivityType.id (e.g. "0-layer" for Hiking).
 * Each feature is a point carrying "routeName" (ClusterInfo.routeName) and "type" (the type's id). When clustering is
 * on, all items of the selected types also go to the clustered "cluster-source" drawn by "clustered-layer".
 * The items, the selected types and the clustering flag are kept, so restore rebuilds them on a new style.
 */
class TypeLayers(private val context: Context) {
    private var items: List<ClusterInfo> = emptyList()
    private var selectedTypes: Set<ActivityType> = ActivityType.entries.toSet()
    private var clustered = false

    /** Draws the kept items again; a style switch has removed every runtime layer, source and image. */
    fun restore(style: Style) {
        draw(style)
    }

    /**
     * Shows only the given types; the others stay in their layers but hidden. With clustered set, the
     * selected items are clustered as well.
     */
    fun applyTypeSelection(style: Style, types: List<ActivityType>, clustered: Boolean) {
        selectedTypes = types.toSet()
        this.clustered = clustered
        draw(style)
    }

    /** Replaces the items; with clustered set, the items of the selected types are also clustered. */
    fun setItems(style: Style, list: List<ClusterInfo>, clustered: Boolean) {
        // A copy, so later changes to the caller's list do not reach a redraw.
        items = list.toList()
        this.clustered = clustered
        draw(style)
    }

    /**
     * Clears first: adding a source or layer whose id is already on the style throws. Images
     * survive the clear, so they are added only once.
     */
    private fun draw(style: Style) {
        clear(style)
        val byType = items.groupBy { it.type }
        for ((type, typeItems) in byType) {
            val id = type.id.toString()
            // The image stays after clear, so it is added only when the style lacks it, which
            // after a style switch it does.
            if (style.getImage("$id-image") == null) {
                style.addImage("$id-image", IconUtils.createIcon(context, type.iconResId, ICON_PX, ICON_PX))
            }
            style.addSource(GeoJsonSource("$id-source", FeatureCollection.fromFeatures(typeItems.map { toFeature(it) })))
            // Every type present in items gets a layer. Unselected types are drawn but hidden, so
            // their features stay in a layer.
            val layer = SymbolLayer("$id-layer", "$id-source").withProperties(
                PropertyFactory.iconImage("$id-image"),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.visibility(if (type in selectedTypes) "visible" else "none")
            )
            style.addLayer(layer)
        }
        if (clustered) {
            // The cluster source takes only the selected types, so a new selection needs a redraw
            // to change the clusters.
            val shown = items.filter { it.type in selectedTypes }
            if (style.getImage(CLUSTER_IMAGE) == null) {
                style.addImage(CLUSTER_IMAGE, IconUtils.createIcon(context, ActivityType.Points.iconResId, ICON_PX, ICON_PX))
            }
            val options = GeoJsonOptions().withCluster(true).withClusterMaxZoom(MapTiming.CLUSTER_MAX_ZOOM.millis).withClusterRadius(MapTiming.CLUSTER_RADIUS.millis)
            style.addSource(GeoJsonSource(CLUSTER_SOURCE, FeatureCollection.fromFeatures(shown.map { toFeature(it) }), options))
            style.addLayer(
                SymbolLayer(CLUSTER_LAYER, CLUSTER_SOURCE).withProperties(
                    PropertyFactory.iconImage(CLUSTER_IMAGE),
                    PropertyFactory.iconAllowOverlap(true)
                )
            )
        }
    }

    /** Removes every type layer and source and the cluster layer and source. */
    private fun clear(style: Style) {
        // Goes over every ActivityType, not just those in items, so a type that has left the list
        // also loses its layer. The layer is removed before its source, which cannot be removed
        // while a layer uses it.
        for (type in ActivityType.entries) {
            style.removeLayer("${type.id}-layer")
            style.removeSource("${type.id}-source")
        }
        style.removeLayer(CLUSTER_LAYER)
        style.removeSource(CLUSTER_SOURCE)
    }

    private fun toFeature(item: ClusterInfo): Feature =
        Feature.fromGeometry(Point.fromLngLat(item.location.longitude, item.location.latitude)).apply {
            addStringProperty("routeName", item.routeName)
            addNumberProperty("type", item.type.id)
        }

    companion object {
        const val CLUSTER_LAYER = "clustered-layer"
        const val CLUSTER_SOURCE = "cluster-source"
        private const val CLUSTER_IMAGE = "clustered-image"
        private const val ICON_PX = 64
    }
}
