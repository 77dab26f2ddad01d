// Stand-in for AdMob's AdRequest: the ad service cannot be had here, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
  private AdRequest() {
  }

  public static class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
