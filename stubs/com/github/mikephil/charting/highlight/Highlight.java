// Small replacement for MPAndroidChart's Highlight: passed with a selected value; the app reads nothing from it.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
