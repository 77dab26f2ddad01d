package app.binding;

import altitude.alarm.erol.apps.R;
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
        // Lookups run in ascending ID order except for the two buttons nav_left_button and
        // nav_right_button. These are checked after nav_hint_text, so an error reports whichever absent
        // view comes first in this nesting, not the lowest absent ID.
        MaterialButton materialButton = (MaterialButton) ViewFinder.findChildViewById(v, R.id.nav_action_button);
        if (materialButton != null) {
            Button button = (Button) ViewFinder.findChildViewById(v, R.id.nav_cancel_button);
            if (button != null) {
                Button button2 = (Button) ViewFinder.findChildViewById(v, R.id.nav_ok_button);
                if (button2 != null) {
                    MaterialCardView materialCardView = (MaterialCardView) ViewFinder.findChildViewById(v, R.id.nav_card_view);
                    if (materialCardView != null) {
                        MaterialButton materialButton2 = (MaterialButton) ViewFinder.findChildViewById(v, R.id.nav_more_button);
                        if (materialButton2 != null) {
                            TextView textView = (TextView) ViewFinder.findChildViewById(v, R.id.nav_title_text);
                            if (textView != null) {
                                LinearLayout linearLayout = (LinearLayout) ViewFinder.findChildViewById(v, R.id.nav_header_layout);
                                if (linearLayout != null) {
                                    LinearLayout linearLayout2 = (LinearLayout) ViewFinder.findChildViewById(v, R.id.nav_content_layout);
                                    if (linearLayout2 != null) {
                                        TextView textView2 = (TextView) ViewFinder.findChildViewById(v, R.id.nav_subtitle_text);
                                        if (textView2 != null) {
                                            NumberProgressBar numberProgressBar = (NumberProgressBar) ViewFinder.findChildViewById(v, R.id.nav_progress_bar);
                                            if (numberProgressBar != null) {
                                                NestedScrollView nestedScrollView = (NestedScrollView) ViewFinder.findChildViewById(v, R.id.nav_scroll_view);
                                                if (nestedScrollView != null) {
                                                    TextView textView3 = (TextView) ViewFinder.findChildViewById(v, R.id.nav_value_text);
                                                    if (textView3 != null) {
                                                        TextView textView4 = (TextView) ViewFinder.findChildViewById(v, R.id.nav_label_text);
                                                        if (textView4 != null) {
                                                            TextView textView5 = (TextView) ViewFinder.findChildViewById(v, R.id.nav_hint_text);
                                                            if (textView5 != null) {
                                                                // Checked after the two TextViews even though its ID
                                                                // is lower. Changing the nesting order changes which
                                                                // missing ID the exception reports.
                                                                Button button3 = (Button) ViewFinder.findChildViewById(v, R.id.nav_left_button);
                                                                if (button3 != null) {
                                                                    Button button4 = (Button) ViewFinder.findChildViewById(v, R.id.nav_right_button);
                                                                    if (button4 != null) {
                                                                        LinearLayout linearLayout3 = (LinearLayout) ViewFinder.findChildViewById(v, R.id.nav_footer_layout);
                                                                        if (linearLayout3 != null) {
                                                                            LineChart lineChart = (LineChart) ViewFinder.findChildViewById(v, R.id.nav_chart);
                                                                            if (lineChart != null) {
                                                                                MaterialButton materialButton3 = (MaterialButton) ViewFinder.findChildViewById(v, R.id.nav_refresh_button);
                                                                                if (materialButton3 != null) {
                                                                                    LinearLayout linearLayout4 = (LinearLayout) ViewFinder.findChildViewById(v, R.id.nav_bottom_layout);
                                                                                    if (linearLayout4 != null) {
                                                                                        TextView textView6 = (TextView) ViewFinder.findChildViewById(v, R.id.nav_status_text);
                                                                                        if (textView6 != null) {
                                                                                            Slider slider = (Slider) ViewFinder.findChildViewById(v, R.id.nav_slider);
                                                                                            if (slider != null) {
                                                                                                RelativeLayout relativeLayout = (RelativeLayout) ViewFinder.findChildViewById(v, R.id.nav_overlay_layout);
                                                                                                if (relativeLayout != null) {
                                                                                                    TextView textView7 = (TextView) ViewFinder.findChildViewById(v, R.id.nav_caption_text);
                                                                                                    if (textView7 != null) {
                                                                                                        MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) ViewFinder.findChildViewById(v, R.id.nav_first_toggle_group);
                                                                                                        if (materialButtonToggleGroup != null) {
                                                                                                            MaterialButtonToggleGroup materialButtonToggleGroup2 = (MaterialButtonToggleGroup) ViewFinder.findChildViewById(v, R.id.nav_second_toggle_group);
                                                                                                            if (materialButtonToggleGroup2 != null) {
                                                                                                                MaterialButton materialButton4 = (MaterialButton) ViewFinder.findChildViewById(v, R.id.nav_start_button);
                                                                                                                if (materialButton4 != null) {
                                                                                                                    MaterialButton materialButton5 = (MaterialButton) ViewFinder.findChildViewById(v, R.id.nav_end_button);
                                                                                                                    if (materialButton5 != null) {
                                                                                                                        ImageView imageView = (ImageView) ViewFinder.findChildViewById(v, R.id.nav_icon_image);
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
                                                                                                                        i = R.id.nav_icon_image;
                                                                                                                    } else {
                                                                                                                        i = R.id.nav_end_button;
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    i = R.id.nav_start_button;
                                                                                                                }
                                                                                                            } else {
                                                                                                                i = R.id.nav_second_toggle_group;
                                                                                                            }
                                                                                                        } else {
                                                                                                            i = R.id.nav_first_toggle_group;
                                                                                                        }
                                                                                                    } else {
                                                                                                        i = R.id.nav_caption_text;
                                                                                                    }
                                                                                                } else {
                                                                                                    i = R.id.nav_overlay_layout;
                                                                                                }
                                                                                            } else {
                                                                                                i = R.id.nav_slider;
                                                                                            }
                                                                                        } else {
                                                                                            i = R.id.nav_status_text;
                                                                                        }
                                                                                    } else {
                                                                                        i = R.id.nav_bottom_layout;
                                                                                    }
                                                                                } else {
                                                                                    i = R.id.nav_refresh_button;
                                                                                }
                                                                            } else {
                                                                                i = R.id.nav_chart;
                                                                            }
                                                                        } else {
                                                                            i = R.id.nav_footer_layout;
                                                                        }
                                                                    } else {
                                                                        i = R.id.nav_right_button;
                                                                    }
                                                                } else {
                                                                    i = R.id.nav_left_button;
                                                                }
                                                            } else {
                                                                i = R.id.nav_hint_text;
                                                            }
                                                        } else {
                                                            i = R.id.nav_label_text;
                                                        }
                                                    } else {
                                                        i = R.id.nav_value_text;
                                                    }
                                                } else {
                                                    i = R.id.nav_scroll_view;
                                                }
                                            } else {
                                                i = R.id.nav_progress_bar;
                                            }
                                        } else {
                                            i = R.id.nav_subtitle_text;
                                        }
                                    } else {
                                        i = R.id.nav_content_layout;
                                    }
                                } else {
                                    i = R.id.nav_header_layout;
                                }
                            } else {
                                i = R.id.nav_title_text;
                            }
                        } else {
                            i = R.id.nav_more_button;
                        }
                    } else {
                        i = R.id.nav_card_view;
                    }
                } else {
                    i = R.id.nav_ok_button;
                }
            } else {
                i = R.id.nav_cancel_button;
            }
        } else {
            i = R.id.nav_action_button;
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
        View inflate = layoutInflater.inflate(R.layout.chart_panel, viewGroup, false);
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
