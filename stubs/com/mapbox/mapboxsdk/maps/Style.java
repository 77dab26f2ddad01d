// Stand-in for MapLibre's legacy SDK class Style: keeps the style's uri, images, sources and ordered layers.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import com.mapbox.mapboxsdk.style.layers.CannotAddLayerException;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.CannotAddSourceException;
import com.mapbox.mapboxsdk.style.sources.Source;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * No method here checks fullyLoaded; MapLibre's Style throws IllegalStateException when used after
 * a newer style started loading.
 */
public class Style {
  private final Builder builder;
  private final Map<String, Bitmap> images = new HashMap<>();
  private final Map<String, Source> sources = new LinkedHashMap<>();
  /** Bottom to top, as drawn. */
  private final List<Layer> layers = new ArrayList<>();
  boolean fullyLoaded;

  Style(Builder builder) {
    this.builder = builder;
  }

  public String getUri() {
    return builder.uri == null ? "" : builder.uri;
  }

  public boolean isFullyLoaded() {
    return fullyLoaded;
  }

  public void addImage(String name, Bitmap image) {
    images.put(name, image);
  }

  public Bitmap getImage(String id) {
    return images.get(id);
  }

  public void addSource(Source source) {
    if (sources.containsKey(source.getId())) {
      throw new CannotAddSourceException("Source " + source.getId() + " already exists");
    }
    sources.put(source.getId(), source);
  }

  public Source getSource(String id) {
    return sources.get(id);
  }

  public boolean removeSource(String sourceId) {
    return sources.remove(sourceId) != null;
  }

  public void addLayer(Layer layer) {
    addLayerAt(layer, layers.size());
  }

  public void addLayerAbove(Layer layer, String above) {
    addLayerAt(layer, indexOf(above) + 1);
  }

  public void addLayerAt(Layer layer, int index) {
    if (getLayer(layer.getId()) != null) {
      throw new CannotAddLayerException("Layer " + layer.getId() + " already exists");
    }
    if (index < 0 || index > layers.size()) {
      throw new CannotAddLayerException("Cannot add layer at index " + index);
    }
    layers.add(index, layer);
  }

  public Layer getLayer(String id) {
    int index = indexOfOrMinus(id);
    return index < 0 ? null : layers.get(index);
  }

  @SuppressWarnings("unchecked")
  public <T extends Layer> T getLayerAs(String layerId) {
    return (T) getLayer(layerId);
  }

  /** The layers from bottom to top. */
  public List<Layer> getLayers() {
    return new ArrayList<>(layers);
  }

  public boolean removeLayer(String layerId) {
    Layer layer = getLayer(layerId);
    return layer != null && layers.remove(layer);
  }

  private int indexOf(String layerId) {
    int index = indexOfOrMinus(layerId);
    if (index < 0) {
      throw new CannotAddLayerException("Could not find layer: " + layerId);
    }
    return index;
  }

  private int indexOfOrMinus(String layerId) {
    for (int i = 0; i < layers.size(); i++) {
      if (layers.get(i).getId().equals(layerId)) {
        return i;
      }
    }
    return -1;
  }

  public interface OnStyleLoaded {
    void onStyleLoaded(Style style);
  }

  public static class Builder {
    private String uri;

    public Builder fromUri(String uri) {
      this.uri = uri;
      return this;
    }
  }
}
