package app.binding;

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
        MaterialAutoCompleteTextView materialAutoCompleteTextView = (MaterialAutoCompleteTextView) ViewFinder.findChildViewById(view, 2131361930);
        if (materialAutoCompleteTextView != null) {
            TextInputLayout textInputLayout = (TextInputLayout) ViewFinder.findChildViewById(view, 2131362415);
            if (textInputLayout != null) {
                TextView textView = (TextView) ViewFinder.findChildViewById(view, 2131362561);
                if (textView != null) {
                    LinearLayout linearLayout = (LinearLayout) ViewFinder.findChildViewById(view, 2131362563);
                    if (linearLayout != null) {
                        MaterialCardView materialCardView = (MaterialCardView) ViewFinder.findChildViewById(view, 2131362565);
                        if (materialCardView != null) {
                            // The cast to RelativeLayout happens only after five children are
                            // found. A view of a different type that lacks one of those earlier
                            // children therefore fails with NullPointerException, not
                            // ClassCastException.
                            RelativeLayout relativeLayout = (RelativeLayout) view;
                            TextView textView2 = (TextView) ViewFinder.findChildViewById(view, 2131362567);
                            if (textView2 != null) {
                                TextView textView3 = (TextView) ViewFinder.findChildViewById(view, 2131362568);
                                if (textView3 != null) {
                                    TextView textView4 = (TextView) ViewFinder.findChildViewById(view, 2131362569);
                                    if (textView4 != null) {
                                        MaterialButton materialButton = (MaterialButton) ViewFinder.findChildViewById(view, 2131362644);
                                        if (materialButton != null) {
                                            ProgressBar progressBar = (ProgressBar) ViewFinder.findChildViewById(view, 2131362683);
                                            if (progressBar != null) {
                                                TextView textView5 = (TextView) ViewFinder.findChildViewById(view, 2131362686);
                                                if (textView5 != null) {
                                                    // This one is kept as a plain View with no cast, so
                                                    // any view type with this ID is accepted.
                                                    View dividerView = ViewFinder.findChildViewById(view, 2131362797);
                                                    if (dividerView != null) {
                                                        RelativeLayout relativeLayout2 = (RelativeLayout) ViewFinder.findChildViewById(view, 2131362890);
                                                        if (relativeLayout2 != null) {
                                                            RelativeLayout relativeLayout3 = (RelativeLayout) ViewFinder.findChildViewById(view, 2131362989);
                                                            if (relativeLayout3 != null) {
                                                                Slider slider = (Slider) ViewFinder.findChildViewById(view, 2131363064);
                                                                if (slider != null) {
                                                                    // relativeLayout fills both the root slot and the
                                                                    // containerLayout slot, so both fields refer to the
                                                                    // root.
                                                                    return new SearchFieldBinding(relativeLayout, materialAutoCompleteTextView, textInputLayout, textView, linearLayout, materialCardView, relativeLayout, textView2, textView3, textView4, materialButton, progressBar, textView5, dividerView, relativeLayout2, relativeLayout3, slider);
                                                                }
                                                                i = 2131363064;
                                                            } else {
                                                                i = 2131362989;
                                                            }
                                                        } else {
                                                            i = 2131362890;
                                                        }
                                                    } else {
                                                        i = 2131362797;
                                                    }
                                                } else {
                                                    i = 2131362686;
                                                }
                                            } else {
                                                i = 2131362683;
                                            }
                                        } else {
                                            i = 2131362644;
                                        }
                                    } else {
                                        i = 2131362569;
                                    }
                                } else {
                                    i = 2131362568;
                                }
                            } else {
                                i = 2131362567;
                            }
                        } else {
                            i = 2131362565;
                        }
                    } else {
                        i = 2131362563;
                    }
                } else {
                    i = 2131362561;
                }
            } else {
                i = 2131362415;
            }
        } else {
            i = 2131361930;
        }
        // Reports the first missing ID in lookup order. If that ID cannot be resolved in these
        // resources, getResourceName throws instead.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
