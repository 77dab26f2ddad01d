package chatui;

import android.view.View;

import altitude.alarm.erol.apps.chat.AddUserActivity;

/** The chat join prompt's join button. */
public class JoinClickListener implements View.OnClickListener {
    private final AddUserActivity activity;

    public JoinClickListener(AddUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Passes the tapped view on to the activity's static join handler.
        AddUserActivity.handleJoinClick(activity, view);
    }
}
