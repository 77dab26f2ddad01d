package chatui;

import android.view.View;

import altitude.alarm.erol.apps.chat.AddUserActivity;

/** The chat join prompt's exit image. */
public class LocationOverlay implements View.OnClickListener {
    private final AddUserActivity activity;

    public LocationOverlay(AddUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Passes the tapped view on to the activity's static exit handler.
        AddUserActivity.handleExitClick(activity, view);
    }
}
