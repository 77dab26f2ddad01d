package altitude.alarm.erol.apps.chat;

import altitude.alarm.erol.apps.R;
import altitude.alarm.erol.apps.activity_main;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.button.MaterialButton;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import chatui.ChatMessage;
import chatui.MessageAdapter;
import locale.ChatRecord;

/**
 * Chat screen over a socket connection; usernames and message bodies travel Base64-encoded as
 * UTF-8 and are decoded on arrival.
 */
public class Chat_activity extends AppCompatActivity {

    private Socket socket;
    private EditText inputField;
    private MaterialButton sendButton;
    private ListView messageList;
    private MessageAdapter messageAdapter;
    private String userName;
    public static String currentUserId;
    private Boolean hasConnection = false;

    private Thread typingThread;

    private void addSystemMessage(String msg) {
        ChatMessage systemMessage = new ChatMessage(null,msg, null);
        messageAdapter.add(systemMessage);
        messageList.smoothScrollToPosition(0);
        messageList.scrollTo(0,messageAdapter.getCount()-1);
    }

    /**
     * Expects Base64 text; the result is read as UTF-8, matching encodeBase64.
     */
    public String decodeUsername(String encrypted) {
        byte[] decoded = Base64.decode(encrypted, 0);
        return new String(decoded, StandardCharsets.UTF_8);
    }

    /**
     * Incoming "chat message" events arrive off the UI thread, so adapter updates are posted with
     * runOnUiThread.
     */
    final Emitter.Listener chatMessageListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("Chat_activity","[ALT@@][Chat] run: ");

                    Log.i("Chat_activity","[ALT@@][Chat] run: " + args.length);
                    // Assumes the first argument is a JSONObject with username, message and
                    // uniqueId; any failure, including a cast error, drops the message silently.
                    JSONObject data = (JSONObject) args[0];
                    try {
                        String username = data.getString("username");
                        String message = new String(Base64.decode(data.getString("message"),0), StandardCharsets.UTF_8);

                        String uniqueId = data.getString("uniqueId");
                        Log.i("Chat_activity","[ALT@@][Chat] run: "+ username + message + uniqueId);

                        ChatMessage chatMessage = new ChatMessage(uniqueId,decodeUsername(username), message);
                        Log.i("Chat_activity","[ALT@@][Chat] run:4 "+ chatMessage.toString());
                        messageAdapter.add(chatMessage);
                        Log.i("Chat_activity","[ALT@@][Chat] run:5 ");
                    } catch (Exception e) {
                        // malformed messages are ignored
                    }
                }
            });
        }
    };
    private boolean isTyping = false;
    /**
     * Seconds the typing title stays up after the last typing event; reset to 2 whenever another
     * event arrives while a countdown is running.
     */
    private int typingCountdown = 2;
    @SuppressLint("HandlerLeak")
    final Handler typingHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Log.i("Chat_activity","[ALT@@][Chat] handleMessage: typing stopped"+ isTyping);
            // Only the tick that reaches zero clears the title and rearms the countdown, so
            // intermediate ticks do nothing visible.
            if(typingCountdown == 0 ){
                setTitle("Altimeter Chat");
                Log.i("Chat_activity","[ALT@@][Chat] handleMessage: typing stopped time is "+typingCountdown);
                isTyping = false;
                typingCountdown = 2;
            }
        }
    };
    final Emitter.Listener newUserListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (args.length == 0) {
                        return;
                    }
                    Log.i("Chat_activity","[ALT@@][Chat] onNewUser run: ");
                    Log.i("Chat_activity","[ALT@@][Chat] onNewUser run: "+ args.length);
                    // The payload may be a JSON object string or a bare name; if parsing fails the
                    // raw string is decoded as the username.
                    String username = args[0].toString();

                    try {
                        JSONObject data = new JSONObject(username);
                        username = data.getString("username");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    username = decodeUsername(username);


                    // add the message to view
                    ChatMessage message = new ChatMessage(null,username,null);
                    messageAdapter.add(message);
                    messageList.smoothScrollToPosition(messageAdapter.getCount()-1);
                    messageList.scrollTo(0,messageAdapter.getCount()-1);
                   Log.i("Chat_activity","[ALT@@][Chat] onNewUser run: " + username);
                }
            });
        }
    };

    final Emitter.Listener typingListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    Log.i("Chat_activity","[ALT@@][Chat][onTyping] run: " + args[0]);
                    if (socket.connected()){
                        Log.i("Chat_activity","[ALT@@][Chat] mSocket connected!");
                    }else{
                        Log.i("Chat_activity","[ALT@@][Chat] mSocket not connected.");
                    }
                    try {
                        boolean typing = data.getBoolean("typing");

                        String title = data.getString("username");
                        title = decodeUsername(title) + " is Typing..." ;

                        String checkId = data.getString("uniqueId");
                        // Our own typing echoes come back with our uniqueId; forcing typing to
                        // false keeps the local user from seeing their own indicator or starting a
                        // countdown.
                        if (checkId.equals(currentUserId)){
                            typing = false;
                        }else {
                            setTitle(title);

                        }
                       // Only one countdown thread runs at a time; later events just push the
                       // countdown back to 2 instead of starting another thread.
                       if(typing){
                           if(!isTyping) {
                               isTyping = true;
                               typingThread = new Thread(new Runnable() {
                                   @Override
                                   public void run() {
                                       // Each pass waits one second, decrements, and posts a tick
                                       // to typingHandler, e.g. 2 -> 1 -> 0 gives two ticks, the
                                       // second restoring the title.
                                       while (typingCountdown>0) {
                                           synchronized (this) {
                                               try {
                                                   wait(1000);
                                                   Log.i("Chat_activity", "run: typing " + typingCountdown);
                                               } catch (InterruptedException e) {
                                                   e.printStackTrace();
                                               }
                                               typingCountdown--;
                                           }
                                           typingHandler.sendEmptyMessage(0);
                                       }
                                   }
                               });

                               typingThread.start();
                           }
                           else {
                               typingCountdown = 2;
                           }
                       }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    public void setupInputWatcher() {

        inputField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Every keystroke emits an "on typing" event, even when the edit clears the field.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                JSONObject data = new JSONObject();
                try {
                    data.put("typing", true);
                    data.put("username", encodeBase64(userName));
                    data.put("uniqueId", currentUserId);
                    socket.emit("on typing", data);
                    Log.i("Chat_activity","[ALT@@][Chat] onTyping");

                } catch (JSONException e){
                    e.printStackTrace();
                }

                // Check if the sendButton can be enabled (depending on whether
                // the input field is empty)
                if (s.toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });
    }
    /**
     * Base64.DEFAULT appends a line break to the output; receivers decode with flag 0, which
     * accepts it.
     */
    public String encodeBase64(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8),Base64.DEFAULT);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved locale has to be applied before super.onCreate and setContentView so the
        // layout is inflated in that language.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String changeLang = pref.getString("key_language", "none");
        if (changeLang != null) {
            if (!changeLang.equals("none")) {
                ChatRecord.setLocale(changeLang, this);
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);

        // Each Chat_activity owns one client of the chat server (chat_server_url); a malformed address fails outright.
        try {
            socket = IO.socket(getString(R.string.chat_server_url));
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        AdView mAdView = findViewById(R.id.adViewChat);

        // Reads the ad flag from the main activity's instance, so that instance must exist
        // whenever this screen opens.
        boolean adDisabled = activity_main.getInstance().adsDisabled;

        if (!adDisabled){
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }
        else{
            mAdView.setVisibility(View.GONE);
        }

        setTitle("");

        userName = getIntent().getStringExtra("user_name");

        // A fresh id on every creation, so after a recreate this client is treated as a new sender
        // for typing and message filtering.
        currentUserId = UUID.randomUUID().toString();
        Log.i("Chat_activity","[ALT@@][Chat] onCreate "+ currentUserId);
        if(savedInstanceState != null) {
            // has a state bundle to restore
            hasConnection = savedInstanceState
                    .getBoolean("hasConnection");
        }
        // Each creation's new socket connects and gets the listeners; after a recreate with a saved
        // state only the join announcement is skipped.
        socket.connect();
        socket.on("connect user", newUserListener);
        socket.on("chat message", chatMessageListener);
        socket.on("on typing", typingListener);
        if(hasConnection){
            Log.i("Chat_activity","[ALT@@][Chat][onCreate] true");
        }
        else{

            // to let it know someone has join
            JSONObject data = new JSONObject();
            try {
                String userNameWithJoiningText = userName + " joined";
                data.put("username", encodeBase64(userNameWithJoiningText));
                socket.emit("connect user", data);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("Chat_activity","[ALT@@][Chat][onCreate] JSONException");
            }
        }

        // Set after the branch so onSaveInstanceState always records true once onCreate has run.
        hasConnection = true;
        Log.i("Chat_activity","[ALT@@][Chat][onCreate] isconnected?" + socket.connected());

        // Views and the adapter are bound after the socket listeners are registered; listener
        // callbacks reach them only through runOnUiThread.
        inputField = findViewById(R.id.textField);
        sendButton = findViewById(R.id.sendButton);
        messageList = findViewById(R.id.messageListView);

        List<ChatMessage> chatMessages = new ArrayList<>();
        messageAdapter = new MessageAdapter(this, R.layout.item_message, chatMessages);
        messageList.setAdapter(messageAdapter);


        setupInputWatcher();
        addSystemMessage("Welcome! wait for connection...");
        addSystemMessage("Showing recent messages...");
    }

    @Override
    public void onDestroy() {
        Log.i("Chat_activity","[ALT@@][Chat] onDestroy");
        super.onDestroy();
        // The leave notice reuses the "connect user" event with a "disconnected" suffix, and is
        // emitted before the socket is closed.
        JSONObject data = new JSONObject();
        try {
            data.put("username", encodeBase64(userName+ " disconnected"));
            socket.emit("connect user", data);

            socket.disconnect();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        Log.i("Chat_activity","[ALT@@][Chat] onPause:");
        // The socket drops on every pause and onResume reconnects it; listeners stay registered
        // across the gap, while events sent meanwhile are not received. A closing screen keeps it
        // for onDestroy's leave notice.
        if (!isFinishing()) {
            socket.disconnect();
        }

    }
    @Override
    public void onRestart(){
        super.onRestart();
        Log.i("Chat_activity","[ALT@@][Chat] onRestart:");
    }
    @Override
    public void onResume(){
        super.onResume();
        if(!socket.connected()){
            socket.connect();
        }
        Log.i("Chat_activity","[ALT@@][Chat] onResume:");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("hasConnection", hasConnection);
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.i("Chat_activity","[ALT@@][Chat] onStop:");
    }
    public void sendMessage(View sendButton) {
        Log.i("Chat_activity","[ALT@@][Chat] sendMessage: ");
        String message = inputField.getText().toString().trim();
        // Encoded before the empty check; the trimmed text is what gets sent, so surrounding
        // whitespace never reaches the server.
        String encodedMessage = Base64.encodeToString(message.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

        if (TextUtils.isEmpty(message)) {
            Log.i("Chat_activity","s[ALT@@][Chat] endMessage:2 ");
            return;
        }



        // The field is cleared before the emit, which also fires onTextChanged and sends one more
        // "on typing" event.
        inputField.setText("");
        JSONObject data = new JSONObject();
        try {

            data.put("message", encodedMessage);
            data.put("username", encodeBase64(userName));
            data.put("uniqueId", currentUserId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Chat_activity","[ALT@@][Chat] sendMessage: 1" + socket.emit("chat message", data));
    }
}
