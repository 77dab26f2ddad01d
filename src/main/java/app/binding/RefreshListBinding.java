package app.binding;

import altitude.alarm.erol.apps.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import views.ViewFinder;

/**
 * Holds typed references to the pull-to-refresh list layout, whose root is the SwipeRefreshLayout
 * itself.
 */
public final class RefreshListBinding {
    @NonNull
    private final SwipeRefreshLayout rootView;

    @NonNull
    public final MaterialCardView card;
    @NonNull
    public final FloatingActionButton fab;
    @NonNull
    public final RecyclerView list;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    private RefreshListBinding(@NonNull SwipeRefreshLayout rootView, @NonNull MaterialCardView card,
            @NonNull FloatingActionButton fab, @NonNull RecyclerView list,
            @NonNull SwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.card = card;
        this.fab = fab;
        this.list = list;
        this.refreshLayout = refreshLayout;
    }

    @NonNull
    public SwipeRefreshLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RefreshListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and adds to parent only when asked; parent must be non-null if
        // attachToParent is true.
        View root = inflater.inflate(R.layout.refresh_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RefreshListBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block and is reported by its ID.
        int id;
        missingId: {
            id = R.id.card;
            MaterialCardView card = ViewFinder.find(rootView, id);
            if (card == null) {
                break missingId;
            }

            id = R.id.fab;
            FloatingActionButton fab = ViewFinder.find(rootView, id);
            if (fab == null) {
                break missingId;
            }

            id = R.id.list;
            RecyclerView list = ViewFinder.find(rootView, id);
            if (list == null) {
                break missingId;
            }

            // The refresh layout is the root, so it is cast rather than looked up and cannot be
            // reported as missing.
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

            return new RefreshListBinding((SwipeRefreshLayout) rootView, card, fab, list,
                    refreshLayout);
        }
        // Only the three looked-up children can lead here, and the message names the first of them
        // not found.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
