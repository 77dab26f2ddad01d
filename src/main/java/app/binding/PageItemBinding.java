package app.binding;

import altitude.alarm.erol.apps.R;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import views.ViewFinder;

/**
 * Holds typed references to one page item row whose root is itself the container; built only
 * through bind.
 */
public final class PageItemBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout container;
    @NonNull
    public final AppCompatImageView icon;
    @NonNull
    public final AppCompatTextView title;

    private PageItemBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout container,
            @NonNull AppCompatImageView icon, @NonNull AppCompatTextView title) {
        this.rootView = rootView;
        this.container = container;
        this.icon = icon;
        this.title = title;
    }

    public static PageItemBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block and is reported by its ID.
        int id;
        missingId: {
            // The container is the root view itself, so a root that is not a RelativeLayout fails
            // here with a ClassCastException before any lookup.
            RelativeLayout container = (RelativeLayout) rootView;

            id = R.id.icon;
            AppCompatImageView icon = ViewFinder.find(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.title;
            AppCompatTextView title = ViewFinder.find(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new PageItemBinding((RelativeLayout) rootView, container, icon, title);
        }
        // Reached only by a break; id still holds the last ID assigned, which is the view that was
        // not found.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
