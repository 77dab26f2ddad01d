// Stand-in for MapLibre's legacy SDK class LocationComponentOptions: how the location puck looks and where it sits;
// nothing draws the puck, so the stand-in keeps none of it.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

public class LocationComponentOptions {
  private LocationComponentOptions() {
  }

  public static Builder builder(Context context) {
    return new Builder();
  }

  public static final class Builder {
    Builder() {
    }

    public Builder pulseEnabled(boolean pulseEnabled) {
      return this;
    }

    public Builder pulseColor(int pulseColor) {
      return this;
    }

    public Builder layerBelow(String layerBelow) {
      return this;
    }

    public Builder foregroundDrawable(int foregroundDrawable) {
      return this;
    }

    public Builder bearingTintColor(Integer bearingTintColor) {
      return this;
    }

    public LocationComponentOptions build() {
      return new LocationComponentOptions();
    }
  }
}
