package altitude.alarm.erol.apps;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import app.geo.PrefsUtils;

import app.map.BooleanCallback;

import altitude.alarm.erol.apps.tracks_search.ui.routes.TracksSearchRoutes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Objects;

/**
 * Screen for Google sign-in, sign-out and account deletion. It reports the outcome to the caller
 * through setResult with resultIntent: RESULT_OK plus a "userID" extra on sign-in, RESULT_CANCELED
 * on sign-out or a failed Google sign-in, and result code 29 plus "PURCHASE_TYPE" after a
 * purchase.
 */
public class account_page extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "account_page";

    SignInButton signInButton;
    MaterialButton signOutButton;
    MaterialButton deleteAccountButton;

    GoogleSignInClient signInClient;

    GoogleSignInAccount googleAccount;
    TextView nameText;
    ImageView avatarView;


    private FirebaseAuth firebaseAuth;
    final int signInRequestCode = 1;
    final int signOutRequestCode = 2;

    /**
     * One shared Intent is reused for every setResult call here, so the "userID" extra from a
     * sign-in stays on it even after a later sign-out.
     */
    final Intent resultIntent = new Intent();

    private boolean isPremium;
    /**
     * Read from the "reqCode" extra in onCreate, with -1 when it is absent. Only 0 keeps the
     * premium section visible.
     */
    private int requestCode;

    private CompositeDisposable deleteRequest;

    private static void ignoreDialogClick(DialogInterface dialog, int which) {

    }

    private void clickSignInButton(View v) {
        signInButton.callOnClick();
    }

    /**
     * Runs when the Firebase user delete finishes. On success it moves on to deleteUserData for the
     * same uid, so the user's data goes after the auth record. On failure it hides the signed-in
     * controls and offers a retry of sign-in.
     */
    private void onDeleteAuthComplete(View progress, String userId, @NonNull Task<Void> task) {

        progress.setVisibility(View.GONE);

        if (task.isSuccessful()) {
            Log.w(TAG, "[ALT@@][account_page] deleteFBaseAuth OK");
            deleteUserData(userId);
        } else {
            Log.w(TAG, "[ALT@@][account_page] deleteFBaseAuth ERROR");
            // Throws if the task failed without an exception. Only a FirebaseAuthException has an
            // error code to show before the message.
            Exception e = Objects.requireNonNull(task.getException());
            String error = (e instanceof FirebaseAuthException ? ((FirebaseAuthException) e).getErrorCode() + ": " : "") + e.getMessage();
            Log.e(TAG, error);
            updateUi(false);

            // The message stays until its action is tapped.
            // The action clicks the sign-in button again.
            Snackbar.make(findViewById(R.id.login_frame), getString(R.string.error_while_deleting), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok,v -> clickSignInButton(v)).show();
        }
    }

    private static void ignoreSnackbarClick(View v) {

    }

    /**
     * Callback from deleteUserAccount in deleteUserData, the last step of deletion. It disposes deleteRequest
     * on both outcomes, so deleteUserData must have run first or this throws.
     */
    private void onUserDataDeleted(boolean success) {

        if (success) {
            Toast.makeText(getApplicationContext(), R.string.delete_data_success, Toast.LENGTH_LONG).show();
            updateUi(false);
        } else {
            Snackbar.make(findViewById(R.id.login_frame), getString(R.string.error_while_deleting), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, v -> ignoreSnackbarClick(v)).show();
            Log.i(TAG, "[ALT@@]AACCOUNT Error occurred!");
        }

        deleteRequest.dispose();
    }

    private void onFirebaseSignInComplete(@NonNull Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "signInWithCredential:success");

            updateUi(true);
            // uid of the user just signed in to Firebase, handed back to the caller. It is null
            // only if the sign-in did not go through.
            resultIntent.putExtra("userID", firebaseAuth.getUid());
            setResult(Activity.RESULT_OK, resultIntent);

            Toast.makeText(getApplicationContext(), getString(R.string.sign_in_success), Toast.LENGTH_LONG).show();
            findViewById(R.id.progBar).setVisibility(View.GONE);

            // Clears the "trails_fetched" flag, so the trails are fetched again for the new
            // account.
            PrefsUtils.putPrefBoolean(getApplicationContext(),"trails_fetched",false);

        } else {

            Toast.makeText(getApplicationContext(), getString(R.string.sign_in_failed), Toast.LENGTH_LONG).show();

            Log.w(TAG, "signInWithCredential:failure", task.getException());

            findViewById(R.id.progBar).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the signed-in layout only when a Google account is also cached. A Firebase user with
     * no GoogleSignInAccount still gets the signed-out layout.
     */
    private void updateUi(boolean isLogged) {

        if (isLogged && googleAccount != null) {
            Log.w(TAG, "[ALT@@] [login_page][updateUi] isLogged");
            String personName = googleAccount.getDisplayName();
            Uri personPhoto = googleAccount.getPhotoUrl();
            signInButton.setVisibility(View.GONE);
            signOutButton.setVisibility(View.VISIBLE);
            signOutButton.setEnabled(true);
            signOutButton.setClickable(true);
            deleteAccountButton.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            nameText.setText(personName);
            // A null photo URL is passed on to Glide as it is.
            Glide.with(this).load(personPhoto).into(avatarView);

        } else {
            Log.w(TAG, "[ALT@@] [login_page][updateUi] !isLogged");
            nameText.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            signOutButton.setEnabled(false);
            signOutButton.setClickable(false);
            signInButton.setVisibility(View.VISIBLE);
            signOutButton.setVisibility(View.GONE);
            deleteAccountButton.setVisibility(View.GONE);
        }


    }

    /**
     * requestCode 0 keeps the purchase section. With isPremium set, it changes the subtitle text
     * and hides the buy prompt. Any other code, including the default -1, hides the whole purchase
     * layout.
     */
    private void configureViews() {

        // Determine purpose and customize UI
        if (requestCode == 0) {
            if (isPremium) {
                TextView desc = (TextView) findViewById(R.id.subtitle_text);
                if (desc != null) {
                    desc.setText(getString(R.string.premium_active));
                }

                final TextView premiumTextButton = (TextView) findViewById(R.id.buymsg);
                premiumTextButton.setVisibility(View.GONE);
            }
        } else {
            final LinearLayout premiumButton = (LinearLayout) findViewById(R.id.inapp_layout);
            premiumButton.setVisibility(View.GONE);
        }
    }

    private void showDeleteConfirmDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AltitudeAlarmDialogTheme);
        builder.setTitle(R.string.delete_data_title)
                .setMessage(R.string.delete_data_message)
                .setIcon(R.drawable.ic_lock_100)
                .setPositiveButton(getString(R.string.delete), this::onDeleteConfirmed)
                .setNegativeButton(getString(R.string.cancel), account_page::ignoreDialogClick);
        builder.create().show();
    }

    /**
     * Deletes the current Firebase user. With no user it only hides the progress bar shown by
     * onDeleteConfirmed, and no data is removed.
     */
    private void deleteFirebaseAuth() {

        // obtain logged-in user data
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        String userID = null;
        if (currentUser != null)
            userID = currentUser.getUid();

        View progress = findViewById(R.id.progBar);

        if (currentUser != null) {
            // The lambda can only capture an effectively final local, so the uid is copied here
            // first.
            String finalUserID = userID;
            currentUser.delete().addOnCompleteListener(task -> onDeleteAuthComplete(progress, finalUserID, task));
        } else {
            progress.setVisibility(View.GONE);
        }
    }

    private void deleteUserData(String userID) {

        final BooleanCallback deleteCallback = this::onUserDataDeleted;

        // A new group for each call. onUserDataDeleted disposes this same field, so two deletions
        // running at once would leave the first group undisposed.
        deleteRequest = new CompositeDisposable();

        TracksSearchRoutes.RouteApi.deleteUserAccount(deleteCallback, deleteRequest, userID);
    }

    private void firebaseSignIn(String token) {

        // send token to firebase auth and check
        AuthCredential credential = GoogleAuthProvider.getCredential(token, null);

        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, this::onFirebaseSignInComplete);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Throws ApiException when the Google sign-in was cancelled or failed, and that case
            // is caught below, where the progress bar is hidden.
            googleAccount = completedTask.getResult(ApiException.class);

            Log.d(TAG, "handleSignInResult");
            // The token is there because onCreate calls requestIdToken(default_web_client_id).
            // Without that call it would be null.
            firebaseSignIn(googleAccount.getIdToken());


        } catch (ApiException e) {

            Log.e(TAG, "error handleSignInResult " + e.getMessage());

            setResult(Activity.RESULT_CANCELED, resultIntent);
            findViewById(R.id.progBar).setVisibility(View.GONE);

        }
    }


    private void onDeleteConfirmed(DialogInterface dialog, int which) {

        findViewById(R.id.progBar).setVisibility(View.VISIBLE);

        deleteFirebaseAuth();

    }


    /**
     * Premium users go to the Play subscriptions page. Everyone else opens the in-app purchase
     * screen with request code 29.
     */
    public void BuyPremium(View v) {

        if (isPremium) {
            startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions"))
            );

        } else
            openPromote(v);

    }

    public void startSignIn() {

        Log.w(TAG, "[ALT@@] signIn onComplete");

        startActivityForResult(
                signInClient.getSignInIntent(),
                /* requestCode= */ signInRequestCode);

    }

    public void signOutUser() {


        // Firebase is signed out only after the Google client sign-out completes, so both are
        // cleared before the UI changes.
        signInClient.signOut()
                .addOnCompleteListener(
                        this,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                FirebaseAuth.getInstance().signOut();
                                updateUi(false);
                                setResult(Activity.RESULT_CANCELED, resultIntent);

                                Log.w(TAG, "[ALT@@] signOut onComplete");
                            }
                        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == signInRequestCode) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else if (requestCode == 29 && resultCode == 29) {
            String purchaseType = data.getStringExtra("PURCHASE_TYPE"); // Retrieve the purchase type

            if (purchaseType != null) {
                // Pass the purchase type back to the caller
                Intent resultIntent = new Intent();
                resultIntent.putExtra("PURCHASE_TYPE", purchaseType);
                setResult(29, resultIntent);
                finish();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_sign_out:
                Log.w(TAG, "[ALT@@] R.id.button_sign_out");
                signOutUser();
                break;
            case R.id.button_sign_in:
                Log.w(TAG, "[ALT@@] R.id.button_sign_in");
                findViewById(R.id.progBar).setVisibility(View.VISIBLE);
                startSignIn();
                break;
            case R.id.button_delete_account:
                showDeleteConfirmDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_page);

        findViewById(R.id.button_sign_in).setOnClickListener(this);
        findViewById(R.id.button_sign_out).setOnClickListener(this);
        findViewById(R.id.button_delete_account).setOnClickListener(this);

        signInButton = findViewById(R.id.button_sign_in);
        signOutButton = findViewById(R.id.button_sign_out);
        deleteAccountButton = findViewById(R.id.button_delete_account);
        nameText = findViewById(R.id.status_text);
        avatarView = findViewById(R.id.avatar);


        firebaseAuth = FirebaseAuth.getInstance();
        // Read before updateUi, which needs it to show the name and avatar.
        googleAccount = GoogleSignIn.getLastSignedInAccount(this);


        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        if (currentUser != null) {
            Log.w(TAG, "[ALT@@] [login_page] isLogged");
            updateUi(true);

        } else {
            Log.w(TAG, "[ALT@@] [login_page] isLogged");
            updateUi(false);
        }


        //Configure Google Sign In
        signInClient = GoogleSignIn.getClient(
                this,
                new GoogleSignInOptions.Builder(
                        GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build());

        // Get the num passed in with the intent
        Intent intent = getIntent();
        isPremium = intent.getBooleanExtra("premium", false);
        // Read after updateUi has run, and used only by configureViews.
        requestCode = intent.getIntExtra("reqCode", -1);


        configureViews();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "[ALT@@][login] onDestroy1: ");

    }

    public void openPromote(View v){
        int PURCHASE_REQUEST_CODE = 29;
        Intent promote = new Intent(getApplicationContext(), promote_inapp.class);
        startActivityForResult(promote, PURCHASE_REQUEST_CODE);
    }


}
