package altitude.alarm.erol.apps.liveLocation;

import app.geo.TrailUtils;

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

import network.GroupApiClient;

import org.json.JSONException;

/**
 * Screen to create, join or leave a live-location group; the key and role are kept in default
 * SharedPreferences under "groupKey" and "person".
 */
public class Share_Group extends AppCompatActivity implements View.OnClickListener {
	private MaterialButton applyButton;
	private MaterialButton leaveButton;
	SharedPreferences prefs;
	private Button createButton;
	private String groupKey = "";
	private String role = "";
	MaterialCardView shareCard;
	private boolean keyRetrieved = false;

	private void setSharingVisible(boolean showCreate) {
		Button btnCreate = findViewById(R.id.btnCreate);
		TextView tvStatus = findViewById(R.id.group_status_hint);
		TextView addText = findViewById(R.id.text_add_some_one);
		MaterialCardView keyCard = findViewById(R.id.my_other_cont);

		if (showCreate) {
			btnCreate.setVisibility(View.VISIBLE);
			tvStatus.setVisibility(View.GONE);
			addText.setVisibility(View.GONE);
			keyCard.setVisibility(View.GONE);
		} else {
			btnCreate.setVisibility(View.GONE);
			tvStatus.setVisibility(View.VISIBLE);
			addText.setVisibility(View.VISIBLE);
			keyCard.setVisibility(View.VISIBLE);
		}
	}

	private void applyViewState(boolean showCreate) {

		setSharingVisible(showCreate);
	}

	/**
	 * Runs on a worker thread via verifyGroupAsync; the views that show its result are set on the
	 * main thread.
	 */
	private void verifyGroup(String groupName) {
		try {
			GroupApiClient backendCall = new GroupApiClient(this);
			try {
				// A response of "-1" is treated as no such group. Note that this sends the
				// groupKey field, not the groupName parameter.
				String retrievedGroupKey = backendCall.sendRequest( 0, 0, null,groupKey,
						null, "check", TrailUtils.formatCurrentDate("dd/MM/yyyy"));

				runOnUiThread(() -> {
					if (retrievedGroupKey.equals("-1")) {
						TextView tv = findViewById(R.id.status);
						tv.setText(R.string.are_alone);
						tv.setTextColor(getColor(R.color.red_f));
						setCreateButtonHidden(false);
					} else {
						TextView tv = findViewById(R.id.status);
						saveGroupPrefs(groupName, groupKey, "Joined");
						tv.setText(R.string.joining_soon);
						tv.setTextColor(getColor(R.color.green_host));
						logDebug("[ALT@@][shareGroupLocation] group exists");
						setCreateButtonHidden(true);
					}
				});
			} catch (JSONException e) {
				runOnUiThread(() -> {
					TextView tv = findViewById(R.id.status);
					tv.setText("Connection problem [err1]");
					tv.setTextColor(getColor(R.color.red_f));
				});
				e.printStackTrace();
				setCreateButtonHidden(false);
			} catch (IOException e) {
				runOnUiThread(() -> {
					TextView tv = findViewById(R.id.status);
					tv.setText("Connection problem [err2]");
					tv.setTextColor(getColor(R.color.red_f));
				});
				e.printStackTrace();
				setCreateButtonHidden(false);
			}
		} catch (Exception e) {
			runOnUiThread(() -> {
				TextView tv = findViewById(R.id.status);
				tv.setText("Connection problem [err3]");
			});
			e.printStackTrace();
			logDebug("[ALT@@][shareGroupLocation] e3 " + e + " " + Arrays.toString(e.getStackTrace()));
			setCreateButtonHidden(false);
		}
	}

	private void registerGroup(String groupKey) {
		try {
			GroupApiClient client = new GroupApiClient(this);
			try {
				client.sendRequest( 0, 0,
						"init", groupKey, "HOST",
						"normal", TrailUtils.formatCurrentDate("dd/MM/yyyy"));
				// the link goes out once the server knows the group
				runOnUiThread(this::shareGroupLink);
			} catch (JSONException | IOException e) {
				// an unregistered group is not kept: its key is dropped and create is offered again
				runOnUiThread(() -> {
					saveGroupPrefs("", "", "");
					((TextView) findViewById(R.id.i_m_joining)).setText(R.string.share_help_title);
					TextView tv = findViewById(R.id.status);
					tv.setText("Connection problem [err2]");
					tv.setTextColor(getColor(R.color.red_f));
					applyButton.setVisibility(View.GONE);
					setSharingVisible(true);
				});
			}

		} catch (Exception e) {
			logDebug("[ALT@@][shareGroupLocation] e3" + e + " " + Arrays.toString(e.getStackTrace()));
		}

	}

	private void logDebug(String message) {
		Log.w("[create_group]", "[create_group] " + message);
	}

	private void saveGroupPrefs(String groupName, String groupKey, String role) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("groupName", groupName);
		editor.putString("person", role);
		editor.putString("groupKey", groupKey);
		editor.apply();
	}

	/**
	 * True makes the button GONE and false makes it VISIBLE.
	 */
	private void setCreateButtonHidden(boolean hide) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				View createButton = findViewById(R.id.btnCreate);
				if (hide) {
					createButton.setVisibility(View.GONE);
				} else {
					createButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Only the in-memory role changes; the editor is applied with no puts, so the saved
	 * preferences are untouched.
	 */
	public void setRole(boolean isHost){
		SharedPreferences.Editor editor = prefs.edit();
		if (isHost) {
			role = "HOST";
		} else {
			role = "Joined";
		}
		editor.apply();
	}

	public void customDialog(String title, String content, int code) {
		Intent intent = new Intent(getApplicationContext(), dialog_activity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("act_code", code);
		startActivityForResult(intent, code);
	}

	public void helpShare(View view) {
		customDialog(getString(R.string.share_help_title), getString(R.string.share_help_msg), 38);
	}

	public void updateViewStateOnMain(final boolean showCreate) {
		new Handler(Looper.getMainLooper()).post(() -> applyViewState(showCreate));
	}

	@Override
	public void onClick(View view) {
		Intent returnIntent = new Intent();

		switch (view.getId()) {
			case R.id.apply_button:
				logDebug("[ALT@@][form_activity] apply_button " + role + "uuid " + groupKey);
				returnIntent.putExtra("groupName", "who_care");
				returnIntent.putExtra("groupKey", groupKey);
				returnIntent.putExtra("person", role);
				saveGroupPrefs("who_care", groupKey, role);
				// 34 and 35 are custom result codes the caller uses to tell apply from leave; any
				// other exit returns RESULT_CANCELED.
				setResult(34, returnIntent);
				finish();
				break;
			case R.id.leave_button:
				setResult(35, returnIntent);
				finish();
				break;
			case R.id.btnCreate:
				// A fresh random UUID becomes the group key; it is saved as HOST before
				// registration, which drops it again if the backend call fails.
				groupKey = UUID.randomUUID().toString();
				MaterialAutoCompleteTextView tv = findViewById(R.id.editText_group_key);
				tv.setText(groupKey);

				TextView short_info_text = findViewById(R.id.my_group_key);
				String short_info_text_input;
				// Only the first 4 characters of the key are shown on screen; a key of 4 or fewer
				// characters shows the no-key text instead.
				if (groupKey.length() > 4) {
					short_info_text_input = getString(R.string.coming_group_key) + groupKey.substring(0, 4);
				} else {
					short_info_text_input = getString(R.string.coming_group_no_key);
				}
				short_info_text.setText(short_info_text_input);
				shareCard.setVisibility(View.VISIBLE);
				// set app to host mode
				TextView person_creating = findViewById(R.id.i_m_joining);
				person_creating.setText(R.string.setHost);
				// saving group info into shared prefs
				saveGroupPrefs("who_care", groupKey, "HOST");
				applyButton.setVisibility(View.VISIBLE);
				leaveButton.setVisibility(View.GONE);

				createButton.setVisibility(View.GONE);

				role = "HOST";
				registerGroupAsync(groupKey);
				setSharingVisible(false);
				break;
			case R.id.btn_do_it:
			case R.id.my_other_cont:
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Share your location", buildShareText());
				clipboard.setPrimaryClip(clip);
				break;
			case R.id.cancel_group_button:
				logDebug("[ALT@@][form_activity] btnCancel ");
				setResult(RESULT_CANCELED, returnIntent);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logDebug("[Create_group] onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_join_group);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		createButton = findViewById(R.id.btnCreate);
		createButton.setOnClickListener(this);
		shareCard = findViewById(R.id.my_other_cont);
		shareCard.setOnClickListener(this);
		findViewById(R.id.btn_do_it).setOnClickListener(this);
		MaterialButton cancelGroup = findViewById(R.id.cancel_group_button);
		applyButton = findViewById(R.id.apply_button);
		cancelGroup.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		leaveButton = findViewById(R.id.leave_button);
		leaveButton.setOnClickListener(this);

		boolean isStreaming = getIntent().getBooleanExtra("isStreaming", false);
		boolean isPremium = getIntent().getBooleanExtra("premium", false);
		String extKey = getIntent().getStringExtra("extGroupKey");

		String savedRole = prefs.getString("person","");
		// if come from joining intent
		boolean wantToJoin = getIntent().getBooleanExtra("wantToJoin", false);
		// An empty string means no group has been saved; any stored key counts as a retrieved key
		// for this session.
		String retriveKey = prefs.getString("groupKey", "");
		if (!Objects.equals(retriveKey, "")){
			logDebug("[Create_group] retriveKey != null");
			groupKey = retriveKey;
			String short_info_text_local;
			if (groupKey.length() > 4) {
				short_info_text_local = getString(R.string.coming_group_key) + groupKey.substring(0, 4);
			} else {
				short_info_text_local = getString(R.string.coming_group_no_key);
			}
			((TextView) findViewById(R.id.my_group_key)).setText(short_info_text_local);
			// a key was saved by an earlier session
			keyRetrieved = true;
		}

		if (!wantToJoin) {
			logDebug("[Create_group] wantToJoin == false");
			// Any stored value other than "HOST", including an empty one, is treated as Joined.
			role = (savedRole.equals("HOST")) ? "HOST" : "Joined" ;
			if (!isStreaming) {
					logDebug("[Create_group] wantToJoin == false not streaming");
					if (keyRetrieved){
						logDebug("[Create_group] wantToJoin == false not streaming keyRetrived");
						createButton.setVisibility(View.GONE);
						applyButton.setVisibility(View.VISIBLE);
						setSharingVisible(false);
					} else {
						// -------------
						// case 0: start of initial page create your group
						// -------------
						setSharingVisible(true);
					}
			} else { // if it is streaming
					// not a host
				if (role.equals("Joined")) {
					createButton.setVisibility(View.VISIBLE);
				} else {
					createButton.setVisibility(View.GONE);
				}
				logDebug("[Create_group] wantToJoin == false streaming");
			}
		} else {
			logDebug("[Create_group] wantToJoin == true");
			String str;
			// A key from the invitation intent overrides the saved one; with no extra, groupKey
			// stays as loaded from prefs, or empty.
			if (extKey != null) {
				TextView short_info_text = findViewById(R.id.my_group_key);
				groupKey = extKey;
				if (groupKey.length() > 4) {
					str = getString(R.string.coming_group_key) + groupKey.substring(0, 4);
				} else {
					str = getString(R.string.coming_group_no_key);
				}
				short_info_text.setText(str);
				shareCard.setVisibility(View.VISIBLE);
				setRole(false);
				if (!isStreaming) applyButton.setVisibility(View.VISIBLE);
				logDebug("[CREATE_GROUP] join first time key " + groupKey);
			} else {
				logDebug("CREATE_GROUP second time so use the saved key");
			}
			role = "Joined";
			if (!isStreaming) applyButton.setVisibility(View.VISIBLE);

			// The name argument is passed as empty; on success, an empty group name gets saved
			// along with the key.
			verifyGroupAsync("");
			// -------------
			// case 1: joining the group user receive the invitation
			// -------------
			updateViewStateOnMain(true);
		}
		// making it stop by extra
		if (isStreaming) {
			leaveButton.setVisibility(View.VISIBLE);
			applyButton.setVisibility(View.GONE);
		}
		if (!isPremium) {
			// im freemium
			customDialog(getString(R.string.live_tracker_title), getString(R.string.live_tracker_is_premium), 38);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("Share_Group", "[ALT@@][form_activity] onDestroy");
	}

	public void verifyGroupAsync(final String groupName) {
		new Thread(() -> verifyGroup(groupName)).start();
	}

	public String buildShareText() {
		String code = getString(R.string.coming_group_key) + groupKey;
		// The full key is embedded in the shared text so the recipient can join the group.
		return getString(R.string.hey) + code + getString(R.string.we_ll_upload_link) +
				"https://play.google.com/store/apps/details?id=altitude.alarm.example.apps";
	}

	public void registerGroupAsync(final String groupKey) {
		new Thread(() -> registerGroup(groupKey)).start();
	}

	public void shareGroupLink() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_with_us));
		sendIntent.putExtra(Intent.EXTRA_TEXT, buildShareText());
		sendIntent.setType("text/plain");
		Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_location));
		startActivity(shareIntent);
	}
}
