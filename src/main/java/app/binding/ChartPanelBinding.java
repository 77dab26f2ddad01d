package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;

import views.ViewFinder;

public final class ChartPanelBinding {
    public final MaterialButton actionButton;

    public final Button cancelButton;

    public final LineChart chart;

    public final MaterialCardView cardView;

    public final TextView captionText;

    public final LinearLayout contentLayout;

    public final LinearLayout footerLayout;

    public final LinearLayout headerLayout;

    public final TextView hintText;

    public final MaterialButtonToggleGroup firstToggleGroup;

    public final ImageView iconImage;

    public final MaterialButtonToggleGroup secondToggleGroup;

    public final TextView labelText;

    public final Button leftButton;

    public final RelativeLayout overlayLayout;

    public final MaterialButton moreButton;

    public final NumberProgressBar progressBar;

    public final Button okButton;

    public final Button rightButton;

    private final LinearLayout rootLayout;

    public final NestedScrollView scrollView;

    public final TextView statusText;

    public final MaterialButton startButton;

    public final MaterialButton endButton;

    public final MaterialButton refreshButton;

    public final Slider slider;

    public final TextView subtitleText;

    public final TextView titleText;

    public final LinearLayout bottomLayout;

    public final TextView valueText;

    /**
     * Fields are assigned by parameter position, and the order here differs from the field
     * declaration order. bind() must pass the views in exactly this order, or a view lands in a
     * field of the same type but the wrong role (for example okButton and cancelButton are both
     * Button).
     */
    private ChartPanelBinding(LinearLayout rootLayout, MaterialButton actionButton, Button cancelButton, Button okButton, MaterialCardView cardView, MaterialButton moreButton, TextView titleText, LinearLayout headerLayout, LinearLayout contentLayout, TextView subtitleText, NumberProgressBar progressBar, NestedScrollView scrollView, TextView valueText, TextView labelText, TextView hintText, Button leftButton, Button rightButton, LinearLayout footerLayout, LineChart chart, MaterialButton refreshButton, LinearLayout bottomLayout, TextView statusText, Slider slider, RelativeLayout overlayLayout, TextView captionText, MaterialButtonToggleGroup firstToggleGroup, MaterialButtonToggleGroup secondToggleGroup, MaterialButton startButton, MaterialButton endButton, ImageView iconImage) {
        this.rootLayout = rootLayout;
        this.actionButton = actionButton;
        this.cancelButton = cancelButton;
        this.okButton = okButton;
        this.cardView = cardView;
        this.moreButton = moreButton;
        this.titleText = titleText;
        this.headerLayout = headerLayout;
        this.contentLayout = contentLayout;
        this.subtitleText = subtitleText;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.valueText = valueText;
        this.labelText = labelText;
        this.hintText = hintText;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.footerLayout = footerLayout;
        this.chart = chart;
        this.refreshButton = refreshButton;
        this.bottomLayout = bottomLayout;
        this.statusText = statusText;
        this.slider = slider;
        this.overlayLayout = overlayLayout;
        this.captionText = captionText;
        this.firstToggleGroup = firstToggleGroup;
        this.secondToggleGroup = secondToggleGroup;
        this.startButton = startButton;
        this.endButton = endButton;
        this.iconImage = iconImage;
    }

    /**
     * Binds a view that was already inflated. Every child listed here is required: the first
     * lookup that returns null stops the chain, and no later IDs are checked. The root is cast to
     * LinearLayout, so passing a view whose root is another type throws ClassCastException rather
     * than the NullPointerException below.
     */
    public static ChartPanelBinding bind(View v) {
        // Holds the ID of the first child that was not found. It is read only on the failure path,
        // to name that ID in the exception.
        int i;
        // Lookups run in ascending ID order except for the two buttons at 2131362555 and
        // 2131362556. These are checked after 2131362559, so an error reports whichever absent
        // view comes first in this nesting, not the lowest absent ID.
        MaterialButton materialButton = (MaterialButton) ViewFinder.findChildViewById(v, 2131361972);
        if (materialButton != null) {
            Button button = (Button) ViewFinder.findChildViewById(v, 2131361992);
            if (button != null) {
                Button button2 = (Button) ViewFinder.findChildViewById(v, 2131361993);
                if (button2 != null) {
                    MaterialCardView materialCardView = (MaterialCardView) ViewFinder.findChildViewById(v, 2131362011);
                    if (materialCardView != null) {
                        MaterialButton materialButton2 = (MaterialButton) ViewFinder.findChildViewById(v, 2131362046);
                        if (materialButton2 != null) {
                            TextView textView = (TextView) ViewFinder.findChildViewById(v, 2131362170);
                            if (textView != null) {
                                LinearLayout linearLayout = (LinearLayout) ViewFinder.findChildViewById(v, 2131362220);
                                if (linearLayout != null) {
                                    LinearLayout linearLayout2 = (LinearLayout) ViewFinder.findChildViewById(v, 2131362221);
                                    if (linearLayout2 != null) {
                                        TextView textView2 = (TextView) ViewFinder.findChildViewById(v, 2131362496);
                                        if (textView2 != null) {
                                            NumberProgressBar numberProgressBar = (NumberProgressBar) ViewFinder.findChildViewById(v, 2131362504);
                                            if (numberProgressBar != null) {
                                                NestedScrollView nestedScrollView = (NestedScrollView) ViewFinder.findChildViewById(v, 2131362523);
                                                if (nestedScrollView != null) {
                                                    TextView textView3 = (TextView) ViewFinder.findChildViewById(v, 2131362529);
                                                    if (textView3 != null) {
                                                        TextView textView4 = (TextView) ViewFinder.findChildViewById(v, 2131362558);
                                                        if (textView4 != null) {
                                                            TextView textView5 = (TextView) ViewFinder.findChildViewById(v, 2131362559);
                                                            if (textView5 != null) {
                                                                // Checked after the two TextViews even though its ID
                                                                // is lower. Changing the nesting order changes which
                                                                // missing ID the exception reports.
                                                                Button button3 = (Button) ViewFinder.findChildViewById(v, 2131362555);
                                                                if (button3 != null) {
                                                                    Button button4 = (Button) ViewFinder.findChildViewById(v, 2131362556);
                                                                    if (button4 != null) {
                                                                        LinearLayout linearLayout3 = (LinearLayout) ViewFinder.findChildViewById(v, 2131362557);
                                                                        if (linearLayout3 != null) {
                                                                            LineChart lineChart = (LineChart) ViewFinder.findChildViewById(v, 2131362680);
                                                                            if (lineChart != null) {
                                                                                MaterialButton materialButton3 = (MaterialButton) ViewFinder.findChildViewById(v, 2131362711);
                                                                                if (materialButton3 != null) {
                                                                                    LinearLayout linearLayout4 = (LinearLayout) ViewFinder.findChildViewById(v, 2131362810);
                                                                                    if (linearLayout4 != null) {
                                                                                        TextView textView6 = (TextView) ViewFinder.findChildViewById(v, 2131362811);
                                                                                        if (textView6 != null) {
                                                                                            Slider slider = (Slider) ViewFinder.findChildViewById(v, 2131362843);
                                                                                            if (slider != null) {
                                                                                                RelativeLayout relativeLayout = (RelativeLayout) ViewFinder.findChildViewById(v, 2131362844);
                                                                                                if (relativeLayout != null) {
                                                                                                    TextView textView7 = (TextView) ViewFinder.findChildViewById(v, 2131362968);
                                                                                                    if (textView7 != null) {
                                                                                                        MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) ViewFinder.findChildViewById(v, 2131362978);
                                                                                                        if (materialButtonToggleGroup != null) {
                                                                                                            MaterialButtonToggleGroup materialButtonToggleGroup2 = (MaterialButtonToggleGroup) ViewFinder.findChildViewById(v, 2131362979);
                                                                                                            if (materialButtonToggleGroup2 != null) {
                                                                                                                MaterialButton materialButton4 = (MaterialButton) ViewFinder.findChildViewById(v, 2131362980);
                                                                                                                if (materialButton4 != null) {
                                                                                                                    MaterialButton materialButton5 = (MaterialButton) ViewFinder.findChildViewById(v, 2131362981);
                                                                                                                    if (materialButton5 != null) {
                                                                                                                        ImageView imageView = (ImageView) ViewFinder.findChildViewById(v, 2131363008);
                                                                                                                        if (imageView != null) {
                                                                                                                            // The argument order must match the constructor
                                                                                                                            // parameters, not the field declarations. The root
                                                                                                                            // view is passed first, as the value getRootLayout()
                                                                                                                            // returns.
                                                                                                                            return new ChartPanelBinding((LinearLayout) v, materialButton, button, button2, materialCardView, materialButton2, textView, linearLayout, linearLayout2, textView2, numberProgressBar, nestedScrollView, textView3, textView4, textView5, button3, button4, linearLayout3, lineChart, materialButton3, linearLayout4, textView6, slider, relativeLayout, textView7, materialButtonToggleGroup, materialButtonToggleGroup2, materialButton4, materialButton5, imageView);
                                                                                                                        }
                                                                                                                        // Each else branch records the ID whose lookup
                                                                                                                        // failed at that nesting depth. These assignments
                                                                                                                        // must stay paired with their lookups.
                                                                                                                        i = 2131363008;
                                                                                                                    } else {
                                                                                                                        i = 2131362981;
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    i = 2131362980;
                                                                                                                }
                                                                                                            } else {
                                                                                                                i = 2131362979;
                                                                                                            }
                                                                                                        } else {
                                                                                                            i = 2131362978;
                                                                                                        }
                                                                                                    } else {
                                                                                                        i = 2131362968;
                                                                                                    }
                                                                                                } else {
                                                                                                    i = 2131362844;
                                                                                                }
                                                                                            } else {
                                                                                                i = 2131362843;
                                                                                            }
                                                                                        } else {
                                                                                            i = 2131362811;
                                                                                        }
                                                                                    } else {
                                                                                        i = 2131362810;
                                                                                    }
                                                                                } else {
                                                                                    i = 2131362711;
                                                                                }
                                                                            } else {
                                                                                i = 2131362680;
                                                                            }
                                                                        } else {
                                                                            i = 2131362557;
                                                                        }
                                                                    } else {
                                                                        i = 2131362556;
                                                                    }
                                                                } else {
                                                                    i = 2131362555;
                                                                }
                                                            } else {
                                                                i = 2131362559;
                                                            }
                                                        } else {
                                                            i = 2131362558;
                                                        }
                                                    } else {
                                                        i = 2131362529;
                                                    }
                                                } else {
                                                    i = 2131362523;
                                                }
                                            } else {
                                                i = 2131362504;
                                            }
                                        } else {
                                            i = 2131362496;
                                        }
                                    } else {
                                        i = 2131362221;
                                    }
                                } else {
                                    i = 2131362220;
                                }
                            } else {
                                i = 2131362170;
                            }
                        } else {
                            i = 2131362046;
                        }
                    } else {
                        i = 2131362011;
                    }
                } else {
                    i = 2131361993;
                }
            } else {
                i = 2131361992;
            }
        } else {
            i = 2131361972;
        }
        // getResourceName throws Resources.NotFoundException if the ID is not in the view's
        // resources, so that exception would replace this one.
        throw new NullPointerException("Missing required view with ID: ".concat(v.getResources().getResourceName(i)));
    }

    /**
     * The layout is always inflated with attachToRoot false, so bind() receives the layout's own
     * root and not the parent. When attachToParent is true the view is added to the parent
     * afterwards. In that case viewGroup must not be null, or addView throws.
     */
    public static ChartPanelBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // When viewGroup is non-null, it still supplies layout params during inflation even though
        // attaching is deferred.
        View inflate = layoutInflater.inflate(2131558560, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Returns the same view that was passed to bind(). The field is private, so only this getter
     * exposes it.
     */
    public LinearLayout getRootLayout() {
        return this.rootLayout;
    }
}
