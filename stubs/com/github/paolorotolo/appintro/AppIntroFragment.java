// Part of the small replacement for AppIntro 4.x (com.github.paolorotolo.appintro): a slide that shows its
// SliderPage's title, image and description on its background colour.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.model.SliderPage;

public class AppIntroFragment extends Fragment {
  public static AppIntroFragment newInstance(SliderPage page) {
    AppIntroFragment slide = new AppIntroFragment();
    Bundle args = new Bundle();
    args.putCharSequence("title", page.getTitle());
    args.putCharSequence("desc", page.getDescription());
    args.putInt("drawable", page.getImageDrawable());
    args.putInt("bg_color", page.getBgColor());
    slide.setArguments(args);
    return slide;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle args = requireArguments();
    LinearLayout layout = new LinearLayout(requireContext());
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(Gravity.CENTER);
    layout.setPadding(32, 32, 32, 32);
    layout.setBackgroundColor(args.getInt("bg_color"));
    TextView title = new TextView(requireContext());
    title.setText(args.getCharSequence("title"));
    title.setTextSize(24);
    // Always white; AppIntro takes these colours from the page.
    title.setTextColor(Color.WHITE);
    title.setGravity(Gravity.CENTER);
    layout.addView(title);
    if (args.getInt("drawable") != 0) {
      ImageView image = new ImageView(requireContext());
      image.setImageResource(args.getInt("drawable"));
      layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }
    TextView description = new TextView(requireContext());
    description.setText(args.getCharSequence("desc"));
    description.setTextColor(Color.WHITE);
    description.setGravity(Gravity.CENTER);
    layout.addView(description);
    return layout;
  }
}
