package app.adapter;

import altitude.alarm.erol.apps.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import listeners.RouteItemListener;

import trip.GeocacheLog;

/** The list of trail rows (search results, the user's trails): each row is bound by its GeocacheLog. */
public class TripAdapter extends RecyclerView.Adapter<TripAdapter.ViewHolder> {
    /**
     * Told of a tap on a row, with its entry and its adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(GeocacheLog entry, int position);
    }

    /** Keeps the mini-map views of recycled rows so that a new row can reuse one. */
    public static class MapCache {
        private final ArrayDeque<MapView> views = new ArrayDeque<>();

        public MapView getView() {
            // Null when no map is kept; the caller must then make its own.
            return views.poll();
        }

        void put(MapView view) {
            views.push(view);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final RelativeLayout mapContainer;
        public final View hiddenView;
        public final TextView nameView;
        public final TextView countView;
        public final TextView speedView;
        public final TextView summaryView;
        public final View difficultyView;
        public final TextView distanceView;
        public final MaterialButton iconButton;
        public final View altitudeView;
        public final TextView notesView;
        public final TextView pointsView;
        public final View pointsIcon;
        public final TextView commentView;
        public final RatingBar ratingBar;
        /**
         * Read when a row's action is reported; binding must fill these for each item.
         */
        public GeocacheLog entry;
        public ArrayList<GeocacheLog.LogEntry> pois;
        public String fileName;
        public String name;
        public GeoPoint firstPoint;

        public ViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.trail_image);
            mapContainer = v.findViewById(R.id.trail_map_container);
            hiddenView = v.findViewById(R.id.trail_hidden);
            nameView = v.findViewById(R.id.trail_name);
            countView = v.findViewById(R.id.trail_count);
            speedView = v.findViewById(R.id.trail_speed);
            summaryView = v.findViewById(R.id.trail_summary);
            difficultyView = v.findViewById(R.id.trail_difficulty);
            distanceView = v.findViewById(R.id.trail_distance);
            iconButton = v.findViewById(R.id.trail_icon);
            altitudeView = v.findViewById(R.id.trail_altitude);
            notesView = v.findViewById(R.id.trail_notes);
            pointsView = v.findViewById(R.id.trail_points);
            pointsIcon = v.findViewById(R.id.trail_points_icon);
            commentView = v.findViewById(R.id.trail_comment);
            ratingBar = v.findViewById(R.id.trail_rating);
        }
    }

    public final MapCache mapCache = new MapCache();
    private final List<GeocacheLog> items;
    private final Context context;
    private final ItemClickListener listener;
    /** The trail search's listener: a tap on a row shows the trail (action 0), its Follow button follows it (1). */
    private RouteItemListener routeListener;

    public TripAdapter(Context context, List<GeocacheLog> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /** The trail search's list; whether the user pays is for the host to judge when a row's action comes. */
    public TripAdapter(List<GeocacheLog> items, Context context, boolean premium) {
        this(context, items, null);
    }

    public void setItemListener(RouteItemListener routeListener) {
        this.routeListener = routeListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trail_row, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // Listeners are set once per holder. They read the holder's position and fields at tap
        // time, so a recycled row reports its current item.
        v.setOnClickListener(view -> onItemClick(holder));
        View follow = v.findViewById(R.id.trail_follow);
        // Decided when the row is created, so setItemListener must come before rows exist for the
        // Follow button to show.
        follow.setVisibility(routeListener == null ? View.GONE : View.VISIBLE);
        follow.setOnClickListener(view -> onRouteAction(holder, 1));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GeocacheLog entry = items.get(position);
        // bindView gets the adapter, and through it mapCache.
        entry.bindViewHolder(holder, context);
        entry.bindView(holder, context, this);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Maps are taken out before removeAllViews. Their overlays are cleared so a reused map
        // shows none of the previous trail.
        for (int i = 0; i < holder.mapContainer.getChildCount(); i++) {
            if (holder.mapContainer.getChildAt(i) instanceof MapView) {
                MapView map = (MapView) holder.mapContainer.getChildAt(i);
                map.getOverlays().clear();
                mapCache.put(map);
            }
        }
        holder.mapContainer.removeAllViews();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void onRouteAction(ViewHolder holder, int action) {
        // NO_POSITION means the row is removed or awaiting layout; the tap is dropped.
        if (routeListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            routeListener.onRoutesChanged(holder.firstPoint, holder.pois, holder.fileName, action, holder.entry);
        }
    }

    public void onItemClick(ViewHolder holder) {
        // The route listener hears of the tap before the item listener; either may be absent.
        onRouteAction(holder, 0);
        int position = holder.getAdapterPosition();
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.onItemClick(items.get(position), position);
        }
    }
}
