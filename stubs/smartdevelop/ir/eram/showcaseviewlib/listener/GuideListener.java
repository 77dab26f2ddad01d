// Stand-in for ShowCaseView's GuideListener (the guide library is not served): told when a guide is dismissed.
package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

public interface GuideListener {
  void onDismiss(View view);
}
