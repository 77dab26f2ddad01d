// Stand-in for MapLibre's legacy SDK class LocationComponentActivationOptions: what a LocationComponent starts with.
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import com.mapbox.mapboxsdk.location.engine.LocationEngineRequest;
import com.mapbox.mapboxsdk.maps.Style;

public final class LocationComponentActivationOptions {
  private final Builder builder;

  private LocationComponentActivationOptions(Builder builder) {
    this.builder = builder;
  }

  public static Builder builder(Context context, Style fullyLoadedMapStyle) {
    return new Builder(context, fullyLoadedMapStyle);
  }

  public Context context() {
    return builder.context;
  }

  public LocationEngineRequest locationEngineRequest() {
    return builder.locationEngineRequest;
  }

  public boolean useDefaultLocationEngine() {
    return builder.useDefaultLocationEngine;
  }

  public static class Builder {
    private final Context context;
    private final Style style;
    private LocationEngineRequest locationEngineRequest;
    private boolean useDefaultLocationEngine = true;

    Builder(Context context, Style style) {
      this.context = context;
      this.style = style;
    }

    /**
     * The options are dropped here, while the SDK styles the location puck with them.
     */
    public Builder locationComponentOptions(LocationComponentOptions locationComponentOptions) {
      return this;
    }

    public Builder locationEngineRequest(LocationEngineRequest locationEngineRequest) {
      this.locationEngineRequest = locationEngineRequest;
      return this;
    }

    public Builder useDefaultLocationEngine(boolean useDefaultLocationEngine) {
      this.useDefaultLocationEngine = useDefaultLocationEngine;
      return this;
    }

    public LocationComponentActivationOptions build() {
      if (style == null || !style.isFullyLoaded()) {
        throw new IllegalArgumentException("Style in LocationComponentActivationOptions isn't fully loaded. "
            + "Wait for the map to fully load before passing the Style object to LocationComponentActivationOptions.");
      }
      return new LocationComponentActivationOptions(this);
    }
  }
}
