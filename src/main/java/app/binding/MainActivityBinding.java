package app.binding;

import altitude.alarm.erol.apps.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.navigation.NavigationView;
import com.mapbox.mapboxsdk.maps.MapView;
import com.redinput.compassview.CompassView;

import views.ViewFinder;

/**
 * Holds typed references to every view in R.layout.main_activity, plus bindings for three nested
 * layouts. All fields are non-null after construction, because bind throws on the first view it
 * cannot find.
 */
public final class MainActivityBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final CardView cardContainer;

  @NonNull
  public final AutoCompleteTextView cityInput;

  @NonNull
  public final MaterialCardView cityCard;

  @NonNull
  public final FloatingActionButton closeButton;

  @NonNull
  public final MaterialButton backButton;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final FloatingActionButton fabLocate;

  @NonNull
  public final FloatingActionButton fabShare;

  @NonNull
  public final FloatingActionButton fabNext;

  @NonNull
  public final FloatingActionButton fabPrevious;

  @NonNull
  public final FloatingActionButton fabAdd;

  @NonNull
  public final FloatingActionButton fabRefresh;

  @NonNull
  public final FloatingActionButton fabMenu;

  @NonNull
  public final CompassView compassView;

  @NonNull
  public final MaterialButton dailyButton;

  @NonNull
  public final MaterialCardView summaryCard;

  @NonNull
  public final LinearLayout sideLayout;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final MaterialButton shareButton;

  @NonNull
  public final MaterialButton sortButton;

  @NonNull
  public final MaterialButton hourlyButton;

  @NonNull
  public final MaterialButton forecastButton;

  @NonNull
  public final ShapeableImageView logoImage;

  @NonNull
  public final LineChart chart;

  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final ShapeableImageView avatarImage;

  @NonNull
  public final MaterialCardView hourCard;

  @NonNull
  public final ShapeableImageView profileImage;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final FloatingActionButton fabFilter;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final FrameLayout overlayLayout;

  @NonNull
  public final RelativeLayout bannerLayout;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final MaterialButton helpButton;

  @NonNull
  public final AutoCompleteTextView searchInput;

  @NonNull
  public final FabMenuBinding summaryBinding;

  @NonNull
  public final SearchFieldBinding legendBinding;

  @NonNull
  public final LinearLayout summaryLayout;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final LinearLayout dayLayout;

  @NonNull
  public final ImageView weatherIcon;

  @NonNull
  public final ComposeScreenBinding headerBinding;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final MaterialButton unitButton;

  @NonNull
  public final View dividerView;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final MaterialButton menuButton;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final MaterialButton mapButton;

  @NonNull
  public final MaterialButton radarButton;

  @NonNull
  public final MaterialButton settingsButton;

  @NonNull
  public final MaterialButton refreshButton;

  @NonNull
  public final MaterialCardView infoCard;

  /**
   * The parameter order differs from the field order and must match the argument order in bind
   * exactly; since many parameters share a type, such as MaterialButton or TextView, swapping two
   * of them still compiles but binds the wrong views.
   */
  private MainActivityBinding(@NonNull DrawerLayout rootView, @NonNull AdView adView,
      @NonNull FloatingActionButton fabAdd, @NonNull ShapeableImageView avatarImage,
      @NonNull BottomAppBar bottomAppBar, @NonNull MaterialButton backButton,
      @NonNull LinearLayout dayLayout, @NonNull MaterialButton cancelButton,
      @NonNull FrameLayout frameContainer, @NonNull ImageView iconImage,
      @NonNull TextView detailText, @NonNull TextView footerText, @NonNull TextView subtitleText,
      @NonNull ImageView statusIcon, @NonNull MaterialButton dailyButton,
      @NonNull CompassView compassView, @NonNull ConstraintLayout contentLayout,
      @NonNull TextView timeText, @NonNull View dividerView, @NonNull DrawerLayout drawer,
      @NonNull FloatingActionButton fabFilter, @NonNull FloatingActionButton fabLocate,
      @NonNull ShapeableImageView logoImage, @NonNull MaterialButton forecastButton,
      @NonNull ImageView weatherIcon, @NonNull LinearLayout headerLayout,
      @NonNull TextView titleText, @NonNull MaterialButton helpButton,
      @NonNull MaterialButton hourlyButton, @NonNull MaterialButton mapButton,
      @NonNull FloatingActionButton fabMenu, @NonNull MaterialButton menuButton,
      @NonNull MaterialCardView cityCard, @NonNull RelativeLayout bannerLayout,
      @NonNull ComposeView composeView, @NonNull MaterialButton radarButton,
      @NonNull FloatingActionButton fabNext, @NonNull LinearLayout sideLayout,
      @NonNull MaterialButton refreshButton, @NonNull MaterialButton retryButton,
      @NonNull MaterialButton settingsButton, @NonNull ProgressBar loadingBar,
      @NonNull MaterialButton shareButton, @NonNull MaterialCardView hourCard,
      @NonNull FabMenuBinding summaryBinding, @NonNull MapView mapView, @NonNull LineChart chart,
      @NonNull NavigationView navigationView, @NonNull TextView versionText,
      @NonNull View dividerLine, @NonNull SearchFieldBinding legendBinding,
      @NonNull ComposeScreenBinding headerBinding, @NonNull MaterialButton sortButton,
      @NonNull CardView cardContainer, @NonNull FloatingActionButton fabRefresh,
      @NonNull AutoCompleteTextView cityInput, @NonNull AutoCompleteTextView searchInput,
      @NonNull MaterialCardView infoCard, @NonNull MaterialCardView summaryCard,
      @NonNull FloatingActionButton fabShare, @NonNull LinearLayout summaryLayout,
      @NonNull MaterialButton unitButton, @NonNull ShapeableImageView profileImage,
      @NonNull FrameLayout overlayLayout, @NonNull FloatingActionButton fabPrevious,
      @NonNull FloatingActionButton closeButton) {
    this.rootView = rootView;
    this.adView = adView;
    this.fabAdd = fabAdd;
    this.avatarImage = avatarImage;
    this.bottomAppBar = bottomAppBar;
    this.backButton = backButton;
    this.dayLayout = dayLayout;
    this.cancelButton = cancelButton;
    this.frameContainer = frameContainer;
    this.iconImage = iconImage;
    this.detailText = detailText;
    this.footerText = footerText;
    this.subtitleText = subtitleText;
    this.statusIcon = statusIcon;
    this.dailyButton = dailyButton;
    this.compassView = compassView;
    this.contentLayout = contentLayout;
    this.timeText = timeText;
    this.dividerView = dividerView;
    this.drawer = drawer;
    this.fabFilter = fabFilter;
    this.fabLocate = fabLocate;
    this.logoImage = logoImage;
    this.forecastButton = forecastButton;
    this.weatherIcon = weatherIcon;
    this.headerLayout = headerLayout;
    this.titleText = titleText;
    this.helpButton = helpButton;
    this.hourlyButton = hourlyButton;
    this.mapButton = mapButton;
    this.fabMenu = fabMenu;
    this.menuButton = menuButton;
    this.cityCard = cityCard;
    this.bannerLayout = bannerLayout;
    this.composeView = composeView;
    this.radarButton = radarButton;
    this.fabNext = fabNext;
    this.sideLayout = sideLayout;
    this.refreshButton = refreshButton;
    this.retryButton = retryButton;
    this.settingsButton = settingsButton;
    this.loadingBar = loadingBar;
    this.shareButton = shareButton;
    this.hourCard = hourCard;
    this.summaryBinding = summaryBinding;
    this.mapView = mapView;
    this.chart = chart;
    this.navigationView = navigationView;
    this.versionText = versionText;
    this.dividerLine = dividerLine;
    this.legendBinding = legendBinding;
    this.headerBinding = headerBinding;
    this.sortButton = sortButton;
    this.cardContainer = cardContainer;
    this.fabRefresh = fabRefresh;
    this.cityInput = cityInput;
    this.searchInput = searchInput;
    this.infoCard = infoCard;
    this.summaryCard = summaryCard;
    this.fabShare = fabShare;
    this.summaryLayout = summaryLayout;
    this.unitButton = unitButton;
    this.profileImage = profileImage;
    this.overlayLayout = overlayLayout;
    this.fabPrevious = fabPrevious;
    this.closeButton = closeButton;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root, which bind requires to
    // be a DrawerLayout.
    View root = inflater.inflate(R.layout.main_activity, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // Tracks the id of the current lookup so the error after the block reports exactly which view
    // was missing.
    int id;
    // Lookups run in a fixed order and stop at the first null, so the exception names only the
    // first missing view even if several are absent.
    missingId: {
      id = R.id.adView;
      AdView adView = ViewFinder.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.fabAdd;
      FloatingActionButton fabAdd = ViewFinder.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.avatarImage;
      ShapeableImageView avatarImage = ViewFinder.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.bottomAppBar;
      BottomAppBar bottomAppBar = ViewFinder.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.backButton;
      MaterialButton backButton = ViewFinder.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.dayLayout;
      LinearLayout dayLayout = ViewFinder.findChildViewById(rootView, id);
      if (dayLayout == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      MaterialButton cancelButton = ViewFinder.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.frameContainer;
      FrameLayout frameContainer = ViewFinder.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.iconImage;
      ImageView iconImage = ViewFinder.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.detailText;
      TextView detailText = ViewFinder.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.footerText;
      TextView footerText = ViewFinder.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewFinder.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      ImageView statusIcon = ViewFinder.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.dailyButton;
      MaterialButton dailyButton = ViewFinder.findChildViewById(rootView, id);
      if (dailyButton == null) {
        break missingId;
      }

      id = R.id.compassView;
      CompassView compassView = ViewFinder.findChildViewById(rootView, id);
      if (compassView == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      ConstraintLayout contentLayout = ViewFinder.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewFinder.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.dividerView;
      View dividerView = ViewFinder.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // drawer is the root itself and needs no lookup, so drawer and getRoot() return the same
      // object. The cast throws ClassCastException if the root is another type.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.fabFilter;
      FloatingActionButton fabFilter = ViewFinder.findChildViewById(rootView, id);
      if (fabFilter == null) {
        break missingId;
      }

      id = R.id.fabLocate;
      FloatingActionButton fabLocate = ViewFinder.findChildViewById(rootView, id);
      if (fabLocate == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ShapeableImageView logoImage = ViewFinder.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.forecastButton;
      MaterialButton forecastButton = ViewFinder.findChildViewById(rootView, id);
      if (forecastButton == null) {
        break missingId;
      }

      id = R.id.weatherIcon;
      ImageView weatherIcon = ViewFinder.findChildViewById(rootView, id);
      if (weatherIcon == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewFinder.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewFinder.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.helpButton;
      MaterialButton helpButton = ViewFinder.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.hourlyButton;
      MaterialButton hourlyButton = ViewFinder.findChildViewById(rootView, id);
      if (hourlyButton == null) {
        break missingId;
      }

      id = R.id.mapButton;
      MaterialButton mapButton = ViewFinder.findChildViewById(rootView, id);
      if (mapButton == null) {
        break missingId;
      }

      id = R.id.fabMenu;
      FloatingActionButton fabMenu = ViewFinder.findChildViewById(rootView, id);
      if (fabMenu == null) {
        break missingId;
      }

      id = R.id.menuButton;
      MaterialButton menuButton = ViewFinder.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.cityCard;
      MaterialCardView cityCard = ViewFinder.findChildViewById(rootView, id);
      if (cityCard == null) {
        break missingId;
      }

      id = R.id.bannerLayout;
      RelativeLayout bannerLayout = ViewFinder.findChildViewById(rootView, id);
      if (bannerLayout == null) {
        break missingId;
      }

      id = R.id.composeView;
      ComposeView composeView = ViewFinder.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.radarButton;
      MaterialButton radarButton = ViewFinder.findChildViewById(rootView, id);
      if (radarButton == null) {
        break missingId;
      }

      id = R.id.fabNext;
      FloatingActionButton fabNext = ViewFinder.findChildViewById(rootView, id);
      if (fabNext == null) {
        break missingId;
      }

      id = R.id.sideLayout;
      LinearLayout sideLayout = ViewFinder.findChildViewById(rootView, id);
      if (sideLayout == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      MaterialButton refreshButton = ViewFinder.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.retryButton;
      MaterialButton retryButton = ViewFinder.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      MaterialButton settingsButton = ViewFinder.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.loadingBar;
      ProgressBar loadingBar = ViewFinder.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.shareButton;
      MaterialButton shareButton = ViewFinder.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.hourCard;
      MaterialCardView hourCard = ViewFinder.findChildViewById(rootView, id);
      if (hourCard == null) {
        break missingId;
      }

      // This id marks an included layout; its root view is found first, then handed to
      // FabMenuBinding.bind, which resolves that layout's own children.
      id = R.id.summaryBinding;
      View summaryBinding = ViewFinder.findChildViewById(rootView, id);
      if (summaryBinding == null) {
        break missingId;
      }
      // Any missing view inside the included layout raises its error from FabMenuBinding.bind
      // rather than from the message below.
      FabMenuBinding binding_summaryBinding = FabMenuBinding.bind(summaryBinding);

      id = R.id.mapView;
      MapView mapView = ViewFinder.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.chart;
      LineChart chart = ViewFinder.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.navigationView;
      NavigationView navigationView = ViewFinder.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.versionText;
      TextView versionText = ViewFinder.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.dividerLine;
      View dividerLine = ViewFinder.findChildViewById(rootView, id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.legendBinding;
      View legendBinding = ViewFinder.findChildViewById(rootView, id);
      if (legendBinding == null) {
        break missingId;
      }
      // Nested bind: errors for views missing inside the included search-field layout come from
      // SearchFieldBinding.bind, not from this method.
      SearchFieldBinding binding_legendBinding = SearchFieldBinding.bind(legendBinding);

      id = R.id.headerBinding;
      View headerBinding = ViewFinder.findChildViewById(rootView, id);
      if (headerBinding == null) {
        break missingId;
      }
      // The included layout's children are resolved by ComposeScreenBinding.bind, so its missing
      // views are reported there.
      ComposeScreenBinding binding_headerBinding = ComposeScreenBinding.bind(headerBinding);

      id = R.id.sortButton;
      MaterialButton sortButton = ViewFinder.findChildViewById(rootView, id);
      if (sortButton == null) {
        break missingId;
      }

      id = R.id.cardContainer;
      CardView cardContainer = ViewFinder.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.fabRefresh;
      FloatingActionButton fabRefresh = ViewFinder.findChildViewById(rootView, id);
      if (fabRefresh == null) {
        break missingId;
      }

      id = R.id.cityInput;
      AutoCompleteTextView cityInput = ViewFinder.findChildViewById(rootView, id);
      if (cityInput == null) {
        break missingId;
      }

      id = R.id.searchInput;
      AutoCompleteTextView searchInput = ViewFinder.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.infoCard;
      MaterialCardView infoCard = ViewFinder.findChildViewById(rootView, id);
      if (infoCard == null) {
        break missingId;
      }

      id = R.id.summaryCard;
      MaterialCardView summaryCard = ViewFinder.findChildViewById(rootView, id);
      if (summaryCard == null) {
        break missingId;
      }

      id = R.id.fabShare;
      FloatingActionButton fabShare = ViewFinder.findChildViewById(rootView, id);
      if (fabShare == null) {
        break missingId;
      }

      id = R.id.summaryLayout;
      LinearLayout summaryLayout = ViewFinder.findChildViewById(rootView, id);
      if (summaryLayout == null) {
        break missingId;
      }

      id = R.id.unitButton;
      MaterialButton unitButton = ViewFinder.findChildViewById(rootView, id);
      if (unitButton == null) {
        break missingId;
      }

      id = R.id.profileImage;
      ShapeableImageView profileImage = ViewFinder.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.overlayLayout;
      FrameLayout overlayLayout = ViewFinder.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }

      id = R.id.fabPrevious;
      FloatingActionButton fabPrevious = ViewFinder.findChildViewById(rootView, id);
      if (fabPrevious == null) {
        break missingId;
      }

      id = R.id.closeButton;
      FloatingActionButton closeButton = ViewFinder.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // The root is cast again here while drawer holds the same reference; both constructor
      // arguments therefore refer to one DrawerLayout.
      return new MainActivityBinding((DrawerLayout) rootView, adView, fabAdd, avatarImage,
          bottomAppBar, backButton, dayLayout, cancelButton, frameContainer, iconImage,
          detailText, footerText, subtitleText, statusIcon, dailyButton, compassView,
          contentLayout, timeText, dividerView, drawer, fabFilter, fabLocate, logoImage,
          forecastButton, weatherIcon, headerLayout, titleText, helpButton, hourlyButton,
          mapButton, fabMenu, menuButton, cityCard, bannerLayout, composeView, radarButton,
          fabNext, sideLayout, refreshButton, retryButton, settingsButton, loadingBar,
          shareButton, hourCard, binding_summaryBinding, mapView, chart, navigationView,
          versionText, dividerLine, binding_legendBinding, binding_headerBinding, sortButton,
          cardContainer, fabRefresh, cityInput, searchInput, infoCard, summaryCard, fabShare,
          summaryLayout, unitButton, profileImage, overlayLayout, fabPrevious, closeButton);
    }
    // Reached only through a break; getResourceName turns the numeric id into a readable resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
