package app.binding;

import altitude.alarm.erol.apps.R;
import altitude.alarm.erol.apps.weather.WeatherUtils.ElasticDragDismissFrameLayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.card.MaterialCardView;

import views.ViewFinder;

/**
 * Holds typed references to the views of R.layout.weather_fragment, looked up once so callers need
 * no repeated findViewById calls. Every field is non-null once construction succeeds, because bind
 * throws before building an instance with a view missing.
 */
public final class WeatherFragmentBinding {
  @NonNull
  private final ElasticDragDismissFrameLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final LineChart chart;

  @NonNull
  public final ElasticDragDismissFrameLayout contentLayout;

  @NonNull
  public final AppCompatTextView descriptionText;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView footerText;

  private WeatherFragmentBinding(@NonNull ElasticDragDismissFrameLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull MaterialCardView cardView,
      @NonNull LineChart chart, @NonNull AppCompatTextView titleText,
      @NonNull ElasticDragDismissFrameLayout contentLayout,
      @NonNull AppCompatTextView subtitleText, @NonNull AppCompatTextView descriptionText,
      @NonNull RecyclerView itemList, @NonNull AppCompatTextView footerText) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.cardView = cardView;
    this.chart = chart;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.subtitleText = subtitleText;
    this.descriptionText = descriptionText;
    this.itemList = itemList;
    this.footerText = footerText;
  }

  @NonNull
  public ElasticDragDismissFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeatherFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent only supplies layout params; the view is
    // added by hand below, which keeps the returned root equal to the inflated view rather than to
    // the parent.
    View root = inflater.inflate(R.layout.weather_fragment, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent this throws a NullPointerException, so callers
      // asking to attach must pass a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherFragmentBinding bind(@NonNull View rootView) {
    // Always holds the id of the most recent lookup, so after a break it names the view that was
    // not found.
    int id;
    // Each failed lookup breaks out of this block, skipping the return and reaching the throw with
    // the failing id.
    missingId: {
      id = R.id.animationView;
      LottieAnimationView animationView = ViewFinder.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.card_view;
      MaterialCardView cardView = ViewFinder.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.chart;
      LineChart chart = ViewFinder.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.titleText;
      AppCompatTextView titleText = ViewFinder.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // contentLayout is the root itself rather than a child lookup, so it can never be missing;
      // the cast throws ClassCastException if the layout root is not an
      // ElasticDragDismissFrameLayout.
      ElasticDragDismissFrameLayout contentLayout = (ElasticDragDismissFrameLayout) rootView;

      id = R.id.subtitleText;
      AppCompatTextView subtitleText = ViewFinder.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      AppCompatTextView descriptionText = ViewFinder.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.itemList;
      RecyclerView itemList = ViewFinder.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.footerText;
      AppCompatTextView footerText = ViewFinder.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new WeatherFragmentBinding((ElasticDragDismissFrameLayout) rootView, animationView,
          cardView, chart, titleText, contentLayout, subtitleText, descriptionText, itemList,
          footerText);
    }
    // Runs only when a lookup returned null; the resource name puts the missing view's id in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
