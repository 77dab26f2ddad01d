package app.map;

/** Receives the track of a trail row (see TrailLoadedListener). */
public interface TrackLoadCallback extends TrailLoadedListener {
}
