package app.binding;

import altitude.alarm.erol.apps.R;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import views.ViewFinder;

/**
 * This binding has no inflate method and no root getter, so the caller must inflate the layout and
 * then pass its root to bind().
 */
public final class SearchFieldBinding {
    public final MaterialButton actionButton;

    public final MaterialAutoCompleteTextView autoCompleteField;

    public final MaterialCardView cardView;

    public final RelativeLayout containerLayout;

    public final TextView detailText;

    public final View dividerView;

    public final TextView footerText;

    public final TextInputLayout inputLayout;

    public final RelativeLayout leftLayout;

    public final ProgressBar loadingBar;

    public final TextView messageText;

    public final RelativeLayout rightLayout;

    /**
     * The root is stored privately and also exposed publicly as containerLayout. Both refer to the
     * same RelativeLayout instance.
     */
    private final RelativeLayout rootLayout;

    public final LinearLayout sectionLayout;

    public final TextView summaryText;

    public final Slider sliderControl;

    public final TextView titleText;

    /**
     * Positional parameters: the root appears twice, as rootLayout and as containerLayout. bind()
     * passes the same object in both slots.
     */
    private SearchFieldBinding(RelativeLayout rootLayout, MaterialAutoCompleteTextView autoCompleteField, TextInputLayout inputLayout, TextView titleText, LinearLayout sectionLayout, MaterialCardView cardView, RelativeLayout containerLayout, TextView summaryText, TextView detailText, TextView footerText, MaterialButton actionButton, ProgressBar loadingBar, TextView messageText, View dividerView, RelativeLayout leftLayout, RelativeLayout rightLayout, Slider sliderControl) {
        this.rootLayout = rootLayout;
        this.autoCompleteField = autoCompleteField;
        this.inputLayout = inputLayout;
        this.titleText = titleText;
        this.sectionLayout = sectionLayout;
        this.cardView = cardView;
        this.containerLayout = containerLayout;
        this.summaryText = summaryText;
        this.detailText = detailText;
        this.footerText = footerText;
        this.actionButton = actionButton;
        this.loadingBar = loadingBar;
        this.messageText = messageText;
        this.dividerView = dividerView;
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
        this.sliderControl = sliderControl;
    }

    /**
     * Every child lookup is required. The first one that misses leads to a NullPointerException
     * naming that ID, and the remaining IDs are not checked. The root must be a RelativeLayout.
     */
    public static SearchFieldBinding bind(View view) {
        int i;
        MaterialAutoCompleteTextView materialAutoCompleteTextView = (MaterialAutoCompleteTextView) ViewFinder.findChildViewById(view, R.id.auto_complete_field);
        if (materialAutoCompleteTextView != null) {
            TextInputLayout textInputLayout = (TextInputLayout) ViewFinder.findChildViewById(view, R.id.input_layout);
            if (textInputLayout != null) {
                TextView textView = (TextView) ViewFinder.findChildViewById(view, R.id.title_text);
                if (textView != null) {
                    LinearLayout linearLayout = (LinearLayout) ViewFinder.findChildViewById(view, R.id.section_layout);
                    if (linearLayout != null) {
                        MaterialCardView materialCardView = (MaterialCardView) ViewFinder.findChildViewById(view, R.id.card_view);
                        if (materialCardView != null) {
                            // The cast to RelativeLayout happens only after five children are
                            // found. A view of a different type that lacks one of those earlier
                            // children therefore fails with NullPointerException, not
                            // ClassCastException.
                            RelativeLayout relativeLayout = (RelativeLayout) view;
                            TextView textView2 = (TextView) ViewFinder.findChildViewById(view, R.id.summary_text);
                            if (textView2 != null) {
                                TextView textView3 = (TextView) ViewFinder.findChildViewById(view, R.id.detail_text);
                                if (textView3 != null) {
                                    TextView textView4 = (TextView) ViewFinder.findChildViewById(view, R.id.footer_text);
                                    if (textView4 != null) {
                                        MaterialButton materialButton = (MaterialButton) ViewFinder.findChildViewById(view, R.id.action_button);
                                        if (materialButton != null) {
                                            ProgressBar progressBar = (ProgressBar) ViewFinder.findChildViewById(view, R.id.loading_bar);
                                            if (progressBar != null) {
                                                TextView textView5 = (TextView) ViewFinder.findChildViewById(view, R.id.message_text);
                                                if (textView5 != null) {
                                                    // This one is kept as a plain View with no cast, so
                                                    // any view type with this ID is accepted.
                                                    View dividerView = ViewFinder.findChildViewById(view, R.id.divider_view);
                                                    if (dividerView != null) {
                                                        RelativeLayout relativeLayout2 = (RelativeLayout) ViewFinder.findChildViewById(view, R.id.left_layout);
                                                        if (relativeLayout2 != null) {
                                                            RelativeLayout relativeLayout3 = (RelativeLayout) ViewFinder.findChildViewById(view, R.id.right_layout);
                                                            if (relativeLayout3 != null) {
                                                                Slider slider = (Slider) ViewFinder.findChildViewById(view, R.id.slider_control);
                                                                if (slider != null) {
                                                                    // relativeLayout fills both the root slot and the
                                                                    // containerLayout slot, so both fields refer to the
                                                                    // root.
                                                                    return new SearchFieldBinding(relativeLayout, materialAutoCompleteTextView, textInputLayout, textView, linearLayout, materialCardView, relativeLayout, textView2, textView3, textView4, materialButton, progressBar, textView5, dividerView, relativeLayout2, relativeLayout3, slider);
                                                                }
                                                                i = R.id.slider_control;
                                                            } else {
                                                                i = R.id.right_layout;
                                                            }
                                                        } else {
                                                            i = R.id.left_layout;
                                                        }
                                                    } else {
                                                        i = R.id.divider_view;
                                                    }
                                                } else {
                                                    i = R.id.message_text;
                                                }
                                            } else {
                                                i = R.id.loading_bar;
                                            }
                                        } else {
                                            i = R.id.action_button;
                                        }
                                    } else {
                                        i = R.id.footer_text;
                                    }
                                } else {
                                    i = R.id.detail_text;
                                }
                            } else {
                                i = R.id.summary_text;
                            }
                        } else {
                            i = R.id.card_view;
                        }
                    } else {
                        i = R.id.section_layout;
                    }
                } else {
                    i = R.id.title_text;
                }
            } else {
                i = R.id.input_layout;
            }
        } else {
            i = R.id.auto_complete_field;
        }
        // Reports the first missing ID in lookup order. If that ID cannot be resolved in these
        // resources, getResourceName throws instead.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
