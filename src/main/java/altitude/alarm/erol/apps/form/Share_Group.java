package altitude.alarm.erol.apps.form;

import app.geo.TrailUtils;

import network.GroupApiClient;

import altitude.alarm.erol.apps.R;
import altitude.alarm.erol.apps.dialog_activity.dialog_activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;

/**
 * Screen for creating, joining or leaving a shared live-location group; the result code tells the
 * caller which: 34 apply, 35 stop, 0 exit.
 */
public class Share_Group extends AppCompatActivity implements View.OnClickListener {
    private Button createButton;
    private MaterialButton applyButton;
    private MaterialButton stopButton;
    private String person = "";
    private String groupKey = "";
    SharedPreferences prefs;
    private boolean keyRetrieved = false;
    com.google.android.material.card.MaterialCardView copyCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logEvent("[Create_group] onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_group);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        createButton = findViewById(R.id.btnCreate);
        createButton.setOnClickListener(this);
        copyCard = findViewById(R.id.copy_card);
        copyCard.setOnClickListener(this);
        findViewById(R.id.copy_link).setOnClickListener(this);


        findViewById(R.id.exit_button).setOnClickListener(this);
        applyButton = findViewById(R.id.apply_button);
        applyButton.setOnClickListener(this);

        stopButton = findViewById(R.id.stop_live_location);
        stopButton.setOnClickListener(this);

        boolean isStreaming = getIntent().getBooleanExtra("isStreaming", false);
        boolean premium = getIntent().getBooleanExtra("premium", false);
        String extGroupKey = getIntent().getStringExtra("extGroupKey");
        String retrivePerson = prefs.getString("person", "");
        boolean wantToJoin = getIntent().getBooleanExtra("wantToJoin", false);
        String retriveKey = prefs.getString("groupKey", "");
        // A non-empty saved key means this device already belongs to a group, so later branches
        // treat keyRetrieved as "has a group".
        if (!Objects.equals(retriveKey, "")) {
            logEvent("[Create_group] retriveKey != null");
            groupKey = retriveKey;
            TextView copyTxt = findViewById(R.id.copy_txt);
            // Only the first four characters of the key are shown after the link prefix; a key of
            // four or fewer characters shows the generic link text instead.
            if (groupKey.length() > 4) {
                copyTxt.setText(getString(R.string.dynmicLinkurl) + groupKey.substring(0, 4));
            } else {
                copyTxt.setText(getString(R.string.altlas_app_com_share_group));
            }

            keyRetrieved = true;
        }
        if (!wantToJoin) {
            logEvent("[Create_group] wantToJoin == false");
            // Any saved person other than exactly "HOST", including the empty default, is treated
            // as "Joined".
            if (retrivePerson != null) {
                if (retrivePerson.equals("HOST")) {
                    person = "HOST";
                } else {
                    person = "Joined";
                }

            }
            if (!isStreaming) {
                logEvent("[Create_group] wantToJoin == false not streaming");
                if (keyRetrieved) {
                    logEvent("[Create_group] wantToJoin == false not streaming keyRetrived");
                    createButton.setVisibility(View.GONE);
                    applyButton.setVisibility(View.VISIBLE);
                    setGuideVisible(false);
                } else setGuideVisible(true);

            } else {
                // While streaming, only a joined member gets the create button back; a host keeps
                // it hidden.
                if (person.equals("Joined")) {
                    createButton.setVisibility(View.VISIBLE);
                } else {
                    createButton.setVisibility(View.GONE);
                }
                logEvent("[Create_group] wantToJoin == false streaming");
            }

        } else {
            logEvent("[Create_group] wantToJoin == true");

            // A key passed in the intent replaces the saved one and forces the joined role; with
            // no key the saved groupKey from preferences stays in use.
            if (extGroupKey != null) {
                TextView copyTxt = findViewById(R.id.copy_txt);
                groupKey = extGroupKey;
                if (groupKey.length() > 4) {
                    copyTxt.setText(getString(R.string.dynmicLinkurl) + groupKey.substring(0, 4));
                } else {
                    copyTxt.setText(getString(R.string.altlas_app_com_share_group));
                }

                copyCard.setVisibility(View.VISIBLE);


                setHostRole(false);
                if (!isStreaming) {
                    applyButton.setVisibility(View.VISIBLE);
                }
                logEvent("[CREATE_GROUP] join first time key " + groupKey);
            } else {
                logEvent("CREATE_GROUP second time so use the saved key");
            }

            person = "Joined";
            if (!isStreaming) applyButton.setVisibility(View.VISIBLE);
            // The fetch runs on a background thread, so the views it changes later must be updated
            // through the main-looper helpers.
            fetchGroupKey("");
            setGuideVisibleOnUi(true);
        }
        // Streaming overrides the earlier choices: apply is always hidden and stop is shown,
        // whichever branch ran.
        if (isStreaming) {
            stopButton.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.GONE);
        }

        // Non-premium users see the limit dialog on every creation of this screen, with request
        // code 38.
        if (!premium) {
            String msg = getString(R.string.live_limit_info);
            String title = getString(R.string.live_linmitalive_loc_limit);
            int code = 38;
            customDialog(title, msg, code);
        }
    }

    private void setGuideVisible(boolean showCreateOnly) {
        Button create = findViewById(R.id.btnCreate);
        TextView guideTitle = findViewById(R.id.link_share_guide_title);
        TextView guideText = findViewById(R.id.copy_txt_guide);
        MaterialCardView copyLayout = findViewById(R.id.copy_card);

        if (showCreateOnly) {
            create.setVisibility(View.VISIBLE);
            guideTitle.setVisibility(View.GONE);
            guideText.setVisibility(View.GONE);
            copyLayout.setVisibility(View.GONE);
        } else {
            create.setVisibility(View.GONE);
            guideTitle.setVisibility(View.VISIBLE);
            guideText.setVisibility(View.VISIBLE);
            copyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs off the main thread through runCheckGroupExists, since sendRequest does network I/O;
     * the view updates are posted to the main thread, as the button change is. The check uses the
     * groupKey field, not groupName, which is only stored as the group name.
     */
    private void checkGroupExists(String groupName) {

        try {
            GroupApiClient client = new GroupApiClient(this);
            TextView copyTxt = findViewById(R.id.copy_txt);
            try {
                String response = client.sendRequest(0.0, 0.0, null, groupKey, null, "check", TrailUtils.formatCurrentDate("dd/MM/yyyy"));
                // The server answers "-1" for an unknown group; any other response counts as
                // existing and saves this device as a joined member.
                if (response.equals("-1")) {
                    runOnUiThread(() -> {
                        TextView notExists = findViewById(R.id.join_status);
                        notExists.setText(R.string.not_exists);
                        notExists.setTextColor(getColor(R.color.red_1));
                    });
                    setCreateButtonHidden(false);

                } else {
                    saveGroupPrefs(groupName, groupKey, "Joined");

                    runOnUiThread(() -> {
                        TextView exists = findViewById(R.id.join_status);
                        exists.setText(R.string.share_exists);
                        exists.setTextColor(getColor(R.color.green_apple));
                    });
                    logEvent("[ALT@@][shareGroupLocation] group exists");
                    setCreateButtonHidden(true);
                }
            } catch (JSONException throwables) {
                runOnUiThread(() -> {
                    TextView retErr = findViewById(R.id.join_status);
                    retErr.setText("Connection problem [err1]");
                    retErr.setTextColor(getColor(R.color.red_1));
                });
                throwables.printStackTrace();
                setCreateButtonHidden(false);

            } catch (IOException throwables) {
                runOnUiThread(() -> {
                    TextView retErr = findViewById(R.id.join_status);
                    retErr.setText("Connection problem [err2]");
                    retErr.setTextColor(getColor(R.color.red_1));
                });
                throwables.printStackTrace();
                setCreateButtonHidden(false);

            }

        } catch (Exception e) {
            runOnUiThread(() -> {
                TextView retErr = findViewById(R.id.join_status);
                retErr.setText("Connection problem [err3]");
            });

            e.printStackTrace();
            logEvent("[ALT@@][shareGroupLocation] e3 " + e + " " + Arrays.toString(e.getStackTrace()));
            setCreateButtonHidden(false);

        }
    }


    /**
     * True hides the create button and false shows it; the change is posted to the main looper
     * so background callers can use it.
     */
    private void setCreateButtonHidden(final boolean invisible) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                //Update ui here
                final Button createButton = findViewById(R.id.btnCreate);
                if (invisible)
                    createButton.setVisibility(View.GONE);
                else
                    createButton.setVisibility(View.VISIBLE);

            }
        });


    }

    /**
     * Static entry points let the background tasks call the private network methods on this
     * activity.
     */
    public static void runCheckGroupExists(Share_Group group, String groupName) {
        group.checkGroupExists(groupName);
    }

    public static void runInitGroup(Share_Group group, String key) {
        group.initGroup(key);
    }

    public void setGuideVisibleOnUi(final boolean visible) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                //Update ui here
                setGuideVisible(visible);
            }
        });
    }

    /**
     * Registers groupName on the server with the HOST role; the link is shared once that worked,
     * and a failure shows on the screen and drops the saved key.
     */
    private void initGroup(String groupName) {
        try {
            GroupApiClient client = new GroupApiClient(this);
            try {
                client.sendRequest(0.0, 0.0, "init", groupName, "HOST", "normal", TrailUtils.formatCurrentDate("dd/MM/yyyy"));
                // the link goes out once the server knows the group
                runOnUiThread(this::shareLink);
            } catch (JSONException | IOException throwables) {
                // an unregistered group is not kept: its key is dropped and create is offered again
                runOnUiThread(() -> {
                    saveGroupPrefs("", "", "");
                    ((TextView) findViewById(R.id.hintCreateGroup)).setText(R.string.share_live_location);
                    TextView retErr = findViewById(R.id.join_status);
                    retErr.setText("Connection problem [err2]");
                    retErr.setTextColor(getColor(R.color.red_1));
                    applyButton.setVisibility(View.GONE);
                    setGuideVisible(true);
                });
            }


        } catch (Exception e) {
            logEvent("[ALT@@][shareGroupLocation] e3" + e.toString() + " " + Arrays.toString(e.getStackTrace()));
        }
    }


    /**
     * The arguments are group name, key and role, in that order, though the role is stored before
     * the key.
     */
    private void saveGroupPrefs(String groupName, String groupKey, String role) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("groupName", groupName);
        editor.putString("person", role);
        editor.putString("groupKey", groupKey);
        editor.apply();
    }

    private void logEvent(String msg) {
        // logging is disabled
    }

    /**
     * An empty send argument starts a fetch with nothing to send.
     */
    public void fetchGroupKey(String send) {
        new Thread(() -> runCheckGroupExists(Share_Group.this, send)).start();
    }

    /**
     * The full key goes into the shared link, unlike the shortened form shown on screen.
     */
    public String buildShareText() {
        return getString(R.string.join_txt) + getString(R.string.dynmicLinkurl) + this.groupKey + getString(R.string.dynmicLinkPart2) + getString(R.string.join_txt3) + "https://play.google.com/store/apps/details?id=com.example.sharegroup";
    }

    public void uploadGroupKey(String send) {
        new Thread(() -> runInitGroup(Share_Group.this, send)).start();
    }

    public void shareLink() {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.join_my_live_loc));
        intent.putExtra("android.intent.extra.TEXT", buildShareText());
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.send_friend)));
    }

    /**
     * Only the in-memory role changes; the editor is applied with no values put, so preferences
     * are left as they were.
     */
    public void setHostRole(boolean isHost) {
        SharedPreferences.Editor editor = prefs.edit();
        if (isHost) {
            this.person = "HOST";
        } else {
            this.person = "Joined";

        }

        editor.apply();
    }

    public void customDialog(String title, String content, int code) {
        Intent startDialog = new Intent(this.getApplicationContext(), dialog_activity.class);
        startDialog.putExtra("title", title);
        startDialog.putExtra("content", content);
        startDialog.putExtra("act_code", code);
        startActivityForResult(startDialog, code);
    }

    public void helpShare(View view) {

        String title = getString(R.string.share_live_location);
        String content = getString(R.string.create_group_help);
        int reqCode = 38;
        customDialog(title, content, reqCode);
    }

    @Override
    public void onClick(View view) {
        Intent data = new Intent();

        switch (view.getId()) {

            case R.id.btnCreate:
                // A new random UUID becomes the group key each time create is pressed, replacing
                // any earlier key.
                this.groupKey = UUID.randomUUID().toString();
                MaterialAutoCompleteTextView groupKeyLayout = findViewById(R.id.form_auto_layout_key);
                groupKeyLayout.setText(this.groupKey);
                TextView copyTxt = findViewById(R.id.copy_txt);


                if (this.groupKey.length() > 4) {
                    copyTxt.setText(getString(R.string.dynmicLinkurl) + groupKey.substring(0, 4));

                } else {
                    copyTxt.setText(getString(R.string.altlas_app_com_share_group));
                }

                copyCard.setVisibility(View.VISIBLE);
                TextView hitTxt = findViewById(R.id.hintCreateGroup);
                hitTxt.setText(R.string.group_created);
                // The role is saved as HOST before the upload starts; a failed upload drops it again.
                saveGroupPrefs("who_care", this.groupKey, "HOST");
                applyButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                createButton.setVisibility(View.GONE);
                this.person = "HOST";
                // The share chooser opens once the upload thread has registered the key.
                uploadGroupKey(this.groupKey);
                setGuideVisible(false);
                break;
            case R.id.copy_card:
            case R.id.copy_link:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Share your location", buildShareText());
                clipboard.setPrimaryClip(clip);
                break;
            case R.id.apply_button:
                logEvent("[ALT@@][form_activity] apply_button " + this.person + "uuid " + this.groupKey);
                data.putExtra("groupName", "who_care");
                data.putExtra("groupKey", this.groupKey);
                data.putExtra("person", this.person);
                // Saving again here keeps preferences in step with the role and key being
                // returned, including a key received through the intent.
                saveGroupPrefs("who_care", this.groupKey, this.person);
                setResult(34, data);
                finish();
                break;
            case R.id.stop_live_location:
                setResult(35, data);
                finish();
                break;
            case R.id.exit_button:
                logEvent("[ALT@@][form_activity] btnCancel ");
                setResult(0, data);
                finish();
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("My Activity", "[ALT@@][form_activity] onDestroy");
    }
}
