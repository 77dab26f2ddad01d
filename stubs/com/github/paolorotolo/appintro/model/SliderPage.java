// Part of the small replacement for AppIntro 4.x (com.github.paolorotolo.appintro; the 4.x line that uses AndroidX is
// not served): one slide's title, description, image and background colour.
package com.github.paolorotolo.appintro.model;

import android.graphics.Color;

public class SliderPage {
  private CharSequence title;
  private CharSequence description;
  private int imageDrawable;
  private int bgColor = Color.BLACK;

  public CharSequence getTitle() {
    return title;
  }

  public void setTitle(CharSequence title) {
    this.title = title;
  }

  public CharSequence getDescription() {
    return description;
  }

  public void setDescription(CharSequence description) {
    this.description = description;
  }

  public int getImageDrawable() {
    return imageDrawable;
  }

  public void setImageDrawable(int imageDrawable) {
    this.imageDrawable = imageDrawable;
  }

  public int getBgColor() {
    return bgColor;
  }

  public void setBgColor(int bgColor) {
    this.bgColor = bgColor;
  }
}
