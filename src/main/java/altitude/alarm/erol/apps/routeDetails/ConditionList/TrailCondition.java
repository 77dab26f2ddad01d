package altitude.alarm.erol.apps.routeDetails.ConditionList;

import app.geo.ServerApi;
import app.geo.TrailUtils;

import altitude.alarm.erol.apps.R;
import altitude.alarm.erol.apps.account_page;
import altitude.alarm.erol.apps.ActivityNames;
import altitude.alarm.erol.apps.dialog_activity.dialog_activity;
import altitude.alarm.erol.apps.tracks_search.RouteDataPassManager;

import android.app.Activity;
import android.content.Context;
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

import androidx.appcompat.app.AppCompatActivity;

import chat.ChatMessage;
import chat.MessageAdapter;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import trip.GeocacheLog;

public class TrailCondition extends AppCompatActivity implements View.OnClickListener{
    static String[] typeNames;
    private String userName="";

    private GeocacheLog route;
    private String routeFullName="";

    private ListView listView;
    private MessageAdapter adapter;
    private EditText messageInput;
    private MaterialButton sendButton;

    private int selectedType =0;
    private boolean hasText=false;

    public void closeAct(View view) {
        finish();
    }

    /**
     * Appends every entry of the log to the adapter in order, then scrolls to the last row. It
     * also refreshes the shared static typeNames from the context, so later lookups use the
     * current list.
     */
    public static void populateHistory(ArrayList<GeocacheLog.LogEntry> log, ListView listView,
                                       MessageAdapter adapter, Context context) {

        typeNames= ActivityNames.getNames(context);

        for (GeocacheLog.LogEntry entry: log){
            String author=entry.title;
            int typeNo= entry.id;
            String logType="";
            // A type number outside the name table, negative or too large, still produces a
            // message, just with an empty type label, so unknown types never throw.
            if (typeNo >= 0 && typeNo < typeNames.length) {
                logType = typeNames[typeNo];
            }
            String logText= entry.location;
            Date logDate=entry.date;
            adapter.add(new ChatMessage(author, logType, typeNo, logDate, logText,context));
        }
        // On an empty log getCount() is 0, so the target position is -1.
        listView.smoothScrollToPosition(listView.getCount() - 1);

    }

    /**
     * The actCode doubles as the request code, so onActivityResult can tell which dialog returned:
     * 1 asks for login, 38 reports a cancelled login.
     */
    public void customDialog(String title, String content, int actCode){

        Intent intent = new Intent(getApplicationContext(), dialog_activity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("act_code", actCode);
        startActivityForResult(intent, actCode);
    }

    private static void onInitialized(InitializationStatus initializationStatus) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_trail_condition);

        MobileAds.initialize(this,
                initializationStatus -> onInitialized(initializationStatus));

        AdView mAdView = findViewById(R.id.condition_adView);
        // The default is true, so a caller that omits "premium" gets no ads.
        boolean app_purchased = getIntent().getBooleanExtra("premium", true);

        RouteDataPassManager passManager = RouteDataPassManager.Companion.getInstance();
        route = passManager.getRoute();

        if (!app_purchased) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        typeNames= ActivityNames.getNames(this);
        setTitle(getString(R.string.reviews));

        messageInput = findViewById(R.id.messageInput);
        messageInput.setOnClickListener(this);

        RelativeLayout chatLayout = findViewById(R.id.chatLayout);
        chatLayout.setOnClickListener(this);

        sendButton = findViewById(R.id.sendButton);

        setupTypeDropdown();

        Intent intent = getIntent();

        routeFullName = intent.getStringExtra("route_full_name");

        if (routeFullName == null) {
            routeFullName="";
        }
        // The route name is the third underscore-separated field with ".json" removed, e.g.
        // "a_b_Peak.json" shows "Peak". A name with fewer than two underscores (or a missing
        // extra, which becomes "") is shown whole.
        String[] parts = routeFullName.split("_");
        String routeName=(parts.length > 2 ? parts[2] : routeFullName).replace(".json","");

        TextView tv_route_name=findViewById(R.id.tv_route_name);
        tv_route_name.setText(routeName);

        listView = findViewById(R.id.listView);
        List<ChatMessage> messages = new ArrayList<>();

        // Initialize the adapter
        adapter = new MessageAdapter(this, R.layout.chat_bubble_left, messages);
        listView.setAdapter(adapter);
        setupInputWatcher();

        // The route comes from the shared pass manager, not the intent, so it must be set before
        // this activity starts. Only the entries list is null-checked here.
        ArrayList<GeocacheLog.LogEntry> log = route.pois;
        if (log!= null) {
            populateHistory(log, listView, adapter, this);
        }

        //check for login
        ensureSignedIn();
    }

    private String getUploaderId() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        String userId = "";
        if (auth.getCurrentUser()!=null){
            userId=auth.getCurrentUser().getUid();
        } else {
            // Without a signed-in user the upload id is the current time in milliseconds, so each
            // such call yields a different id.
            userId = String.valueOf(System.currentTimeMillis());
        }
        return userId;
    }

    private String getAccountName(){
        String result="";
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();

        GoogleSignInAccount gAccount = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(this);
        // A name is returned only when both a Firebase user and a last Google account exist.
        // Otherwise the author name stays "".
        if ((user!=null)&&(gAccount!=null)){
            result = gAccount.getDisplayName();
        }
        return result;
    }

    // Method to handle login
    public void handleLogin(View v) {
        ensureSignedIn();
    }

    private void ensureSignedIn(){
        FirebaseAuth auth = FirebaseAuth.getInstance();
        String u_id=null;
        boolean user_signed_in = false;
        if (auth.getCurrentUser()!=null){
            u_id=auth.getCurrentUser().getUid();
        }
        // Both a null id and a single space count as not signed in.
        if ((u_id==null)||(u_id.equals(" "))){
            user_signed_in=false;
        } else {
            //signin already
            user_signed_in = true;
        }

        if (user_signed_in){
            userName=getAccountName();
            messageInput.setFocusableInTouchMode(true);
        } else {
            customDialog(getString(R.string.conf_nologin), getString(R.string.login_desc), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is the login prompt. A result code of 1 opens the account page under request
        // 2.
        if (requestCode == 1) {
            if (resultCode == 1) {
                startActivityForResult(new Intent(getApplicationContext(), account_page.class), 2);
            }
        }else if (requestCode == 2) {//from account page
            if (resultCode == Activity.RESULT_OK) {

                // Only a non-null "userID" in the result unlocks the input. An OK result without
                // it leaves the input as it was.
                String userID = data.getStringExtra("userID");
                if (userID!=null){
                    messageInput.setFocusableInTouchMode(true);

                    userName=getAccountName();
                }
            }else {
                customDialog(getString(R.string.conf_nologin),
                        getString(R.string.login_cancelled), 38);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps on the message field and on the input card both re-check login.
        // chatLayout and the dropdown also forward here but match neither id.
        if ((id==R.id.messageInput)||(id==R.id.firstCardLin)){
            ensureSignedIn();
        }
    }

    private void onTypeSelected(TextInputLayout inlayout, AdapterView<?> parent, View view, int position, long id) {
        inlayout.setErrorEnabled(false);
        // The dropdown position is the index into typeNames, and that same index is uploaded as
        // the log type.
        selectedType=position;
        // Send is enabled only once a type and non-blank text are both present. The text watcher
        // covers the reverse order.
        if (hasText){
            sendButton.setEnabled(true);
            sendButton.setTextColor(getColor(R.color.white));
        }
    }

    private void setupTypeDropdown() {
        AutoCompleteTextView dropdown = findViewById(R.id.dropdown);
        dropdown.setOnClickListener(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.dropdown_item, typeNames);
        dropdown.setAdapter(adapter);
        TextInputLayout tilMenu=findViewById(R.id.til_dropdown);
        dropdown.setOnItemClickListener((parent, view, position, id) ->
                onTypeSelected(tilMenu, parent, view, position, id));
    }

    @Override
    public void onDestroy() {
        Log.i("TrailCondition", "[ALT@@][Chat] onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("TrailCondition", "[ALT@@][Chat] onPause:");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i("TrailCondition", "[ALT@@][Chat] onRestart:");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("TrailCondition", "[ALT@@][Chat] onResume:");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("TrailCondition", "[ALT@@][Chat] onStop:");
    }

    public void sendMessage(View view) {
        Date curDate = new Date();
        // Text is trimmed before display and upload. Send is disabled after each message, so
        // typing again is needed to re-enable it.
        String text = messageInput.getText().toString().trim();
        String logType="";
        // An out-of-range type is sent with an empty label but keeps its numeric selectedType.
        if (selectedType>=0&& selectedType <typeNames.length){
            logType=typeNames[selectedType];
        }

        ChatMessage newMessage = new ChatMessage(userName, logType, selectedType,
                curDate, text,view.getContext());
        adapter.add(newMessage); // Update ListView
        listView.smoothScrollToPosition(adapter.getCount() - 1);

        //upload the log entry
        uploadMessage(userName, text, curDate, selectedType, getUploaderId());

        //disable send button
        sendButton.setEnabled(false);
        sendButton.setTextColor(getColor(R.color.nc_grey));
    }

    public void setupInputWatcher() {
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Login is checked on every keystroke, so an unsigned user gets the login dialog
                // while typing.
                ensureSignedIn();
                if (!s.toString().trim().isEmpty()) {
                    hasText=true;
                    // selectedType starts at 0 and is only set from a list position, so this is
                    // always true here. Send enables on text alone even before a type is picked.
                    if (selectedType>=0){
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(getColor(R.color.white));
                    }
                } else {
                    hasText=false;
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getColor(R.color.nc_grey));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });
    }

    public void uploadMessage(String author, String text, Date date, int logType, String uid){
        Map<String, Object> logEntry= TrailUtils.createLogMap(author, text, date, logType);

        // The upload is keyed by the full route name from the intent, not by the trimmed display
        // name.
        ServerApi.updateTrailDetails(routeFullName, logEntry, route, uid);
    }
}
