package app.binding;

import altitude.alarm.erol.apps.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import org.osmdroid.views.MapView;

import views.ViewFinder;

/**
 * Holds typed references to the map screen layout; all twenty-one child fields are required and
 * non-null once built.
 */
public final class MapScreenBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialAutoCompleteTextView dropdown;
    @NonNull
    public final HorizontalScrollView chipScroll;
    @NonNull
    public final Chip chipOne;
    @NonNull
    public final Chip chipTwo;
    @NonNull
    public final Chip chipThree;
    @NonNull
    public final Chip chipFour;
    @NonNull
    public final Chip chipFive;
    @NonNull
    public final Chip chipSix;
    @NonNull
    public final ChipGroup chipGroup;
    @NonNull
    public final Chip chipSeven;
    @NonNull
    public final Chip chipEight;
    @NonNull
    public final Chip chipNine;
    @NonNull
    public final Chip chipTen;
    @NonNull
    public final Chip chipEleven;
    @NonNull
    public final Chip chipTwelve;
    @NonNull
    public final Chip chipThirteen;
    @NonNull
    public final TextInputLayout inputLayout;
    @NonNull
    public final MapView mapView;
    @NonNull
    public final RelativeLayout mapContainer;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView emptyText;

    private MapScreenBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialAutoCompleteTextView dropdown,
            @NonNull HorizontalScrollView chipScroll, @NonNull Chip chipOne, @NonNull Chip chipTwo,
            @NonNull Chip chipThree, @NonNull Chip chipFour, @NonNull Chip chipFive,
            @NonNull Chip chipSix, @NonNull ChipGroup chipGroup, @NonNull Chip chipSeven,
            @NonNull Chip chipEight, @NonNull Chip chipNine, @NonNull Chip chipTen,
            @NonNull Chip chipEleven, @NonNull Chip chipTwelve, @NonNull Chip chipThirteen,
            @NonNull TextInputLayout inputLayout, @NonNull MapView mapView,
            @NonNull RelativeLayout mapContainer, @NonNull ProgressBar progressBar,
            @NonNull TextView emptyText) {
        this.rootView = rootView;
        this.dropdown = dropdown;
        this.chipScroll = chipScroll;
        this.chipOne = chipOne;
        this.chipTwo = chipTwo;
        this.chipThree = chipThree;
        this.chipFour = chipFour;
        this.chipFive = chipFive;
        this.chipSix = chipSix;
        this.chipGroup = chipGroup;
        this.chipSeven = chipSeven;
        this.chipEight = chipEight;
        this.chipNine = chipNine;
        this.chipTen = chipTen;
        this.chipEleven = chipEleven;
        this.chipTwelve = chipTwelve;
        this.chipThirteen = chipThirteen;
        this.inputLayout = inputLayout;
        this.mapView = mapView;
        this.mapContainer = mapContainer;
        this.progressBar = progressBar;
        this.emptyText = emptyText;
    }

    /**
     * Returns the same ConstraintLayout that bind cast from its argument.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MapScreenBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false so the root is returned rather than the parent; it is
        // then added by hand if asked. With attachToParent true, parent must not be null or
        // addView throws.
        View root = inflater.inflate(R.layout.map, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so a missing view throws with the root already attached to
        // the parent.
        return bind(root);
    }

    /**
     * Checks each view in field order and breaks at the first null, so later views are not looked
     * up once one is missing.
     */
    @NonNull
    public static MapScreenBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block and is reported by its ID.
        int id;
        missingId: {
            id = R.id.dropdown;
            MaterialAutoCompleteTextView dropdown = ViewFinder.find(rootView, id);
            if (dropdown == null) {
                break missingId;
            }

            id = R.id.chip_scroll;
            HorizontalScrollView chipScroll = ViewFinder.find(rootView, id);
            if (chipScroll == null) {
                break missingId;
            }

            id = R.id.chip_one;
            Chip chipOne = ViewFinder.find(rootView, id);
            if (chipOne == null) {
                break missingId;
            }

            id = R.id.chip_two;
            Chip chipTwo = ViewFinder.find(rootView, id);
            if (chipTwo == null) {
                break missingId;
            }

            id = R.id.chip_three;
            Chip chipThree = ViewFinder.find(rootView, id);
            if (chipThree == null) {
                break missingId;
            }

            id = R.id.chip_four;
            Chip chipFour = ViewFinder.find(rootView, id);
            if (chipFour == null) {
                break missingId;
            }

            id = R.id.chip_five;
            Chip chipFive = ViewFinder.find(rootView, id);
            if (chipFive == null) {
                break missingId;
            }

            id = R.id.chip_six;
            Chip chipSix = ViewFinder.find(rootView, id);
            if (chipSix == null) {
                break missingId;
            }

            // The chip group sits between chip six and chip seven in the lookup order; keeping
            // this order decides which missing view is reported first.
            id = R.id.chip_group;
            ChipGroup chipGroup = ViewFinder.find(rootView, id);
            if (chipGroup == null) {
                break missingId;
            }

            id = R.id.chip_seven;
            Chip chipSeven = ViewFinder.find(rootView, id);
            if (chipSeven == null) {
                break missingId;
            }

            id = R.id.chip_eight;
            Chip chipEight = ViewFinder.find(rootView, id);
            if (chipEight == null) {
                break missingId;
            }

            id = R.id.chip_nine;
            Chip chipNine = ViewFinder.find(rootView, id);
            if (chipNine == null) {
                break missingId;
            }

            id = R.id.chip_ten;
            Chip chipTen = ViewFinder.find(rootView, id);
            if (chipTen == null) {
                break missingId;
            }

            id = R.id.chip_eleven;
            Chip chipEleven = ViewFinder.find(rootView, id);
            if (chipEleven == null) {
                break missingId;
            }

            id = R.id.chip_twelve;
            Chip chipTwelve = ViewFinder.find(rootView, id);
            if (chipTwelve == null) {
                break missingId;
            }

            id = R.id.chip_thirteen;
            Chip chipThirteen = ViewFinder.find(rootView, id);
            if (chipThirteen == null) {
                break missingId;
            }

            id = R.id.input_layout;
            TextInputLayout inputLayout = ViewFinder.find(rootView, id);
            if (inputLayout == null) {
                break missingId;
            }

            // The map view is found as an osmdroid MapView; a view with this ID of another type
            // throws ClassCastException instead of being reported as missing.
            id = R.id.map;
            MapView mapView = ViewFinder.find(rootView, id);
            if (mapView == null) {
                break missingId;
            }

            id = R.id.map_container;
            RelativeLayout mapContainer = ViewFinder.find(rootView, id);
            if (mapContainer == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = ViewFinder.find(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.empty_text;
            TextView emptyText = ViewFinder.find(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            // The root is cast only after every lookup succeeds, so a non-ConstraintLayout root
            // with all children present throws ClassCastException here.
            return new MapScreenBinding((ConstraintLayout) rootView, dropdown, chipScroll, chipOne,
                    chipTwo, chipThree, chipFour, chipFive, chipSix, chipGroup, chipSeven,
                    chipEight, chipNine, chipTen, chipEleven, chipTwelve, chipThirteen, inputLayout,
                    mapView, mapContainer, progressBar, emptyText);
        }
        // getResourceName turns the int ID into its resource name for the message; it needs the ID
        // to belong to the root's resources.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
