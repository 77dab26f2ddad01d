package app.map;

import java.util.List;

import search.GeoResponse;

/** Receives a page of trails from the trails server: success, the trails (null on failure) and the next page. */
public interface TrailsCallback {
    /**
     * result is null when success is false; offset starts the next page.
     */
    void onResult(boolean success, List<GeoResponse.SearchItem> result, int offset);
}
