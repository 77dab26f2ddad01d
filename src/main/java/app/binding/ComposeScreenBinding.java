package app.binding;

import altitude.alarm.erol.apps.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import views.ViewFinder;

/**
 * Holds typed references to a screen mixing a ComposeView with chips and plain views; built only
 * through bind.
 */
public final class ComposeScreenBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ComposeView composeView;
    @NonNull
    public final ImageView image;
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
    public final RelativeLayout header;
    @NonNull
    public final RelativeLayout footer;
    @NonNull
    public final MaterialButton button;
    @NonNull
    public final TextView label;

    private ComposeScreenBinding(@NonNull RelativeLayout rootView, @NonNull ComposeView composeView,
            @NonNull ImageView image, @NonNull Chip chipOne, @NonNull Chip chipTwo,
            @NonNull Chip chipThree, @NonNull Chip chipFour, @NonNull Chip chipFive,
            @NonNull Chip chipSix, @NonNull ChipGroup chipGroup, @NonNull Chip chipSeven,
            @NonNull Chip chipEight, @NonNull Chip chipNine, @NonNull Chip chipTen,
            @NonNull Chip chipEleven, @NonNull Chip chipTwelve, @NonNull Chip chipThirteen,
            @NonNull RelativeLayout header, @NonNull RelativeLayout footer,
            @NonNull MaterialButton button, @NonNull TextView label) {
        this.rootView = rootView;
        this.composeView = composeView;
        this.image = image;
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
        this.header = header;
        this.footer = footer;
        this.button = button;
        this.label = label;
    }

    @NonNull
    public static ComposeScreenBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block and is reported by its ID.
        int id;
        // Lookups run in field order and the first missing view ends the block; all remaining
        // lookups are skipped.
        missingId: {
            id = R.id.compose_view;
            ComposeView composeView = ViewFinder.find(rootView, id);
            if (composeView == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = ViewFinder.find(rootView, id);
            if (image == null) {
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

            // The chip group is checked after the first six chips and before the rest, matching
            // the field order.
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

            id = R.id.header;
            RelativeLayout header = ViewFinder.find(rootView, id);
            if (header == null) {
                break missingId;
            }

            // The footer is the root RelativeLayout itself, not a child found by ID, so it gets no
            // null check; a root of another type throws ClassCastException here, before the button
            // and label are checked.
            RelativeLayout footer = (RelativeLayout) rootView;

            id = R.id.button;
            MaterialButton button = ViewFinder.find(rootView, id);
            if (button == null) {
                break missingId;
            }

            // The label is found under the screen_label ID, not label, so renaming the layout ID
            // must follow this name.
            id = R.id.screen_label;
            TextView label = ViewFinder.find(rootView, id);
            if (label == null) {
                break missingId;
            }

            // rootView and footer refer to the same object.
            return new ComposeScreenBinding((RelativeLayout) rootView, composeView, image, chipOne,
                    chipTwo, chipThree, chipFour, chipFive, chipSix, chipGroup, chipSeven,
                    chipEight, chipNine, chipTen, chipEleven, chipTwelve, chipThirteen, header,
                    footer, button, label);
        }
        // id holds the last ID assigned before the break, which names the missing view.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
