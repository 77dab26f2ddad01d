package app.planning

import androidx.lifecycle.ViewModel
import com.mapbox.mapboxsdk.geometry.LatLng
import java.io.Closeable

/**
 * The points of a planned route and their undo history: every add or routed leg is one undo step. It lives as
 * long as the map's view model (mapviewmodel.MapViewModel), which drops it when cleared.
 */
class RouteModel(mapViewModel: ViewModel) : Closeable {
    private val points = mutableListOf<LatLng>()
    private val history = ArrayDeque<List<LatLng>>()

    init {
        // Registered with the view model, so close runs, and clears the points, when the view
        // model is cleared.
        mapViewModel.addCloseable(this)
    }

    /** The live list of points; callers may take duplicates out of it in place. */
    fun points(): MutableList<LatLng> = points

    /** Appends one point, as one undo step. */
    fun add(point: LatLng) {
        remember()
        points.add(point)
    }

    /**
     * Appends a routed leg, as one undo step. The leg starts at (or snapped next to) the last point, so the
     * leg's own start takes that point's place.
     */
    fun replace(leg: List<LatLng>) {
        // An empty leg changes nothing and adds no undo step.
        if (leg.isEmpty()) return
        remember()
        // Drops the last point so that the leg's start replaces it. For example, points [A, B] and
        // leg [B', C] give [A, B', C].
        if (points.isNotEmpty()) points.removeAt(points.size - 1)
        points.addAll(leg)
    }

    /** Goes back one step: the last point or the whole last leg. Nothing happens when there is no step. */
    fun undo() {
        val previous = history.removeLastOrNull() ?: return
        points.clear()
        points.addAll(previous)
    }

    /** Keeps only the start point and forgets the history. */
    fun reset() {
        val start = points.firstOrNull()
        points.clear()
        history.clear()
        start?.let { points.add(it) }
    }

    /** Removes every point and the history. */
    fun clear() {
        points.clear()
        history.clear()
    }

    override fun close() = clear()

    private fun remember() {
        // Stores a copy, so later in-place edits through points() leave the history as it was.
        // Those edits add no undo step.
        history.addLast(points.toList())
    }
}
