package altitude.alarm.erol.apps.chat;

import altitude.alarm.erol.apps.R;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

import chatui.JoinClickListener;
import chatui.LocationOverlay;

/**
 * Shows the chat join screen; the join button and the exit image each close this activity through
 * their click listeners.
 */
public class AddUserActivity extends AppCompatActivity {

    private void dismiss(View view) {

        finish();
    }

    /**
     * Static entry points so listeners holding only the activity reference can close it; both
     * paths end in finish().
     */
    public static void handleJoinClick(AddUserActivity activity, View view) {
        activity.finishActivity(view);
    }

    public static void handleExitClick(AddUserActivity activity, View view) {
        activity.dismiss(view);
    }

    private void finishActivity(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_chat);

        MaterialButton joinButton = findViewById(R.id.join_tele);
        ImageView exitButton = findViewById(R.id.exit_community);

        joinButton.setOnClickListener(new JoinClickListener(this));
        exitButton.setOnClickListener(new LocationOverlay(this));
    }
}
