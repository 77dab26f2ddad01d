package altitude.alarm.erol.apps;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;

import app.binding.MainActivityBinding;

/**
 * The launcher activity: the main map screen, with its drawer, bottom app bar and the screens it opens.
 */
public class activity_main extends AppCompatActivity {
  public static final String logTag = "[activity_main]";

  private static activity_main instance;

  public MainActivityBinding binding;

  public static boolean isRunning() {
    return instance != null;
  }

  public static activity_main getInstance() {
    return instance;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = MainActivityBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    instance = this;
    binding.bottomAppBar.setNavigationOnClickListener(v -> binding.drawer.openDrawer(GravityCompat.START));
    binding.navigationView.setNavigationItemSelectedListener(item -> {
      binding.drawer.closeDrawer(GravityCompat.START);
      return false;
    });
  }

  @Override
  protected void onDestroy() {
    if (instance == this) {
      instance = null;
    }
    super.onDestroy();
  }
}
