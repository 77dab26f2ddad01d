package views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds a view by id below a binding's root, as the generated view bindings do: the root's own id is
 * never matched, only its descendants'.
 */
public final class ViewFinder {
    private ViewFinder() {}

    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        // A plain View has no children, so nothing can match.
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Searching each child rather than the root skips the root's own id. The first child
            // in order with a match wins.
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }

    public static <T extends View> T find(View rootView, int id) {
        return findChildViewById(rootView, id);
    }
}
