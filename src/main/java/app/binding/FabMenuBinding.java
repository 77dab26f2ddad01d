package app.binding;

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
        LinearLayout linearLayout = (LinearLayout) ViewFinder.findChildViewById(view, 2131362381);
        if (linearLayout != null) {
            Chip chip = (Chip) ViewFinder.findChildViewById(view, 2131362572);
            if (chip != null) {
                MaterialButton materialButton = (MaterialButton) ViewFinder.findChildViewById(view, 2131362645);
                if (materialButton != null) {
                    MaterialButton materialButton2 = (MaterialButton) ViewFinder.findChildViewById(view, 2131362646);
                    if (materialButton2 != null) {
                        FloatingActionButton floatingActionButton = (FloatingActionButton) ViewFinder.findChildViewById(view, 2131362647);
                        if (floatingActionButton != null) {
                            MaterialButton materialButton3 = (MaterialButton) ViewFinder.findChildViewById(view, 2131362648);
                            if (materialButton3 != null) {
                                ConstraintLayout constraintLayout = (ConstraintLayout) ViewFinder.findChildViewById(view, 2131362650);
                                if (constraintLayout != null) {
                                    TextView textView = (TextView) ViewFinder.findChildViewById(view, 2131362651);
                                    if (textView != null) {
                                        FloatingActionButton floatingActionButton2 = (FloatingActionButton) ViewFinder.findChildViewById(view, 2131362652);
                                        if (floatingActionButton2 != null) {
                                            TextView textView2 = (TextView) ViewFinder.findChildViewById(view, 2131362653);
                                            if (textView2 != null) {
                                                TextView textView3 = (TextView) ViewFinder.findChildViewById(view, 2131362654);
                                                if (textView3 != null) {
                                                    FloatingActionButton floatingActionButton3 = (FloatingActionButton) ViewFinder.findChildViewById(view, 2131362655);
                                                    if (floatingActionButton3 != null) {
                                                        MaterialButton materialButton4 = (MaterialButton) ViewFinder.findChildViewById(view, 2131362656);
                                                        if (materialButton4 != null) {
                                                            MaterialButton materialButton5 = (MaterialButton) ViewFinder.findChildViewById(view, 2131362657);
                                                            if (materialButton5 != null) {
                                                                TextView textView4 = (TextView) ViewFinder.findChildViewById(view, 2131362658);
                                                                if (textView4 != null) {
                                                                    FloatingActionButton floatingActionButton4 = (FloatingActionButton) ViewFinder.findChildViewById(view, 2131362660);
                                                                    if (floatingActionButton4 != null) {
                                                                        MaterialButton materialButton6 = (MaterialButton) ViewFinder.findChildViewById(view, 2131362661);
                                                                        if (materialButton6 != null) {
                                                                            LineChart lineChart = (LineChart) ViewFinder.findChildViewById(view, 2131362662);
                                                                            if (lineChart != null) {
                                                                                // The root is cast only after the line chart is
                                                                                // found. A root that is not a CoordinatorLayout
                                                                                // fails here with ClassCastException, but only if
                                                                                // every earlier child exists.
                                                                                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view;
                                                                                MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) ViewFinder.findChildViewById(view, 2131362665);
                                                                                if (materialButtonToggleGroup != null) {
                                                                                    // The root is passed twice: once as rootLayout and
                                                                                    // once as the public coordinatorLayout.
                                                                                    return new FabMenuBinding(coordinatorLayout, linearLayout, chip, materialButton, materialButton2, floatingActionButton, materialButton3, constraintLayout, textView, floatingActionButton2, textView2, textView3, floatingActionButton3, materialButton4, materialButton5, textView4, floatingActionButton4, materialButton6, lineChart, coordinatorLayout, materialButtonToggleGroup);
                                                                                }
                                                                                i = 2131362665;
                                                                            } else {
                                                                                i = 2131362662;
                                                                            }
                                                                        } else {
                                                                            i = 2131362661;
                                                                        }
                                                                    } else {
                                                                        i = 2131362660;
                                                                    }
                                                                } else {
                                                                    i = 2131362658;
                                                                }
                                                            } else {
                                                                i = 2131362657;
                                                            }
                                                        } else {
                                                            i = 2131362656;
                                                        }
                                                    } else {
                                                        i = 2131362655;
                                                    }
                                                } else {
                                                    i = 2131362654;
                                                }
                                            } else {
                                                i = 2131362653;
                                            }
                                        } else {
                                            i = 2131362652;
                                        }
                                    } else {
                                        i = 2131362651;
                                    }
                                } else {
                                    i = 2131362650;
                                }
                            } else {
                                i = 2131362648;
                            }
                        } else {
                            i = 2131362647;
                        }
                    } else {
                        i = 2131362646;
                    }
                } else {
                    i = 2131362645;
                }
            } else {
                i = 2131362572;
            }
        } else {
            i = 2131362381;
        }
        // Names the first ID that failed. Resolving the name depends on that ID existing in the
        // view's resources.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
