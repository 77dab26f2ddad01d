// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings: built and passed on; with no server to fetch
// from, nothing reads the minimum fetch interval.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
  public static class Builder {
    public Builder setMinimumFetchIntervalInSeconds(long duration) {
      return this;
    }

    public FirebaseRemoteConfigSettings build() {
      return new FirebaseRemoteConfigSettings();
    }
  }
}
