// Small replacement for AppIntro 4.x's AppIntro activity (com.github.paolorotolo.appintro; the 4.x line that uses
// AndroidX is not served): the slides that the subclass adds, one at a time, over a bottom bar with Skip and
// Next, which becomes Done on the last slide; Skip and Done call onSkipPressed / onDonePressed.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
  private final List<Fragment> slides = new ArrayList<>();
  private int current = -1;
  private FrameLayout pager;
  private LinearLayout bar;
  private View separator;
  private Button skip;
  private Button next;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    // A plain frame with no swiping or dots, unlike AppIntro's pager; only Next moves forward.
    pager = new FrameLayout(this);
    pager.setId(View.generateViewId());
    root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    separator = new View(this);
    root.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
    bar = new LinearLayout(this);
    skip = new Button(this);
    skip.setText("SKIP");
    skip.setOnClickListener(v -> onSkipPressed(slides.get(current)));
    next = new Button(this);
    next.setText("NEXT");
    next.setOnClickListener(v -> {
      if (current == slides.size() - 1) {
        onDonePressed(slides.get(current));
      } else {
        showSlide(current + 1);
      }
    });
    bar.addView(skip, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    bar.addView(next, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    root.addView(bar);
    setBarColor(Color.DKGRAY);
    setContentView(root);
  }

  public void addSlide(Fragment fragment) {
    slides.add(fragment);
    if (current < 0) {
      showSlide(0);
    } else {
      showSlide(current);
    }
  }

  private void showSlide(int index) {
    current = index;
    if (getSupportFragmentManager().findFragmentById(pager.getId()) != slides.get(index)) {
      getSupportFragmentManager().beginTransaction().replace(pager.getId(), slides.get(index)).commit();
    }
    next.setText(index == slides.size() - 1 ? "DONE" : "NEXT");
  }

  public void setBarColor(int color) {
    bar.setBackgroundColor(color);
  }

  public void setSeparatorColor(int color) {
    separator.setBackgroundColor(color);
  }

  public void onSkipPressed(Fragment currentFragment) {
  }

  public void onDonePressed(Fragment currentFragment) {
  }
}
