// Stand-in for MapLibre's legacy SDK class LocationEngineRequest: how often to ask for locations (the stand-in
// engine keeps only the interval).
package com.mapbox.mapboxsdk.location.engine;

public class LocationEngineRequest {
  private final long interval;

  private LocationEngineRequest(Builder builder) {
    interval = builder.interval;
  }

  public long getInterval() {
    return interval;
  }

  public static final class Builder {
    private final long interval;

    public Builder(long interval) {
      this.interval = interval;
    }

    public Builder setPriority(int priority) {
      return this;
    }

    public Builder setFastestInterval(long interval) {
      return this;
    }

    public LocationEngineRequest build() {
      return new LocationEngineRequest(this);
    }
  }
}
