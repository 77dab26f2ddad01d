package altitude.alarm.erol.apps.tracks_search.ConditionList;

import altitude.alarm.erol.apps.ActivityNames;
import altitude.alarm.erol.apps.R;
import altitude.alarm.erol.apps.dialog_activity.dialog_activity;
import altitude.alarm.erol.apps.account_page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import chat.MessageAdapter;
import chat.MessageItem;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import app.geo.ServerApi;
import app.geo.TrailUtils;
import data.TimestampValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;


/**
 * Screen for viewing and posting trail condition updates for one route. Posting requires a
 * signed-in account, a selected condition and non-blank text.
 */
public class TrailCondition extends AppCompatActivity implements View.OnClickListener{

    /** Current logged in user's name */
    private String userName = "";
    /** Full name of the route */
    private String routeFullName = "";
     /** Trail condition selected in the drop down menu */
    private int selectedIndex = -1;
    /** Enables/disables the send button dynamically */
    private boolean hasText = false;
    /** Drop down menu values */
    String[] conditions;

    // Message adapter
    private ListView messageList;
    private MessageAdapter messageAdapter;

    // Input components
    private EditText messageInput;
    private MaterialButton sendButton;


    /* Lifecycle ****************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trail_condition_list);
        // Initialize ads, nothing to do on completion
        MobileAds.initialize(this, initializationStatus -> { });

        // Check if premium user
        Intent premiumIntent = getIntent();
        // A missing "premium" extra defaults to true, so the banner stays hidden unless the caller
        // passes false explicitly.
        boolean premium = premiumIntent.getBooleanExtra("premium",true);

        //Ad layout
        AdView adView = findViewById(R.id.adViewChat);

        //not premium - banner ad is enabled
        if (!premium) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        }//premium - banner ad is disabled
        else
            adView.setVisibility(View.GONE);

        // List of drop down menu
        conditions = ActivityNames.getNames(this);

        // Change title for trail updates
        setTitle(getString(R.string.trail_updates_c));

        // Find UI components
        messageInput = findViewById(R.id.condition_edit_text);
        messageInput.setOnClickListener(this);

        RelativeLayout relSend = findViewById(R.id.relSend);
        relSend.setOnClickListener(this);
        sendButton = findViewById(R.id.sendButton);

        // Setup UI components
        setupConditionDropdown();

        // Get the route file name and update the chat header
        Intent intent = getIntent();
        routeFullName = intent.getStringExtra("route_full_name");
        if (routeFullName == null)
            routeFullName = "";

        // From routeFullName, get the short name
        String[] parts = routeFullName.split("_");
        String routeName = parts.length > 2 ? parts[2] : routeFullName;
        routeName = routeName.replace(".json","");
        TextView txtRoute = findViewById(R.id.route_name_condition);
        txtRoute.setText(routeName);

        // Load chat history if available
        List<Map<String, Object>> updatesData = (List<Map<String, Object>>) intent.getSerializableExtra("Updates");
        messageList = findViewById(R.id.messageListView);
        List<MessageItem> messages = new ArrayList<>();
        messageAdapter = new MessageAdapter(this, R.layout.condition_message, messages);
        messageList.setAdapter(messageAdapter);

        // Setup text watcher for input
        setupInputWatcher();

        // The adapter and list must exist before loadHistory runs, since it adds to messageAdapter
        // and scrolls messageList.
        if (updatesData != null) {
            // Display the updates in the general chat box
            loadHistory(updatesData);
        }

        // Check for user login
        checkLogin();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("TrailCondition", "[ALT@@][Chat] onStop:");
        // Activity stopping
    }

    @Override
    public void onDestroy() {
        // Activity being destroyed
        Log.i("TrailCondition", "[ALT@@][Chat] onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onRestart() {
        // Activity being restarted from stopped state
        super.onRestart();
        Log.i("TrailCondition", "[ALT@@][Chat] onRestart:");
    }

    @Override
    public void onPause() {
        // Another activity is taking focus (this activity is about to be "paused")
        super.onPause();
        Log.i("TrailCondition", "[ALT@@][Chat] onPause:");

    }

    @Override
    public void onResume() {
        // Activity being re-displayed
        super.onResume();
        Log.i("TrailCondition", "[ALT@@][Chat] onResume:");

    }

    /****************************************************************************/


    /* Login *********************************************************************/

    /** Check firebase for the logged in account. Force sign/login if none */
    @SuppressLint("SetTextI18n")
    private void checkLogin() {
        // check firebase for current user
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        String userID;
        if (firebaseAuth.getCurrentUser() != null)
            userID = firebaseAuth.getCurrentUser().getUid();
        else
            userID = null;

        // A single-space id is treated the same as no signed-in user, and both open the login
        // prompt dialog with request code 1.
        if (userID == null || userID.equals(" ")) {
            customDialog(getString(R.string.login),getString(R.string.view_trail_status),1);
        } else {
            // userName holds the Google account's display name, not the Firebase id. It stays empty
            // unless both the Google and Firebase accounts are present.
            this.userName = getAccountName();
            messageInput.setFocusableInTouchMode(true);
        }
    }

    /** Get The login user's name
     * @return signed in account's name, or empty if none
     */
    private String getAccountName() {
        FirebaseUser firebaseUser = FirebaseAuth
                .getInstance()
                .getCurrentUser();

        GoogleSignInAccount providerUser = GoogleSignIn.getLastSignedInAccount(this);

        String name;
        // A name is returned only when both a Google sign-in account and a Firebase user exist.
        // Otherwise the result is "".
        if(providerUser != null && firebaseUser != null)
            name = providerUser.getDisplayName();
        else
            name = "";

        return name;
    }

    /****************************************************************************/


    /**
     * Handle condition selection
     */
    private void onConditionSelected(TextInputLayout til, AdapterView<?> parent, View view, int position, long id) {

        // Remove any error message
        til.setErrorEnabled(false);
        // The position indexes the conditions array that was given to the adapter, so conditions
        // must stay in the same order.
        selectedIndex = position;

        // Enable send button if there's text and a condition selected
        if (hasText) {
            sendButton.setEnabled(true);
            sendButton.setTextColor(getColor(R.color.BlackWaze));
        }

    }

    /**
     * Setup the condition dropdown
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupConditionDropdown() {
        AutoCompleteTextView conditionAutoCompleteTextView = findViewById(R.id.auto_trail_condition_list);
        conditionAutoCompleteTextView.setOnClickListener(this);

        ArrayAdapter<String> conditionArrayAdapter = new ArrayAdapter<>(this, R.layout.drop_down_txt, conditions);
        conditionAutoCompleteTextView.setAdapter(conditionArrayAdapter);

        TextInputLayout til = findViewById(R.id.trail_condition_list);

        // Create error message for input
        til.setErrorEnabled(true);
        til.setError(getString(R.string.mandatory_field));

        conditionAutoCompleteTextView.setOnItemClickListener(
                (parent, view, position, id) -> onConditionSelected(til, parent, view, position, id));
    }

    /**
     * Loads chat history into the message list
     */
    private void loadHistory(List<Map<String, Object>> messageHistory) {

        // Process each message
        for (Map<String, Object> messageData : messageHistory) {

            // Extract message details
            String author = (String) messageData.get("Author");

            // Get condition index
            int conditionIndex = 0;
            String condition = "";

            // Safe casting for Firebase Long
            if (messageData.containsKey("Condition") && messageData.get("Condition") instanceof Long) {
                Long longCondition = (Long) messageData.get("Condition");
                conditionIndex = longCondition != null ? longCondition.intValue() : 0;

                // Get condition text based on index
                if (conditionIndex >= 0 && conditionIndex < conditions.length) {
                    condition = conditions[conditionIndex];
                }
            }

            String comment = (String) messageData.get("Comment");
            // The cast throws ClassCastException if "TimeStamp" holds another type, and a missing
            // TimeStamp causes a NullPointerException when building the message.
            TimestampValue timeStamp = (TimestampValue) messageData.get("TimeStamp");

            // Create and add message item
            MessageItem message = new MessageItem(
                    author,
                    condition,
                    conditionIndex,
                    timeStamp.getDate(),
                    comment
            );

            messageAdapter.add(message);
        }

        // Scroll to the latest message
        messageList.smoothScrollToPosition(messageAdapter.getCount() - 1);

    }

    /**
     * Setup text watcher for message input
     */
    public void setupInputWatcher() {
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No need to implement this method
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Login is checked on every keystroke, so typing while signed out can open the
                // login dialog repeatedly.
                checkLogin();

                if (s.toString().trim().length() > 0) {
                    hasText = true;

                    // Enable send button
                    if (selectedIndex >= 0) {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getColor(R.color.BlackWaze));
                    }
                } else {
                    hasText = false;
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getColor(R.color.Grey));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No need to implement this method
            }
        });
    }

    /**
     * Save message to database
     */
    public void saveMessage(String userName, String message, Date messageDate, int conditionIndex) {
        // Create message record
        Map<String, Object> data = TrailUtils.createLogMap(userName, message, messageDate, conditionIndex);

        // Save to database
        ServerApi.updateTrailDetails(routeFullName, data, null, this.userName);
    }

    public void closeAct(View v) { this.finish(); }

    /**
     * Custom dialog Activity
     * @param title Dialog title string
     * @param body Dialog body string
     * @param ACTION_CODE global code to signal which dialog is this
     */
    public void customDialog(String title, String body, int ACTION_CODE){
        // The action code is sent both as an extra and as the request code, so onActivityResult
        // can switch on it.
        Intent intent = new Intent(getApplicationContext(), dialog_activity.class);
        intent.putExtra("title",title);
        intent.putExtra("content",body);
        intent.putExtra("act_code", ACTION_CODE);
        startActivityForResult(intent,ACTION_CODE);
    }

    public void handleLogin(View v){checkLogin();}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case(1): //request user to sign in
                // Result code 1 from the dialog means the user agreed to sign in. The login page
                // is then started with request code 2, which is handled below.
                if(resultCode == 1){
                    //change activity to login page
                    Intent intent = new Intent(getApplicationContext(), account_page.class);
                    startActivityForResult(intent,2);
                }
                break;
            case(2): //process login, and authentication
                if (resultCode == Activity.RESULT_OK) {
                    // data is assumed non-null whenever the result is RESULT_OK.
                    String user = data.getStringExtra("userID");
                    // nothing to do
                    if (user == null)
                        break;
                    messageInput.setFocusableInTouchMode(true);
                    userName = getAccountName();
                } else{
                    // Request code 38 has no case in this switch, so closing the failure dialog
                    // does nothing.
                    customDialog(getString(R.string.login),getString(R.string.login_failed),38);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only these two views trigger a login check. relSend and the dropdown are registered as
        // listeners but fall through without doing anything.
        if (id == R.id.condition_edit_text || id == R.id.firstCardLin) {
            checkLogin();
        }
    }

    public void sendMessage(View v) {

        Date timeSent = new Date();
        String msgText = messageInput.getText().toString().trim();

        // With no condition chosen, selectedIndex stays -1 and is sent and saved as -1 with empty
        // condition text.
        String condition = "";
        if (selectedIndex >= 0 && selectedIndex < conditions.length)
            condition = conditions[selectedIndex];

        // The message is added to the local list before it is saved, so it appears even if the
        // save does not complete.
        MessageItem msg = new MessageItem(userName, condition, selectedIndex, timeSent, msgText );

        // Show the message in the list
        messageAdapter.add(msg);

        // Scroll to the latest message
        messageList.smoothScrollToPosition(messageAdapter.getCount() - 1);

        // Save message to database
        saveMessage(userName, msgText, timeSent, selectedIndex );

        // Disable send button until user enters new text
        sendButton.setEnabled(false);
        // selectedIndex and the input text are kept, so new typing re-enables send with the same
        // condition.
        sendButton.setTextColor(getColor(R.color.Grey));


    }

}
