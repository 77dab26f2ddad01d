package altitude.alarm.erol.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
  @Test
  public void launcherShowsMainActivityLayout() {
    activity_main activity = Robolectric.buildActivity(activity_main.class).setup().get();
    View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(R.layout.main_activity, content.getSourceLayoutResId());
    assertTrue(activity_main.isRunning());
    assertEquals(View.VISIBLE, activity.binding.mapView.getVisibility());
  }
}
