package altitude.alarm.erol.apps;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way the launcher does (README: the start command), prints the texts that the
 * screen shows and writes target/screens/activity_main.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {
  /**
   * The screen is drawn with native graphics at the configured 411×891 dp size.
   */
  @Test
  public void start() throws Exception {
    // The user has let the app use the location, and the device has a GPS fix.
    android.app.Application app = RuntimeEnvironment.getApplication();
    org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION);
    android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
    fix.setLatitude(46.5586);
    fix.setLongitude(7.8353);
    fix.setAltitude(1650);
    fix.setTime(System.currentTimeMillis());
    org.robolectric.Shadows.shadowOf((android.location.LocationManager) app.getSystemService(
        android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    // Throws when no launcher activity resolves; when several resolve, the first one is used.
    ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(launch, 0).get(0);
    Class<? extends android.app.Activity> launcher =
        Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class);
    android.app.Activity activity = Robolectric.buildActivity(launcher,
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().visible().get();
    // Runs the work posted during startup, so the texts and the drawing show the settled screen.
    ShadowLooper.idleMainLooper();
    View root = activity.getWindow().getDecorView();
    System.out.println("Started " + info.activityInfo.name + "; the screen shows:");
    printTexts(root);
    // createBitmap throws on a zero width or height, which a root that was never laid out would
    // have.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
        Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // Strips the package name, so the file is named after the activity's simple name, as in
    // activity_main.png.
    File out = new File("target/screens/" + info.activityInfo.name.replaceAll(".*\\.", "") + ".png");
    out.getParentFile().mkdirs();
    try (FileOutputStream stream = new FileOutputStream(out)) {
      // PNG is lossless, so the quality value of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    System.out.println("Screen " + root.getWidth() + "x" + root.getHeight() + " written to " + out);
  }

  private static void printTexts(View view) {
    // isShown is false when the view or any ancestor is hidden, so the whole subtree is skipped.
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
