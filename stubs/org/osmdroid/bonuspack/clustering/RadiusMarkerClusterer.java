// Stand-in for osmbonuspack's RadiusMarkerClusterer (osmbonuspack is not served): an osmdroid overlay that groups its
// markers lying within a radius of screen pixels of each other; a group of one draws its marker, a larger group draws
// the cluster icon with the count. A tap reaches the markers drawn alone.
package org.osmdroid.bonuspack.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

public class RadiusMarkerClusterer extends Overlay {
  public float mAnchorU = 0.5f;
  public float mAnchorV = 0.5f;
  public float mTextAnchorU = 0.5f;
  public float mTextAnchorV = 0.5f;
  private final int radiusPx;
  private final ArrayList<Marker> items = new ArrayList<>();
  private final List<Marker> drawnAlone = new ArrayList<>();
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Bitmap icon;

  public RadiusMarkerClusterer(Context context) {
    // The radius is fixed at 50 dp with no setter. osmbonuspack's default is 100 pixels, and its
    // setRadius can change it.
    radiusPx = (int) (50 * context.getResources().getDisplayMetrics().density);
    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  public void add(Marker marker) {
    items.add(marker);
  }

  public ArrayList<Marker> getItems() {
    return items;
  }

  public void setIcon(Bitmap icon) {
    this.icon = icon;
  }

  public Paint getTextPaint() {
    return textPaint;
  }

  /** The clusters are made again at each draw; nothing is kept between draws. */
  public void invalidate() {
  }

  public BoundingBox getBoundingBox() {
    if (items.isEmpty()) {
      return null;
    }
    List<GeoPoint> points = new ArrayList<>();
    for (Marker marker : items) {
      points.add(marker.getPosition());
    }
    return BoundingBox.fromGeoPoints(points);
  }

  @Override
  public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    if (shadow) {
      return;
    }
    Projection projection = mapView.getProjection();
    List<List<Marker>> clusters = new ArrayList<>();
    List<Point> centres = new ArrayList<>();
    for (Marker marker : items) {
      Point p = projection.toPixels(marker.getPosition(), null);
      int found = -1;
      for (int i = 0; i < centres.size() && found < 0; i++) {
        if (Math.hypot(centres.get(i).x - p.x, centres.get(i).y - p.y) <= radiusPx) {
          found = i;
        }
      }
      if (found < 0) {
        clusters.add(new ArrayList<>());
        centres.add(p);
        found = clusters.size() - 1;
      }
      clusters.get(found).add(marker);
    }
    drawnAlone.clear();
    for (int i = 0; i < clusters.size(); i++) {
      List<Marker> cluster = clusters.get(i);
      if (cluster.size() == 1 || icon == null) {
        for (Marker marker : cluster) {
          marker.draw(canvas, mapView, false);
          drawnAlone.add(marker);
        }
      } else {
        Point p = centres.get(i);
        float left = p.x - mAnchorU * icon.getWidth();
        float top = p.y - mAnchorV * icon.getHeight();
        canvas.drawBitmap(icon, left, top, null);
        canvas.drawText(String.valueOf(cluster.size()), left + mTextAnchorU * icon.getWidth(),
            top + mTextAnchorV * icon.getHeight() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
      }
    }
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
    for (Marker marker : drawnAlone) {
      if (marker.onSingleTapConfirmed(event, mapView)) {
        return true;
      }
    }
    return false;
  }
}
