package app.binding;

import altitude.alarm.erol.apps.R;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.card.MaterialCardView;

import views.ViewFinder;

/**
 * Holds typed references to a stats card laid out inside a LinearLayout root; every field is
 * non-null once bind returns.
 */
public final class StatsCardBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialCardView card;
    @NonNull
    public final AppCompatTextView titleText;
    @NonNull
    public final AppCompatTextView subtitleText;
    @NonNull
    public final AppCompatTextView valueText;
    @NonNull
    public final AppCompatTextView captionText;
    @NonNull
    public final AppCompatImageView icon;

    private StatsCardBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView card,
            @NonNull AppCompatTextView titleText, @NonNull AppCompatTextView subtitleText,
            @NonNull AppCompatTextView valueText, @NonNull AppCompatTextView captionText,
            @NonNull AppCompatImageView icon) {
        this.rootView = rootView;
        this.card = card;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.captionText = captionText;
        this.icon = icon;
    }

    /**
     * All six children are looked up by ID; the root is never used as a child here, so any missing
     * one is reported by name.
     */
    public static StatsCardBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block and is reported by its ID.
        int id;
        missingId: {
            id = R.id.card;
            MaterialCardView card = ViewFinder.find(rootView, id);
            if (card == null) {
                break missingId;
            }

            id = R.id.title_text;
            AppCompatTextView titleText = ViewFinder.find(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.subtitle_text;
            AppCompatTextView subtitleText = ViewFinder.find(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.value_text;
            AppCompatTextView valueText = ViewFinder.find(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = R.id.caption_text;
            AppCompatTextView captionText = ViewFinder.find(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            // The icon uses the card_icon ID, not icon, so renaming must follow this name.
            id = R.id.card_icon;
            AppCompatImageView icon = ViewFinder.find(rootView, id);
            if (icon == null) {
                break missingId;
            }

            // The LinearLayout cast happens only after all lookups succeed; a root of another type
            // throws ClassCastException rather than the missing-view error.
            return new StatsCardBinding((LinearLayout) rootView, card, titleText, subtitleText,
                    valueText, captionText, icon);
        }
        // Reached only by a break; the message names the first view in lookup order that was not
        // found.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
