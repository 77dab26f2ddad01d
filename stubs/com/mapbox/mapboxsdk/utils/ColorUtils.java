// Stand-in for MapLibre's legacy SDK class ColorUtils: colour ints as the "rgba(r, g, b, a)" strings styles use.
package com.mapbox.mapboxsdk.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ColorUtils {
  public static String colorToRgbaString(int color) {
    String alpha = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US))
        .format(((color >> 24) & 0xFF) / 255.0f);
    return String.format(Locale.US, "rgba(%d, %d, %d, %s)",
        (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, alpha);
  }
}
