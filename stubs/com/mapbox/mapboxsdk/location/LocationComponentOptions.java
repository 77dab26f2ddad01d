// Stand-in for MapLibre's legacy SDK class LocationComponentOptions: how the location puck looks and where it sits.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

public class LocationComponentOptions {
  private final Builder b;

  private LocationComponentOptions(Builder builder) {
    b = builder;
  }

  public static Builder builder(Context context) {
    return new Builder();
  }

  public Builder toBuilder() {
    return b.copy();
  }

  public boolean pulseEnabled() {
    return b.pulseEnabled;
  }

  public Integer pulseColor() {
    return b.pulseColor;
  }

  public String layerBelow() {
    return b.layerBelow;
  }

  public String layerAbove() {
    return b.layerAbove;
  }

  public int foregroundDrawable() {
    return b.foregroundDrawable;
  }

  public int gpsDrawable() {
    return b.gpsDrawable;
  }

  public Integer foregroundTintColor() {
    return b.foregroundTintColor;
  }

  public Integer bearingTintColor() {
    return b.bearingTintColor;
  }

  public int accuracyColor() {
    return b.accuracyColor;
  }

  public static final class Builder implements Cloneable {
    private boolean pulseEnabled;
    private Integer pulseColor;
    private String layerBelow;
    private String layerAbove;
    private int foregroundDrawable = -1;
    private int gpsDrawable = -1;
    private Integer foregroundTintColor;
    private Integer bearingTintColor;
    private int accuracyColor = 0xFF4A90E2;

    Builder() {
    }

    public Builder pulseEnabled(boolean pulseEnabled) {
      this.pulseEnabled = pulseEnabled;
      return this;
    }

    public Builder pulseColor(int pulseColor) {
      this.pulseColor = pulseColor;
      return this;
    }

    public Builder layerBelow(String layerBelow) {
      this.layerBelow = layerBelow;
      return this;
    }

    public Builder layerAbove(String layerAbove) {
      this.layerAbove = layerAbove;
      return this;
    }

    public Builder foregroundDrawable(int foregroundDrawable) {
      this.foregroundDrawable = foregroundDrawable;
      return this;
    }

    public Builder gpsDrawable(int gpsDrawable) {
      this.gpsDrawable = gpsDrawable;
      return this;
    }

    public Builder foregroundTintColor(Integer foregroundTintColor) {
      this.foregroundTintColor = foregroundTintColor;
      return this;
    }

    public Builder bearingTintColor(Integer bearingTintColor) {
      this.bearingTintColor = bearingTintColor;
      return this;
    }

    public Builder accuracyColor(int accuracyColor) {
      this.accuracyColor = accuracyColor;
      return this;
    }

    public LocationComponentOptions build() {
      return new LocationComponentOptions(copy());
    }

    private Builder copy() {
      try {
        return (Builder) clone();
      } catch (CloneNotSupportedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
