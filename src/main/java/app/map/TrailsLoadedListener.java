package app.map;

import app.trip.TripRepository;

import java.util.List;

/** Receives the downloaded trail files, or null when a download failed. */
public interface TrailsLoadedListener {
    /**
     * A null records means that a download failed.
     */
    void onTrailsLoaded(List<TripRepository.TripRecord> records);
}
