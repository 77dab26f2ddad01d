package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import org.osmdroid.views.MapView;

import views.ViewFinder;

/**
 * Binds a ConstraintLayout root with two buttons and a map view. The root is reachable only
 * through getRootLayout().
 */
public final class MapViewBinding {
    public final MaterialButton firstButton;

    private final ConstraintLayout rootLayout;

    public final MapView mapView;

    public final MaterialButton secondButton;

    /**
     * The two MaterialButton parameters are positional. Swapping them in bind() would compile but
     * exchange firstButton and secondButton.
     */
    private MapViewBinding(ConstraintLayout constraintLayout, MaterialButton materialButton, MapView mapView2, MaterialButton materialButton2) {
        this.rootLayout = constraintLayout;
        this.firstButton = materialButton;
        this.mapView = mapView2;
        this.secondButton = materialButton2;
    }

    /**
     * All three children are required. The first one missing, in the order 2131362215, 2131362421,
     * 2131362804, is named in the NullPointerException.
     */
    public static MapViewBinding bind(View view) {
        int i;
        MaterialButton materialButton = (MaterialButton) ViewFinder.findChildViewById(view, 2131362215);
        if (materialButton != null) {
            MapView mapView2 = (MapView) ViewFinder.findChildViewById(view, 2131362421);
            if (mapView2 != null) {
                MaterialButton materialButton2 = (MaterialButton) ViewFinder.findChildViewById(view, 2131362804);
                if (materialButton2 != null) {
                    return new MapViewBinding((ConstraintLayout) view, materialButton, mapView2, materialButton2);
                }
                i = 2131362804;
            } else {
                i = 2131362421;
            }
        } else {
            i = 2131362215;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Inflates with no parent and no attach, so layout params on the root are not applied during
     * inflation.
     */
    public static MapViewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Always inflates detached. If attachToParent is true, viewGroup must be non-null because the
     * view is added to it afterwards.
     */
    public static MapViewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(2131558617, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public ConstraintLayout getRootLayout() {
        return this.rootLayout;
    }
}
