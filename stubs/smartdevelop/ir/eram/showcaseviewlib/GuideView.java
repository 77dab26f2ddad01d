// Stand-in for ShowCaseView's GuideView (the guide library is not served): a plain overlay over the activity with the
// guide's title and message; a tap dismisses it and tells the listener, with the target view.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends FrameLayout {
  private View target;
  private GuideListener listener;

  private GuideView(Context context, String title, String message, float titleSize, float messageSize) {
    super(context);
    setBackgroundColor(0x99000000);
    LinearLayout box = new LinearLayout(context);
    box.setOrientation(LinearLayout.VERTICAL);
    box.setBackgroundColor(Color.WHITE);
    box.setPadding(32, 32, 32, 32);
    TextView titleView = new TextView(context);
    titleView.setText(title);
    titleView.setTextSize(titleSize);
    TextView messageView = new TextView(context);
    messageView.setText(message);
    messageView.setTextSize(messageSize);
    box.addView(titleView);
    box.addView(messageView);
    addView(box, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    setOnClickListener(v -> dismiss());
  }

  public void show() {
    ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this,
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  public void dismiss() {
    if (getParent() != null) {
      ((ViewGroup) getParent()).removeView(this);
      if (listener != null) {
        listener.onDismiss(target);
      }
    }
  }

  public static class Builder {
    private final Context context;
    private String title = "";
    private String message = "";
    private View target;
    private GuideListener listener;
    private float titleSize = 18;
    private float messageSize = 14;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setContentText(String message) {
      this.message = message;
      return this;
    }

    public Builder setTargetView(View view) {
      this.target = view;
      return this;
    }

    public Builder setDismissType(DismissType type) {
      return this;
    }

    public Builder setGravity(smartdevelop.ir.eram.showcaseviewlib.config.Gravity gravity) {
      return this;
    }

    public Builder setContentTextSize(int size) {
      this.messageSize = size;
      return this;
    }

    public Builder setTitleTextSize(int size) {
      this.titleSize = size;
      return this;
    }

    public Builder setGuideListener(GuideListener listener) {
      this.listener = listener;
      return this;
    }

    public GuideView build() {
      GuideView view = new GuideView(context, title, message, titleSize, messageSize);
      view.target = target;
      view.listener = listener;
      return view;
    }
  }
}
