package search;

import altitude.alarm.erol.apps.recording.ImagePointDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A page of trails as the trails server returns it. */
public class GeoResponse {
    /**
     * Gson leaves this null when the body has no results field.
     */
    public List<SearchItem> results;

    /** One trail of a search result. */
    public static class SearchItem {
        /**
         * Gson fills fields by JSON name. A field the server omits keeps its Java default (0 or
         * null) or the -1 below, because the no-argument constructor runs.
         */
        public int actType;
        public String fileName;
        public String title;
        public String tripTime;
        public double distanceMetric;
        public double diffSec;
        public String author;
        public String description;
        public List<Map<String, Object>> updates;
        public ArrayList<ImagePointDoc> imagePoints;
        public String id;
        public double elevationM;
        public double stars;
        public int difficulty;
        public double lat;
        public double lon;
        /** When the trail was uploaded, and how many waypoints it has; -1 when the server does not say. */
        public double uploadTime = -1;
        public int waypointCount = -1;
    }
}
