// Stand-in for AdMob's AdView: the ad service cannot be had here, so the banner stays an empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** No ad is fetched; the banner stays empty. */
  public void loadAd(AdRequest request) {
  }
}
