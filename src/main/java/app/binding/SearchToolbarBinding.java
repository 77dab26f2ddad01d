package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import views.ViewFinder;

/**
 * Binds a FrameLayout root and provides no inflate method or root getter. The rootLayout field is
 * private and has no accessor.
 */
public final class SearchToolbarBinding {

	public final AppCompatTextView titleText;

	private final FrameLayout rootLayout;

	public final MaterialSearchView searchView;

	public final Toolbar toolbar;

	private SearchToolbarBinding(FrameLayout frameLayout, AppCompatTextView appCompatTextView,
			MaterialSearchView materialSearchView, Toolbar toolbar2) {
		this.rootLayout = frameLayout;
		this.titleText = appCompatTextView;
		this.searchView = materialSearchView;
		this.toolbar = toolbar2;
	}

	/**
	 * All three children are required. The lookups stop at the first miss, and the cast to
	 * FrameLayout happens only after all three are found.
	 */
	public static SearchToolbarBinding bind(View view) {
		int i;
		AppCompatTextView appCompatTextView = (AppCompatTextView) ViewFinder.findChildViewById(view, 2131362040);
		if (appCompatTextView != null) {
			MaterialSearchView materialSearchView = (MaterialSearchView) ViewFinder.findChildViewById(view, 2131362773);
			if (materialSearchView != null) {
				Toolbar toolbar2 = (Toolbar) ViewFinder.findChildViewById(view, 2131362982);
				if (toolbar2 != null) {
					return new SearchToolbarBinding((FrameLayout) view, appCompatTextView, materialSearchView, toolbar2);
				}
				i = 2131362982;
			} else {
				i = 2131362773;
			}
		} else {
			i = 2131362040;
		}
		// If that ID is absent from the resources, getResourceName throws
		// Resources.NotFoundException instead of the message built here.
		throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
	}
}
