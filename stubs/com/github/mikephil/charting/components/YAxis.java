// Small replacement for MPAndroidChart's YAxis (not served by any registry here): a left or right value axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
