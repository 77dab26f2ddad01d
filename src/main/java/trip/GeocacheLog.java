package trip;

import app.adapter.TripAdapter;
import app.geo.MapRouteUtils;
import app.geo.ServerApi;
import app.geo.TrailUtils;
import app.map.LoadCallback;
import app.map.TrackLoadCallback;
import app.maptrack.MapColor;
import app.trip.TripRepository;

import events.MapTapReceiver;

import overlays.MapMarker;
import overlays.TapEventsOverlay;

import altitude.alarm.erol.apps.R;
import altitude.alarm.erol.apps.recording.ImagePointDoc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import com.google.firebase.storage.FirebaseStorage;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Serializable entry for one trip row; numeric fields set to -1 mean unset, and bindViewHolder
 * hides or skips the matching view for them.
 */
public class GeocacheLog implements Serializable {
	public static class LogEntry implements Serializable {
		public final String title;
		public final String body;
		public final int id;
		public final Date date;
		public final String location;

		public LogEntry(String title, String body, int id, Date date, String location) {
			this.title = title;
			this.body = body;
			this.id = id;
			this.date = date;
			this.location = location;
		}
	}

	private String name;
	private String description = "";
	public String fileName = "";
	private int duration = -1;
	private double length = 0;
	private List<GeoPoint> points;
	public float speed = -1;
	public GeoPoint firstPoint;
	public List<Float> altitudes;
	public String notes = "";
	public boolean imageLoaded = false;
	/** Set by the trail search once this row's image, and its track, have finished loading. */
	public boolean primaryImageLoaded = false;
	public boolean secondaryImageLoaded = false;
	/**
	 * Stays null until filled; updatePointCount leaves pointCount at -1 while it is null.
	 */
	public ArrayList<LogEntry> pois = null;
	public ArrayList<ImagePointDoc> imagePoints = null;
	public double scale = 1;
	public double distance = -1;
	public int iconIndex = -1;
	public String summary = "";
	public byte[] imageBytes = null;
	public Drawable placeholder = null;
	public int pointCount = -1;
	public String comment = "";
	public int difficulty = -1;
	public boolean downloadFailed = false;
	public double rating = -1;
	public boolean hidden = false;
	public double totalDistance;
	/** The map's view when the trail details open the 3D view. */
	public org.osmdroid.util.BoundingBox boundingBox;

	public GeocacheLog(double totalDistance) {
		this.totalDistance = totalDistance;
	}

	private void onImageLoaded(LoadCallback cb, byte[] data) {
		if (data != null) {
			// Stores a copy, so later writes to the downloaded array do not change imageBytes. A
			// null payload keeps the previous state, but cb still fires.
			imageBytes = Arrays.copyOf(data, data.length);
			imageLoaded = true;
		}
		cb.onLoaded();
	}

	private void onTrackLoaded(LoadCallback cb, TripRepository.TripRecord record) {
		// A null record leaves the current points and altitudes unchanged; cb fires either way.
		if (record != null) {
			altitudes = record.scalars;
			points = record.geoPoints;
		}
		cb.onLoaded();
	}

	// Without an image, fall back to downloading the track file.
	private void onImageFailed(LoadCallback cb, Context context, Exception e) {
		imageLoaded = false;
		// With no file name, or after an earlier failed download, completes without another fetch.
		if (fileName.equals("") || downloadFailed) {
			cb.onLoaded();
		} else {
			TrackLoadCallback innerCb = r -> this.onTrackLoaded(cb, r);
			ServerApi.downloadTrailFile(context, fileName, innerCb);
		}
	}

	private void onTrackFetched(LoadCallback cb, TripRepository.TripRecord record) {
		if (record != null) {
			altitudes = record.scalars;
			points = record.geoPoints;
		}
		cb.onLoaded();
	}

	private void addTapListener(MapView mapView, final TripAdapter.ViewHolder mHolder, final TripAdapter adapter) {
		MapTapReceiver receiver = new MapTapReceiver() {
			@Override
			public boolean onLongPress(GeoPoint point) {
				return true;
			}

			@Override
			public boolean onSingleTap(GeoPoint p) {
				// A single tap on the map preview acts like a tap on the row itself.
				adapter.onItemClick(mHolder);
				return false;
			}
		};
		TapEventsOverlay overlay = new TapEventsOverlay(receiver);
		mapView.getOverlays().add(overlay);
	}

	public void updatePointCount() {
		if (pois != null)
			pointCount = pois.size();
	}

	public void bindView(final TripAdapter.ViewHolder mHolder, Context context, final TripAdapter adapter) {
		// An image takes precedence; the map preview is drawn only when no image is loaded and
		// both altitudes and points exist.
		if (this.imageLoaded) {
			if (placeholder != null) {
				// A placeholder, or the camera drawable, is set first; loadRotatedImage is then
				// called with the bytes.
				mHolder.imageView.setImageDrawable(placeholder);
			} else {
				mHolder.imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.camera));
			}
			if (imageBytes != null) {
				TrailUtils.loadRotatedImage(mHolder.imageView, imageBytes, fileName);
			}
			// A recycled row may still hold the map preview of another trail.
			mHolder.mapContainer.removeAllViews();
			mHolder.imageView.setVisibility(View.VISIBLE);
		} else if (altitudes != null && getPoints() != null) {
			MapView mapView;
			// Clears any map left in a recycled row before another is added.
			mHolder.mapContainer.removeAllViews();
			mapView = adapter.mapCache.getView();
			if (mapView == null) {
				mapView = new MapView(mHolder.itemView.getContext());
			}
			// Full width, fixed height of 450 pixels.
			mHolder.mapContainer.addView(mapView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 450));
			MapRouteUtils.setupMap(mapView, context);
			MapMarker markerStart = new MapMarker(mapView);
			markerStart.setIcon(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.marker_start));
			markerStart.setInfoWindow(null);
			markerStart.setAnchor(0.5f, 0.5f);
			MapMarker markerEnd = new MapMarker(mapView);
			markerEnd.setIcon(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.marker_end));
			markerEnd.setInfoWindow(null);
			markerEnd.setAnchor(0.5f, 0.5f);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// The trail colour comes from the "trail_color" preference, defaulting to
			// MapColor.TRAIL_COLOR, and is reduced to a hue.
			float hue = TrailUtils.getHue(preferences.getInt("trail_color", MapColor.TRAIL_COLOR.getArgb()));
			org.osmdroid.util.BoundingBox box = MapRouteUtils.drawTrackOverlay(getPoints(), altitudes, "downloadedTrip.title", hue, mapView, markerStart, markerEnd, context);
			// Zooms to the corners of the bounding box returned by drawTrackOverlay.
			MapRouteUtils.zoomToFit(mapView, new GeoPoint(box.getLatNorth(), box.getLonWest()), new GeoPoint(box.getLatSouth(), box.getLonEast()), context);
			addTapListener(mapView, mHolder, adapter);
			mapView.invalidate();
			mHolder.hiddenView.setVisibility(View.GONE);
			mHolder.imageView.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
		} else {
			mHolder.imageView.setVisibility(View.GONE);
		}
		// Runs after either branch, so a hidden entry always ends with hiddenView gone.
		if (hidden) {
			mHolder.hiddenView.setVisibility(View.GONE);
		}
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * Truncates toward zero: 1234.9 becomes 1234.
	 */
	public int getLength() {
		return (int) length;
	}

	public String getFileName() {
		return fileName;
	}

	public void loadImage(Context context, LoadCallback cb) {
		// "trip.json" gives "trip.jpg", while a name without ".json" such as "a.gpx" gives
		// "a.gpx.jpg". split takes a regex, so the dot matches any character.
		String imageName = fileName.split(".json")[0] + ".jpg";
		// The size argument is 1024 * 1024 * 10 = 10,485,760 bytes. On failure, onImageFailed may
		// fall back to the track file.
		FirebaseStorage.getInstance().getReference().child("Images/" + imageName).getBytes(1024 * 1024 * 10).addOnSuccessListener(data -> this.onImageLoaded(cb, data))
				.addOnFailureListener(e -> this.onImageFailed(cb, context, e));
	}

	public void loadTrack(Context context, LoadCallback cb) {
		// With an empty file name there is nothing to fetch, but cb still fires immediately.
		if (!fileName.equals("")) {
			TrackLoadCallback innerCb = r -> this.onTrackFetched(cb, r);
			ServerApi.downloadTrailFile(context, fileName, innerCb);
		} else {
			cb.onLoaded();
		}
	}

	public List<GeoPoint> getPoints() {
		return points;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public float getSpeed() {
		return speed;
	}

	public void setDuration(double seconds) {
		// Drops the fraction: 90.7 seconds stores 90.
		this.duration = (int) seconds;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public void setFileName(String fileName) {
		// Ignores null and keeps the previous name, so the equals("") checks do not fail on a null
		// passed here.
		if (fileName != null)
			this.fileName = fileName;
	}

	public void setPoints(List<GeoPoint> points) {
		this.points = points;
	}

	public void setBoundingBox(org.osmdroid.util.BoundingBox boundingBox) {
		this.boundingBox = boundingBox;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void bindViewHolder(TripAdapter.ViewHolder mHolder, Context context) {
		mHolder.entry = this;
		// The holder gets references to this entry and its pois list, not copies.
		mHolder.pois = pois;
		mHolder.fileName = this.getFileName();
		mHolder.name = this.getName();
		mHolder.nameView.setText(String.valueOf(this.getName()));
		TrailUtils.UnitFormatter formatter = new TrailUtils.UnitFormatter(totalDistance);
		mHolder.countView.setText(String.format("%s %s", formatter.formatDistance(this.getDuration(), "", true), context.getString(R.string.vp)));
		if (this.getSpeed() != -1) {
			mHolder.speedView.setText(formatter.formatLongDistance(this.getSpeed(), "", true));
			mHolder.speedView.setVisibility(View.VISIBLE);
		} else {
			mHolder.speedView.setVisibility(View.GONE);
		}
		// summary starts as "", so the view stays visible with empty text unless summary is set to
		// null.
		if (summary != null) {
			mHolder.summaryView.setText(this.summary);
			mHolder.summaryView.setVisibility(View.VISIBLE);
		} else {
			mHolder.summaryView.setVisibility(View.GONE);
		}
		// -1 is excluded explicitly, because it would otherwise pass the < 55 test.
		if (this.getDuration() != -1 && this.getDuration() < 55) {
			mHolder.difficultyView.setVisibility(View.VISIBLE);
		} else {
			mHolder.difficultyView.setVisibility(View.GONE);
		}
		if (this.distance != -1) {
			String distanceText = TrailUtils.formatDuration(this.distance);
			mHolder.distanceView.setText(distanceText);
			mHolder.distanceView.setVisibility(View.VISIBLE);
		} else {
			mHolder.distanceView.setVisibility(View.GONE);
		}
		// Only indices 0 to 11 get an icon; any other value, including the unset -1, gets the
		// transparent drawable.
		if (this.iconIndex >= 0 && this.iconIndex < 12) {
			int iconId = TrailUtils.getMarkerIconRes(this.iconIndex);
			mHolder.iconButton.setIcon(androidx.core.content.ContextCompat.getDrawable(context, iconId));
			mHolder.iconButton.setVisibility(View.VISIBLE);
		} else {
			mHolder.iconButton.setIconResource(R.drawable.transparent_empty);
		}
		if (this.altitudes == null || this.altitudes.size() <= 2) {
			mHolder.altitudeView.setVisibility(View.GONE);
		} else {
			mHolder.altitudeView.setVisibility(View.VISIBLE);
		}
		if (this.firstPoint != null) {
			mHolder.firstPoint = this.firstPoint;
		} else if (this.getPoints() != null && this.getPoints().size() > 2) {
			mHolder.firstPoint = this.getPoints().get(0);
		}
		if (this.notes != null && !this.notes.equals("")) {
			mHolder.notesView.setVisibility(View.VISIBLE);
			mHolder.notesView.setText(notes);
		} else {
			mHolder.notesView.setVisibility(View.GONE);
		}
		// pointCount stays -1 until updatePointCount runs, and that counts here as no points.
		if (pointCount > 0) {
			mHolder.pointsView.setVisibility(View.VISIBLE);
			mHolder.pointsIcon.setVisibility(View.VISIBLE);
			mHolder.pointsView.setText(MessageFormat.format("{0} {1} {2}", context.getString(R.string.poi), pointCount, context.getString(R.string.data)));
		} else {
			mHolder.pointsView.setVisibility(View.GONE);
			mHolder.pointsIcon.setVisibility(View.GONE);
			mHolder.pointsView.setText(MessageFormat.format("{0} {1}", context.getString(R.string.poi), context.getString(R.string.data)));
		}
		if (!comment.equals("")) {
			mHolder.commentView.setText(comment);
		} else {
			mHolder.commentView.setText("");
		}
		if (rating != -1) {
			mHolder.ratingBar.setRating((float) rating);
		} else {
			mHolder.ratingBar.setRating(0);
		}
	}
}
