package app.binding;

import altitude.alarm.erol.apps.R;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import views.ViewFinder;

/**
 * Binds a CoordinatorLayout root. There is no inflate method or root getter here, so callers pass
 * in an already inflated view.
 */
public final class FabMenuBinding {
    public final ConstraintLayout constraintContainer;

    public final CoordinatorLayout coordinatorLayout;

    public final TextView countText;

    public final TextView emptyText;

    public final MaterialButton fifthButton;

    public final MaterialButton firstButton;

    public final Chip filterChip;

    public final MaterialButton fourthButton;

    public final TextView infoText;

    public final LineChart lineChart;

    public final LinearLayout listLayout;

    public final TextView noteText;

    public final FloatingActionButton primaryFab;

    public final FloatingActionButton quaternaryFab;

    /**
     * This private field holds the same instance as the public coordinatorLayout field. Both come
     * from the root passed to bind().
     */
    private final CoordinatorLayout rootLayout;

    public final FloatingActionButton secondaryFab;

    public final MaterialButton secondButton;

    public final MaterialButtonToggleGroup modeToggleGroup;

    public final MaterialButton sixthButton;

    public final FloatingActionButton tertiaryFab;

    public final MaterialButton thirdButton;

    /**
     * Positional arguments: the root CoordinatorLayout fills both the first and the twentieth
     * parameter. Many neighbouring parameters share a type (six MaterialButtons, four
     * FloatingActionButtons, four TextViews), so reordering them would compile but swap their
     * roles without any error.
     */
    private FabMenuBinding(CoordinatorLayout rootLayout, LinearLayout listLayout, Chip filterChip, MaterialButton firstButton, MaterialButton secondButton, FloatingActionButton primaryFab, MaterialButton thirdButton, ConstraintLayout constraintLayout, TextView infoText, FloatingActionButton secondaryFab, TextView emptyText, TextView countText, FloatingActionButton tertiaryFab, MaterialButton fourthButton, MaterialButton fifthButton, TextView noteText, FloatingActionButton quaternaryFab, MaterialButton sixthButton, LineChart lineChart, CoordinatorLayout coordinatorLayout, MaterialButtonToggleGroup toggleGroup) {
        this.rootLayout = rootLayout;
        this.listLayout = listLayout;
        this.filterChip = filterChip;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.primaryFab = primaryFab;
        this.thirdButton = thirdButton;
        this.constraintContainer = constraintLayout;
        this.infoText = infoText;
        this.secondaryFab = secondaryFab;
        this.emptyText = emptyText;
        this.countText = countText;
        this.tertiaryFab = tertiaryFab;
        this.fourthButton = fourthButton;
        this.fifthButton = fifthButton;
        this.noteText = noteText;
        this.quaternaryFab = quaternaryFab;
        this.sixthButton = sixthButton;
        this.lineChart = lineChart;
        this.coordinatorLayout = coordinatorLayout;
        this.modeToggleGroup = toggleGroup;
    }

    /**
     * Each child is required, and lookups stop at the first miss. The IDs increase along the
     * nesting chain, so the error names the lowest missing ID among those checked in order. The
     * IDs 2131362649, 2131362659, 2131362663 and 2131362664 are never looked up.
     */
    public static FabMenuBinding bind(View view) {
        int i;
        LinearLayout linearLayout = (LinearLayout) ViewFinder.findChildViewById(view, R.id.list_layout);
        if (linearLayout != null) {
            Chip chip = (Chip) ViewFinder.findChildViewById(view, R.id.filter_chip);
            if (chip != null) {
                MaterialButton materialButton = (MaterialButton) ViewFinder.findChildViewById(view, R.id.first_button);
                if (materialButton != null) {
                    MaterialButton materialButton2 = (MaterialButton) ViewFinder.findChildViewById(view, R.id.second_button);
                    if (materialButton2 != null) {
                        FloatingActionButton floatingActionButton = (FloatingActionButton) ViewFinder.findChildViewById(view, R.id.primary_fab);
                        if (floatingActionButton != null) {
                            MaterialButton materialButton3 = (MaterialButton) ViewFinder.findChildViewById(view, R.id.third_button);
                            if (materialButton3 != null) {
                                ConstraintLayout constraintLayout = (ConstraintLayout) ViewFinder.findChildViewById(view, R.id.constraint_container);
                                if (constraintLayout != null) {
                                    TextView textView = (TextView) ViewFinder.findChildViewById(view, R.id.info_text);
                                    if (textView != null) {
                                        FloatingActionButton floatingActionButton2 = (FloatingActionButton) ViewFinder.findChildViewById(view, R.id.secondary_fab);
                                        if (floatingActionButton2 != null) {
                                            TextView textView2 = (TextView) ViewFinder.findChildViewById(view, R.id.empty_text);
                                            if (textView2 != null) {
                                                TextView textView3 = (TextView) ViewFinder.findChildViewById(view, R.id.count_text);
                                                if (textView3 != null) {
                                                    FloatingActionButton floatingActionButton3 = (FloatingActionButton) ViewFinder.findChildViewById(view, R.id.tertiary_fab);
                                                    if (floatingActionButton3 != null) {
                                                        MaterialButton materialButton4 = (MaterialButton) ViewFinder.findChildViewById(view, R.id.fourth_button);
                                                        if (materialButton4 != null) {
                                                            MaterialButton materialButton5 = (MaterialButton) ViewFinder.findChildViewById(view, R.id.fifth_button);
                                                            if (materialButton5 != null) {
                                                                TextView textView4 = (TextView) ViewFinder.findChildViewById(view, R.id.note_text);
                                                                if (textView4 != null) {
                                                                    FloatingActionButton floatingActionButton4 = (FloatingActionButton) ViewFinder.findChildViewById(view, R.id.quaternary_fab);
                                                                    if (floatingActionButton4 != null) {
                                                                        MaterialButton materialButton6 = (MaterialButton) ViewFinder.findChildViewById(view, R.id.sixth_button);
                                                                        if (materialButton6 != null) {
                                                                            LineChart lineChart = (LineChart) ViewFinder.findChildViewById(view, R.id.line_chart);
                                                                            if (lineChart != null) {
                                                                                // The root is cast only after the line chart is
                                                                                // found. A root that is not a CoordinatorLayout
                                                                                // fails here with ClassCastException, but only if
                                                                                // every earlier child exists.
                                                                                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view;
                                                                                MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) ViewFinder.findChildViewById(view, R.id.mode_toggle_group);
                                                                                if (materialButtonToggleGroup != null) {
                                                                                    // The root is passed twice: once as rootLayout and
                                                                                    // once as the public coordinatorLayout.
                                                                                    return new FabMenuBinding(coordinatorLayout, linearLayout, chip, materialButton, materialButton2, floatingActionButton, materialButton3, constraintLayout, textView, floatingActionButton2, textView2, textView3, floatingActionButton3, materialButton4, materialButton5, textView4, floatingActionButton4, materialButton6, lineChart, coordinatorLayout, materialButtonToggleGroup);
                                                                                }
                                                                                i = R.id.mode_toggle_group;
                                                                            } else {
                                                                                i = R.id.line_chart;
                                                                            }
                                                                        } else {
                                                                            i = R.id.sixth_button;
                                                                        }
                                                                    } else {
                                                                        i = R.id.quaternary_fab;
                                                                    }
                                                                } else {
                                                                    i = R.id.note_text;
                                                                }
                                                            } else {
                                                                i = R.id.fifth_button;
                                                            }
                                                        } else {
                                                            i = R.id.fourth_button;
                                                        }
                                                    } else {
                                                        i = R.id.tertiary_fab;
                                                    }
                                                } else {
                                                    i = R.id.count_text;
                                                }
                                            } else {
                                                i = R.id.empty_text;
                                            }
                                        } else {
                                            i = R.id.secondary_fab;
                                        }
                                    } else {
                                        i = R.id.info_text;
                                    }
                                } else {
                                    i = R.id.constraint_container;
                                }
                            } else {
                                i = R.id.third_button;
                            }
                        } else {
                            i = R.id.primary_fab;
                        }
                    } else {
                        i = R.id.second_button;
                    }
                } else {
                    i = R.id.first_button;
                }
            } else {
                i = R.id.filter_chip;
            }
        } else {
            i = R.id.list_layout;
        }
        // Names the first ID that failed. Resolving the name depends on that ID existing in the
        // view's resources.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
