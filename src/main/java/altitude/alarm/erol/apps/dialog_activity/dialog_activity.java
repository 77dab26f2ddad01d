package altitude.alarm.erol.apps.dialog_activity;

import altitude.alarm.erol.apps.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Generic dialog screen whose title, content, buttons and result codes all depend on the
 * "act_code" extra.
 */
public class dialog_activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Comes from the "act_code" extra, with -1 if absent. Codes without a case fall to the default
     * button texts and echo actCode back as the result code.
     */
    private int actCode;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.positive_button:
                EditText pointName = findViewById(R.id.user_point_name);
                // Positive result codes per act code: 21 gives 100, 22 gives 102 with
                // "point_desc", 40 gives 41, 103 gives 103 with "PLAN_NAME", 106 gives 106 with
                // "OFFLINE_NAME", and every other code returns itself.
                switch (actCode) {
                    case 21:
                        setResult(100, intent);
                        break;
                    case 22:
                        intent.putExtra("point_desc", pointName.getText().toString());
                        setResult(102, intent);
                        break;
                    case 40:
                        setResult(41, intent);
                        break;
                    case 103:
                        intent.putExtra("PLAN_NAME", pointName.getText().toString());
                        setResult(103, intent);
                        break;
                    case 106:
                        intent.putExtra("OFFLINE_NAME", pointName.getText().toString());
                        setResult(106, intent);
                        break;
                    default:
                        setResult(this.actCode, intent);
                }
                finish();
                break;
            case R.id.negative_button:
                // 21 and 22 have their own cancel codes, 101 and 103. For act code 22, cancel
                // returns 103, the same value a positive press returns for act code 103, so
                // callers must also check which dialog they opened.
                if (actCode == 21) {
                    setResult(101, intent);
                } else if (actCode == 22) {
                    setResult(103, intent);
                } else {
                    setResult(Activity.RESULT_CANCELED, intent);
                }//Cancel
                finish();
                break;
            case R.id.third_button:
                // Act code 105 maps its third button ("see more") to 110. Any other code returns
                // itself.
                if (actCode == 105) {
                    setResult(110, intent);
                } else {
                    setResult(this.actCode, intent);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_activity);

        populateDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("dialog_activity", "[ALT@@][dialog_activity] onDestroy");
    }

    public void openPrivacyUrl(View v) {
        if (v.getId() == R.id.intro_privacy_policy) {
            // Any view other than the privacy-policy link opens the more-information URL.
            openUrl(getString(R.string.privacy_notice_url));
        } else {
            openUrl(getString(R.string.paywall_intro_more_information_web_href));
        }
    }

    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // A device with no app that can view the URL would otherwise crash here. Instead it shows
        // a short toast.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast t = Toast.makeText(this, "Couldn't open the url, Please try again later", Toast.LENGTH_SHORT);
            t.show();
        }
    }

    public void populateDialog() {
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        actCode = getIntent().getIntExtra("act_code", -1);

        TextView titleView = findViewById(R.id.dialog_title_text);
        TextView contentView = findViewById(R.id.content_text);

        MaterialButton positive_button = findViewById(R.id.positive_button);
        MaterialButton negative_button = findViewById(R.id.negative_button);
        MaterialButton third_button = findViewById(R.id.third_button);

        // One listener serves all three buttons. Hidden buttons stay bound but cannot be clicked
        // while INVISIBLE.
        positive_button.setOnClickListener(this);
        negative_button.setOnClickListener(this);
        third_button.setOnClickListener(this);

        titleView.setText(title);
        contentView.setText(content);

        // set up the buttons for the requested dialog type
            switch (actCode) {
                case 1:
                    positive_button.setText(getString(R.string.OK));
                    negative_button.setText(getString(R.string.consent_decline));
                    break;
                // Act codes 28, 36, 38 and 108 show only the third button. With act code 28 its
                // label comes from the layout.
                case 28:
                    negative_button.setVisibility(View.INVISIBLE);
                    positive_button.setVisibility(View.INVISIBLE);
                    third_button.setVisibility(View.VISIBLE);
                    break;
                case 36:
                    // hide buttons
                    negative_button.setVisibility(View.INVISIBLE);
                    positive_button.setVisibility(View.INVISIBLE);
                    // set layout to see button
                    third_button.setVisibility(View.VISIBLE);
                    third_button.setText(getString(R.string.return_text));
                    break;
                case 38:
                    negative_button.setVisibility(View.INVISIBLE); //disable negative
                    positive_button.setVisibility(View.INVISIBLE); //disable positive
                    // set layout to see button
                    third_button.setVisibility(View.VISIBLE);
                    third_button.setText(getString(R.string.OK));
                    break;
                case 40:
                    positive_button.setText(getString(R.string.no));
                    negative_button.setText(getString(R.string.return_text));
                    break;
                case 42:
                    positive_button.setText(getString(2132018168));
                    positive_button.setIcon(ContextCompat.getDrawable(this, 2131231101));
                    positive_button.setIconTintResource(2131099783);
                    negative_button.setText(2132018147);
                    break;
                case 44:
                    positive_button.setText(getString(2132018086));
                    break;
                case 11:
                case 12:
                case 20:
                    positive_button.setText(getString(2132017634));
                    break;
                case 108:
                    negative_button.setVisibility(View.INVISIBLE);
                    positive_button.setVisibility(View.INVISIBLE);
                    third_button.setVisibility(View.VISIBLE);
                    third_button.setText(getString(R.string.consent_accept));
                    //add Privacy Policy Url Stuff
                    findViewById(R.id.intro_privacy_policy).setVisibility(View.VISIBLE);
                    findViewById(R.id.intro_app_permissions).setVisibility(View.VISIBLE);
                    break;
                case 109:
                    positive_button.setText(getString(R.string.consent_accept));
                    negative_button.setText(getString(R.string.consent_decline));

                    //add Privacy Policy Url Stuff
                    findViewById(R.id.intro_privacy_policy).setVisibility(View.VISIBLE);
                    findViewById(R.id.intro_app_permissions).setVisibility(View.VISIBLE);

                    break;
                case 18:
                    positive_button.setText(getString(2132018149));
                    break;
                case 19:
                    positive_button.setText(getString(R.string.OK));
                    break;
                case 21:
                    positive_button.setText(getString(R.string.track_stop));
                    negative_button.setText(getString(R.string.track_cancel));
                    break;
                case 22:
                    positive_button.setText(getString(R.string.yes));
                    negative_button.setText(getString(R.string.no));
                    findViewById(R.id.input_layout_name).setVisibility(View.VISIBLE);

                    break;
                case 103:
                case 106:
                    // One input field is shared by 103 and 106, and only its helper text differs.
                    // onClick reads it back from user_point_name.
                    TextInputLayout input_layout_name = findViewById(R.id.input_layout_name);
                    input_layout_name.setVisibility(View.VISIBLE);
                    if (actCode == 103) {
                        input_layout_name.setHelperText(getString(R.string.suggest_route_name));
                    } else {
                        input_layout_name.setHelperText(getString(R.string.suggest_offline_name));
                    }
                    positive_button.setText(getString(R.string.yes));
                    negative_button.setText(getString(R.string.consent_decline));

                    break;
                case 104:
                    negative_button.setText(getString(R.string.OK));
                    positive_button.setText(getString(R.string.PAYWALL_BUTTON_FREE_TRIAL));
                    break;
                case 105:
                    negative_button.setText(getString(R.string.preLegal_discard));
                    positive_button.setText(getString(R.string.agreement));
                    third_button.setVisibility(View.VISIBLE);
                    third_button.setText(getString(R.string.see_more));
                    // update for those
                    negative_button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccentRedNight)));
                    negative_button.setTextColor(ContextCompat.getColor(this, R.color.positiveButtonColor_dark));
                    third_button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccentRedNight)));
                    third_button.setTextColor(ContextCompat.getColor(this, R.color.positiveButtonColor_dark));
                    positive_button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccentRedNight)));
                    positive_button.setTextColor(ContextCompat.getColor(this, R.color.positiveButtonColor_dark));

                    // This assumes the third button's parent is a RelativeLayout. The rule puts it
                    // below the negative button.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) third_button.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.BELOW, negative_button.getId());
                    third_button.setLayoutParams(layoutParams);

                    break;
                default:
                    positive_button.setText(getString(R.string.OK));
                    negative_button.setText(getString(R.string.Cancel));
            }
    }
}
