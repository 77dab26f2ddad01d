package app.map;

import app.trip.TripRepository;

/** Receives one downloaded trail file, or null when it could not be had. */
public interface TrailLoadedListener {
    /**
     * record is null when the trail file could not be had.
     */
    void onTrailLoaded(TripRepository.TripRecord record);
}
