// Small replacement for the colorpicker library's ColorPreference (com.rarepebble:colorpicker), which no registry
// serves: a dialog preference that keeps an ARGB colour (an int) under its key; its dialog offers a palette of
// colours, and the one picked is stored.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceFragmentCompat;

public class ColorPreference extends DialogPreference {
  /** The palette that the dialog offers, with the names it shows. */
  private static final int[] COLORS = {Color.RED, 0xFFFF8800, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
      Color.MAGENTA, Color.BLACK, Color.WHITE};
  private static final String[] NAMES = {"Red", "Orange", "Yellow", "Green", "Cyan", "Blue", "Magenta", "Black", "White"};

  public ColorPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index) {
    android.util.TypedValue value = a.peekValue(index);
    return value != null && value.type >= android.util.TypedValue.TYPE_FIRST_COLOR_INT
        && value.type <= android.util.TypedValue.TYPE_LAST_COLOR_INT ? value.data : Color.parseColor(a.getString(index));
  }

  public void setColor(int color) {
    if (callChangeListener(color)) {
      persistInt(color);
      notifyChanged();
    }
  }

  /** Shows the colour dialog over the settings fragment; picking a colour stores it. */
  public void showDialog(PreferenceFragmentCompat fragment, int requestCode) {
    // This stub ignores requestCode and offers only a fixed palette, while the library opens a
    // full colour picker.
    new AlertDialog.Builder(fragment.requireContext())
        .setTitle(getDialogTitle() != null ? getDialogTitle() : getTitle())
        .setItems(NAMES, (dialog, which) -> setColor(COLORS[which]))
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }
}
