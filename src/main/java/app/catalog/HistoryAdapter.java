package app.catalog;

import altitude.alarm.erol.apps.R;

import app.geo.TrailUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import app.map.TripActionListener;
import app.geo.MapRouteUtils;
import app.geo.ChartRenderer;
import app.maptrack.MapColor;
import org.osmdroid.views.overlay.Marker;

public class HistoryAdapter extends ArrayAdapter<Trip> implements View.OnClickListener {
    private TripActionListener listener;

    /**
     * Rows are bound to a shared list of trips, and getView builds each row view from one of them.
     */
    public HistoryAdapter(Context context, ArrayList<Trip> tripArrayList) {
        super(context, 0, tripArrayList);
    }

    /**
     * Views are recycled, so each bind sets the tag, listener and visibility again for the trip
     * now shown in the row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Trip trip = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_list, parent, false);
        }
        Button deleteBtn = convertView.findViewById(R.id.deleteButton);
        deleteBtn.setClickable(true);
        deleteBtn.setOnClickListener(this);
        // The tag carries the row position so the one shared onClick can find which trip was
        // tapped.
        deleteBtn.setTag(position);

        Button exportBtn = convertView.findViewById(R.id.map);
        exportBtn.setClickable(true);
        exportBtn.setOnClickListener(this);
        exportBtn.setTag(position);

        MaterialButton renameBtn = convertView.findViewById(R.id.rename);
        renameBtn.setClickable(true);
        renameBtn.setOnClickListener(this);
        renameBtn.setTag(position);

        Button editTrace = convertView.findViewById(R.id.editTrace);
        editTrace.setClickable(true);
        editTrace.setOnClickListener(this);
        editTrace.setTag(position);

        Button tuneTrace = convertView.findViewById(R.id.tuneTrace);
        tuneTrace.setClickable(true);
        tuneTrace.setOnClickListener(this);
        tuneTrace.setTag(position);

        Button download = convertView.findViewById(R.id.download);
        download.setClickable(true);
        download.setOnClickListener(this);
        download.setTag(position);

        TextView altitude = (TextView) convertView.findViewById(R.id.altitude);
        TextView elevation = (TextView) convertView.findViewById(R.id.ascent);
        TextView daysLeft = (TextView) convertView.findViewById(R.id.daysLeft);
        TextView tripTime = (TextView) convertView.findViewById(R.id.dateTime);
        TextView mapName = (TextView) convertView.findViewById(R.id.mapName);

        TextView distance = (TextView) convertView.findViewById(R.id.distance);
        TextView duration = (TextView) convertView.findViewById(R.id.duration);

        TextView speed = (TextView) convertView.findViewById(R.id.speed);

        MapView routeMap = convertView.findViewById(R.id.routeMap);

        View speedTitle = convertView.findViewById(R.id.speed_title);
        View totalTimeTitle = convertView.findViewById(R.id.totalTime_title);
        TextView totalTime = (TextView) convertView.findViewById(R.id.totalTime);

        if (trip != null) {
            // These fields are set first and may be overwritten below. An offline map puts its
            // zoom range in the altitude field, and a trip with a date has its raw tripTime
            // replaced.
            altitude.setText(trip.altitude);
            elevation.setText(trip.elevation);
            tripTime.setText(trip.tripTime);

            if (trip.date != null) {
                Date date = trip.date.getTime();
                tripTime.setText(TrailUtils.formatDate(date, "dd/MM/yyyy H:mm"));
            }

            distance.setText(trip.distanceText);
            mapName.setText(trip.title);

            // The bundled example trip keeps its row, but its delete button is shown disabled and
            // faded.
            if (trip.title.equals("Annapurna - Example")) {
                deleteBtn.setEnabled(false);
                deleteBtn.setAlpha(0.2f);
            } else {
                deleteBtn.setEnabled(true);
                deleteBtn.setAlpha(1f);
            }

            duration.setText(trip.durationText);
            // Speed stays "n/a" when distance or duration was missing from the JSON, so the label
            // is hidden along with the value.
            if (trip.speed.equals("n/a") || trip.routeType == Trip.TYPE_NOTYPE) {
                speedTitle.setVisibility(View.GONE);
                speed.setVisibility(View.GONE);
            } else {
                speedTitle.setVisibility(View.VISIBLE);
                speed.setVisibility(View.VISIBLE);
                speed.setText(trip.speed);
            }

            // The totalTimeSec check also catches a stored value of 0 that formats to a non-empty
            // string.
            if (trip.totalTime == null || trip.totalTime.equals("") || trip.totalTimeSec == 0) {
                totalTime.setVisibility(View.GONE);
                totalTimeTitle.setVisibility(View.GONE);
            } else {
                totalTime.setVisibility(View.VISIBLE);
                totalTimeTitle.setVisibility(View.VISIBLE);
                totalTime.setText(trip.totalTime);
            }

            Log.i("HistoryAdapter", "[ALT@@] [HistoryAdapter]  view" + trip.title);

            drawChart(convertView, trip.scalars, trip.diffSec);
            TextView filenameTitle = (TextView) convertView.findViewById(R.id.filenameTitle);
            AppCompatImageView imageTripType = (AppCompatImageView) convertView.findViewById(R.id.imageTripType);
            daysLeft.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

            // Offline maps swap these two sets. They show the type icon and days left, and hide
            // the trip figures and the delete and rename buttons.
            int showInfo = View.VISIBLE;
            int partialInfo = View.GONE;

            MaterialButton downloadbtn = convertView.findViewById(R.id.download);
            if (trip.routeType == Trip.TYPE_OFFLINE_MAP) {
                imageTripType.setImageResource(iconForType(trip.mapType));
                filenameTitle.setText(getContext().getString(R.string.offlineMap));
                // For offline maps the altitude slot shows the zoom range, for example "10 - 16".
                altitude.setText(String.format("%d - %d", trip.zoomMin, trip.zoomMax));
                daysLeft.setText(String.format(getContext().getString(R.string.daysLeft), trip.daysLeft));
                // A negative daysLeft means the 28-day window has passed, so the text and colour
                // change to the expired style.
                if (trip.daysLeft < 0) {
                    daysLeft.setText(R.string.expired);
                    daysLeft.setTextColor(ContextCompat.getColor(getContext(), R.color.c_red));
                }
                // Offline maps relabel the download button; other rows get back the layout's label.
                downloadbtn.setText(getContext().getString(R.string.download));
                tripTime.setVisibility(View.GONE);
                showInfo = View.GONE;
                partialInfo = View.VISIBLE;
            } else {
                filenameTitle.setText("");
                downloadbtn.setText(getContext().getString(R.string.history_show_on_map));
                tripTime.setVisibility(View.VISIBLE);
            }

            if (Trip.TYPE_TRACK != trip.routeType) {
                editTrace.setVisibility(View.GONE);
            } else {
                editTrace.setVisibility(View.VISIBLE);
            }

            View distanceTitle = convertView.findViewById(R.id.distanceTitle);
            View elevationTitle = convertView.findViewById(R.id.ascentTitle);
            View durationTitle = convertView.findViewById(R.id.durationTitle);

            View delete = convertView.findViewById(R.id.deleteButton);
            View rename = convertView.findViewById(R.id.rename);

            delete.setVisibility(showInfo);
            rename.setVisibility(showInfo);

            distance.setVisibility(showInfo);
            elevationTitle.setVisibility(showInfo);
            durationTitle.setVisibility(showInfo);
            duration.setVisibility(showInfo);

            distanceTitle.setVisibility(showInfo);
            elevation.setVisibility(showInfo);

            imageTripType.setVisibility(partialInfo);
            daysLeft.setVisibility(partialInfo);

            // This runs after the showInfo settings so that untyped entries override them. Untyped
            // entries show only their coordinates.
            if (trip.routeType == Trip.TYPE_NOTYPE) {
                distanceTitle.setVisibility(View.GONE);
                distance.setVisibility(View.GONE);
                elevationTitle.setVisibility(View.GONE);
                elevation.setVisibility(View.GONE);
                totalTimeTitle.setVisibility(View.GONE);
                totalTime.setVisibility(View.GONE);
                durationTitle.setVisibility(View.GONE);
                duration.setVisibility(View.GONE);
                View latlonTitle = convertView.findViewById(R.id.latlon_title);
                latlonTitle.setVisibility(View.VISIBLE);
                View latlon = convertView.findViewById(R.id.latlon);
                latlon.setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.latlon)).setText(trip.latLon);
            } else {
                convertView.findViewById(R.id.latlon_title).setVisibility(View.GONE);
                convertView.findViewById(R.id.latlon).setVisibility(View.GONE);
            }
            // Only tracks carry geoPoints to draw, so other types hide the route map.
            if (trip.routeType == Trip.TYPE_TRACK) {
                drawTrail(routeMap, trip);
            } else {
                routeMap.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Draws the trip's track on the row's map with start and end markers, then fits the view to
     * the track's bounding box.
     */
    private void drawTrail(MapView map, Trip trip) {
        // A recycled row's map still holds the track it drew before.
        map.getOverlays().clear();
        Marker startMarker = new Marker(map);
        Drawable iconStart = ContextCompat.getDrawable(getContext(), R.drawable.m_5);
        startMarker.setIcon(iconStart);
        // With no info window, tapping a marker opens no popup in the list row.
        startMarker.setInfoWindow(null);
        // The anchor centres the icon on the point instead of placing its bottom edge there.
        startMarker.setAnchor(0.5f, 0.5f);

        Marker endMarker = new Marker(map);
        Drawable iconEnd = ContextCompat.getDrawable(getContext(), R.drawable.m_6);
        endMarker.setIcon(iconEnd);
        endMarker.setInfoWindow(null);
        endMarker.setAnchor(0.5f, 0.5f);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The trail colour comes from preferences and falls back to the default trail colour. It
        // is passed on as a hue.
        float colorValue = TrailUtils.getHue(preferences.getInt("trail_color", MapColor.TRAIL_COLOR.getArgb()));

        BoundingBox boundingBox = MapRouteUtils.drawTrackOverlay(trip.geoPoints, trip.scalars, trip.title, colorValue, map, startMarker, endMarker, getContext());
        map.setVisibility(View.VISIBLE);
        // The two corners come from the bounding box returned by the overlay call, so this must
        // run after drawing.
        MapRouteUtils.zoomToFit(map, new GeoPoint(boundingBox.getLatNorth(), boundingBox.getLonEast()), new GeoPoint(boundingBox.getLatSouth(), boundingBox.getLonWest()), getContext());

    }

    /**
     * Picks the offline map's type icon. Types 3 and 4 share one icon, and any other value,
     * including the unset -1, uses the default.
     */
    private int iconForType(int mapType) {
        switch (mapType) {
            case 1:
                return R.drawable.home_pine_32;
            case 2:
                return R.drawable.tree_16;
            case 3:
            case 4:
                return R.drawable.mount_16;
            default:
                return R.drawable.city_16;
        }
    }

    private void drawChart(View convertView, List<Float> yVals, double diffSec) {
        LineChart lineChart = convertView.findViewById(R.id.chart);
        ChartRenderer.drawAltitudeGraph(convertView.getContext(), yVals, diffSec, lineChart);
    }

    public void setListener(TripActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks do nothing.
        if (listener != null) {
            int position = (int) view.getTag();
            Trip trip = getItem(position);
            Log.i("HistoryAdapter", "[ALT@@] [HistoryAdapter] onClick");
            // Only one id can match, so the chain order does not matter. The download button
            // matches none of these and sends action 0.
            int actionId = 0;
            actionId = (view.getId() == R.id.map) ? 2 : actionId;
            actionId = (view.getId() == R.id.remove) ? 3 : actionId;
            actionId = (view.getId() == R.id.rename) ? 32 : actionId;
            actionId = (view.getId() == R.id.deleteButton) ? 4 : actionId;
            actionId = (view.getId() == R.id.editTrace) ? 5 : actionId;
            actionId = (view.getId() == R.id.tuneTrace) ? 6 : actionId;
            if (trip != null) {
                try {
                    listener.onTripAction(trip.lat, trip.lon, trip.index, trip.routeType, actionId, trip.title, position, trip.mapType);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
