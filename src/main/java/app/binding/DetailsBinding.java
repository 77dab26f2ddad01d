package app.binding;

import altitude.alarm.erol.apps.R;

import android.view.View;
import android.widget.TextSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;

import views.ViewFinder;

/**
 * Holds typed references to the details screen; every field is non-null once bind returns.
 */
public final class DetailsBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final LottieAnimationView animationView;
    @NonNull
    public final TextSwitcher primarySwitcher;
    @NonNull
    public final TextSwitcher secondarySwitcher;
    @NonNull
    public final TextSwitcher tertiarySwitcher;
    @NonNull
    public final AppCompatTextView label;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final RecyclerView list;
    @NonNull
    public final TextSwitcher footerSwitcher;
    @NonNull
    public final MaterialCardView card;
    @NonNull
    public final TextSwitcher valueSwitcher;
    @NonNull
    public final TextSwitcher titleSwitcher;

    private DetailsBinding(@NonNull NestedScrollView rootView,
            @NonNull LottieAnimationView animationView, @NonNull TextSwitcher primarySwitcher,
            @NonNull TextSwitcher secondarySwitcher, @NonNull TextSwitcher tertiarySwitcher,
            @NonNull AppCompatTextView label, @NonNull NestedScrollView scrollView,
            @NonNull RecyclerView list, @NonNull TextSwitcher footerSwitcher,
            @NonNull MaterialCardView card, @NonNull TextSwitcher valueSwitcher,
            @NonNull TextSwitcher titleSwitcher) {
        this.rootView = rootView;
        this.animationView = animationView;
        this.primarySwitcher = primarySwitcher;
        this.secondarySwitcher = secondarySwitcher;
        this.tertiarySwitcher = tertiarySwitcher;
        this.label = label;
        this.scrollView = scrollView;
        this.list = list;
        this.footerSwitcher = footerSwitcher;
        this.card = card;
        this.valueSwitcher = valueSwitcher;
        this.titleSwitcher = titleSwitcher;
    }

    /**
     * Looks up views in a fixed order and stops at the first one missing, so only that one is
     * reported even if several are absent.
     */
    public static DetailsBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block and is reported by its ID.
        int id;
        missingId: {
            id = R.id.animation_view;
            LottieAnimationView animationView = ViewFinder.find(rootView, id);
            if (animationView == null) {
                break missingId;
            }

            id = R.id.primary_switcher;
            TextSwitcher primarySwitcher = ViewFinder.find(rootView, id);
            if (primarySwitcher == null) {
                break missingId;
            }

            id = R.id.secondary_switcher;
            TextSwitcher secondarySwitcher = ViewFinder.find(rootView, id);
            if (secondarySwitcher == null) {
                break missingId;
            }

            id = R.id.tertiary_switcher;
            TextSwitcher tertiarySwitcher = ViewFinder.find(rootView, id);
            if (tertiarySwitcher == null) {
                break missingId;
            }

            id = R.id.label;
            AppCompatTextView label = ViewFinder.find(rootView, id);
            if (label == null) {
                break missingId;
            }

            // The scroll view is the root itself, not a child found by ID, so it needs no null
            // check; a root of another type throws ClassCastException here.
            NestedScrollView scrollView = (NestedScrollView) rootView;

            id = R.id.list;
            RecyclerView list = ViewFinder.find(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.footer_switcher;
            TextSwitcher footerSwitcher = ViewFinder.find(rootView, id);
            if (footerSwitcher == null) {
                break missingId;
            }

            id = R.id.details_card;
            MaterialCardView card = ViewFinder.find(rootView, id);
            if (card == null) {
                break missingId;
            }

            id = R.id.value_switcher;
            TextSwitcher valueSwitcher = ViewFinder.find(rootView, id);
            if (valueSwitcher == null) {
                break missingId;
            }

            id = R.id.title_switcher;
            TextSwitcher titleSwitcher = ViewFinder.find(rootView, id);
            if (titleSwitcher == null) {
                break missingId;
            }

            // rootView and scrollView are the same object, exposed twice: privately as the root
            // and publicly as a field.
            return new DetailsBinding((NestedScrollView) rootView, animationView, primarySwitcher,
                    secondarySwitcher, tertiarySwitcher, label, scrollView, list, footerSwitcher,
                    card, valueSwitcher, titleSwitcher);
        }
        // id is always assigned before each break, so the message names the view that was missing
        // rather than an earlier one.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
