package app.binding;

import altitude.alarm.erol.apps.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentContainerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import views.ViewFinder;

/**
 * Binds a layout whose root RelativeLayout is exposed both through getRootLayout() and through the
 * public mainLayout field.
 */
public final class BottomNavBinding {

	public final AdView adView;

	public final LinearLayout contentLayout;

	public final FragmentContainerView fragmentContainer;

	public final BottomNavigationView bottomNavigation;

	public final RelativeLayout mainLayout;

	private final RelativeLayout rootLayout;

	private BottomNavBinding(RelativeLayout rootLayout, AdView adView, LinearLayout contentLayout,
			BottomNavigationView bottomNavigation, FragmentContainerView fragmentContainer,
			RelativeLayout mainLayout) {
		this.rootLayout = rootLayout;
		this.adView = adView;
		this.contentLayout = contentLayout;
		this.bottomNavigation = bottomNavigation;
		this.fragmentContainer = fragmentContainer;
		this.mainLayout = mainLayout;
	}

	/**
	 * The four children are required in this order. The root cast happens only after all of them
	 * are found.
	 */
	public static BottomNavBinding bind(View view) {
		int i;
		AdView adView = (AdView) ViewFinder.findChildViewById(view, R.id.adViewTracks);
		if (adView != null) {
			LinearLayout linearLayout = (LinearLayout) ViewFinder.findChildViewById(view, R.id.routes_content);
			if (linearLayout != null) {
				BottomNavigationView bottomNavigationView = (BottomNavigationView) ViewFinder.findChildViewById(view, R.id.nav_view_routes);
				if (bottomNavigationView != null) {
					FragmentContainerView fragmentContainerView = (FragmentContainerView) ViewFinder.findChildViewById(view, R.id.nav_host_fragment);
					if (fragmentContainerView != null) {
						RelativeLayout relativeLayout = (RelativeLayout) view;
						// The same RelativeLayout goes into both rootLayout and mainLayout.
						return new BottomNavBinding(relativeLayout, adView, linearLayout, bottomNavigationView, fragmentContainerView, relativeLayout);
					}
					i = R.id.nav_host_fragment;
				} else {
					i = R.id.nav_view_routes;
				}
			} else {
				i = R.id.routes_content;
			}
		} else {
			i = R.id.adViewTracks;
		}
		throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
	}

	/**
	 * Inflates without a parent, so layout params on the layout's root are not applied during
	 * inflation.
	 */
	public static BottomNavBinding inflate(LayoutInflater layoutInflater) {
		return inflate(layoutInflater, null, false);
	}

	/**
	 * Inflation never attaches to viewGroup. Adding happens after inflation when attachToParent is
	 * true, which requires a non-null viewGroup.
	 */
	public static BottomNavBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
		View inflate = layoutInflater.inflate(R.layout.activity_routes, viewGroup, false);
		if (attachToParent) {
			viewGroup.addView(inflate);
		}
		return bind(inflate);
	}

	public RelativeLayout getRootLayout() {
		return this.rootLayout;
	}
}
