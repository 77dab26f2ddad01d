// Small replacement for ShawnLin's NumberPicker (com.shawnlin:number-picker, not served): the platform number picker,
// with its range and first value from the layout's np_min, np_max and np_value attributes.
package com.shawnlin.numberpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import altitude.alarm.erol.apps.R;

public class NumberPicker extends android.widget.NumberPicker {
  public NumberPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
    setMinValue(a.getInt(R.styleable.NumberPicker_np_min, 1));
    setMaxValue(a.getInt(R.styleable.NumberPicker_np_max, 100));
    setValue(a.getInt(R.styleable.NumberPicker_np_value, getMinValue()));
    a.recycle();
  }
}
