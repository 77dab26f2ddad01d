// Stand-in for AdMob's InitializationStatus: what ad initialisation reports (no ad adapters here, so nothing).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
