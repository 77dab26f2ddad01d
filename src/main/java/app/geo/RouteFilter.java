package app.geo;

import altitude.alarm.erol.apps.ActivityNames;

public class RouteFilter {

    public boolean enabled;
    public int fromIndex;
    public String filterName;
    public int creatorId;
    public int offset;
    public int maxPoints;
    public boolean showLabels;
    public String searchString;
    public int rowId;

    public boolean reversed;
    public int selectedId;
    public int highlightId;

    public int sortMode;

    /**
     * Defaults: the first page (offset 0), effectively no point limit, no selection or highlight
     * (-1), and no sort order.
     */
    public RouteFilter() {

        offset = 0;
        maxPoints = 100000;
        showLabels = false;
        searchString = "";
        reversed = false;
        selectedId = -1;
        highlightId = -1;
        sortMode = ActivityNames.SortOrder.SORT_NONE.ordinal();
    }
}
