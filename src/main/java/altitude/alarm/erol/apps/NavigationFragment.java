package altitude.alarm.erol.apps;

import app.geo.PrefsUtils;

import altitude.alarm.erol.apps.weather.WeatherUtils.ViewAnimation;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import catalog.AltitudeView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.slider.Slider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Objects;

import app.binding.ChartPanelBinding;

//**********************************************************************************************************************
public class NavigationFragment extends DialogFragment  {

    /**
     * Full-screen navigation panel. It shows progress broadcast on "navigation", sends "navcmd"
     * commands, and stores the voice, off-route and distance preferences.
     */
    private ChartPanelBinding binding;
    private LocalBroadcastManager localBroadcastManager;
    private AltitudeView altitudeView;
    BroadcastReceiver navReceiver;
    private  boolean isPremium;

    final NumberFormat matrixFormat = NumberFormat.getInstance();
    /**
     * The distance is saved only when the drag ends, not on every value change.
     */
    private final Slider.OnSliderTouchListener onSliderChangeListener = new Slider.OnSliderTouchListener() {
        @Override
        public void onStartTrackingTouch(@NonNull Slider slider) {

        }

        @Override
        public void onStopTrackingTouch(@NonNull Slider slider) {
            int dist = (int) slider.getValue();
            updateOffRouteDistance(dist);
        }
    };


    //**********************************************************************************************************************
    private  void showTermsOfUseDialog(){

                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(),R.style.AltitudeAlarmDialogTheme);
                builder.setTitle(R.string.terms_of_use_title );
                builder.setIcon(R.drawable.terms_icon_100);
                builder.setMessage(R.string.terms_of_use_message);
                builder.setPositiveButton(R.string.agree,NavigationFragment::ignoreTermsClick);
                builder.show();

    }
    //**********************************************************************************************************************
    private  void showPremiumDialog(){

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(),R.style.AltitudeAlarmDialogTheme);
        builder.setTitle(R.string.premium_title_short );
        builder.setIcon( R.drawable.ic_star_100);
        builder.setMessage(R.string.premium_message_short);
        builder.setPositiveButton(R.string.ok,NavigationFragment::ignorePremiumClick);
        builder.show();

    }
    //**********************************************************************************************************************
    private boolean routeExpanded = false;
    private boolean turnExpanded = false;
    /**
     * Must run after bindListeners. The check() calls below fire the toggle listeners, and those
     * write the same values back to the preferences.
     */
    private void loadPreferences(){

        // Defaults to true, so voice guidance is not restricted when the preference has never been
        // stored.
        isPremium = PrefsUtils.getPrefBoolean(requireContext(),"isPremium" ,true);

        boolean voice = PrefsUtils.getPrefBoolean(requireContext(),"NavTurnVoice" ,false);
        logDebug("NavTurnVoice " + voice);
        if(!voice)
            binding.secondToggleGroup.check(R.id.voice_off_btn);
        else
            binding.secondToggleGroup.check(R.id.voice_on_btn);
        //*********************************************************
        boolean route = PrefsUtils.getPrefBoolean(requireContext(),"NavOffRoute" ,true);
        logDebug("NavOffRoute " + route);
        if(!route)
            binding.firstToggleGroup.check(R.id.offroute_off_btn);
        else
            binding.firstToggleGroup.check(R.id.offroute_on_btn);
        //*********************************************************
        float dist = PrefsUtils.getPrefInt(requireContext(),"off_route_dist" ,20);
        if(dist!=-1)
            binding.slider.setValue(dist);
        updateOffRouteDistance((int) dist);
        //*********************************************************
        boolean terms = PrefsUtils.getPrefBoolean(requireContext(),"show_terms_of_use" ,true);

        // The star label is set only when isPremium is false.
        if(!isPremium) {
            binding.statusText.setText( String.format("%s \u2B50", getString(R.string.ad_free) ));
        }

        if(terms){
            // Cleared before the dialog is shown, so the terms appear only once, even if the
            // dialog is dismissed without tapping agree.
            PrefsUtils.putPrefBoolean(requireContext(),"show_terms_of_use" ,false);
            showTermsOfUseDialog();
        }

        routeExpanded = false;

    }

//**********************************************************************************************************************
    private static void ignoreTermsClick(DialogInterface dialog, int which) {

    }
    //**********************************************************************************************************************
    private static void ignorePremiumClick(DialogInterface dialog, int which) {

    }
    //**********************************************************************************************************************
    private void onCloseClicked(View view){

        dismiss();

        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }

    }

    private void onRouteToggleClicked(View view){
        toggleRouteSection();
    }

    private void onTurnToggleClicked(View view){
        toggleTurnSection();
    }

    /**
     * Free users cannot turn voice on. The selection is moved back to off and the prompt is shown.
     * Only premium users persist this choice.
     */
    private void onVoiceToggled(MaterialButtonToggleGroup group,
                                int checkedId,
                                boolean isChecked){

        if(isChecked){

            if(isPremium) {
                PrefsUtils.putPrefBoolean(requireContext(), "NavTurnVoice", checkedId != R.id.voice_off_btn);
            }
            else{
                if(checkedId == R.id.voice_on_btn) {
                    logDebug("dialogPremium");
                    showPremiumDialog();
                    // check on the off button re-enters this listener with isChecked set. For a
                    // non-premium user that call saves nothing.
                    binding.secondToggleGroup.check(R.id.voice_off_btn);
                    binding.secondToggleGroup.uncheck(R.id.voice_on_btn);
                }
            }

        }

    }

    private void onOffRouteToggled(MaterialButtonToggleGroup group,
                                   int checkedId,
                                   boolean isChecked){

        if(isChecked){

            boolean onOffRoute = checkedId != R.id.offroute_off_btn;
            PrefsUtils.putPrefBoolean(requireContext(), "NavOffRoute",onOffRoute);
        }

    }

    private void onStopNavClicked(View view){

        // The "navcmd" extra is 0 for stop and 1 for pause.
        Intent intent = new Intent("navcmd");
        intent.putExtra("navcmd", 0);
        localBroadcastManager.sendBroadcast(intent);
        dismiss();

    }

    private void onPauseNavClicked(View view){

        Intent intent = new Intent("navcmd");
        intent.putExtra("navcmd", 1);
        localBroadcastManager.sendBroadcast(intent);

    }



    private static void onRouteExpanded() {}


    private  static void onTurnExpanded() {}


    private void logDebug(String msg){
        Log.e("Navigationfrag",msg);
    }

    private void sendNavReady(){

        Intent intent = new Intent("navReady");
        localBroadcastManager.sendBroadcast(intent);
    }


    /**
     * "key_units" "1" gives metres, and any other value gives feet. Only the label changes: dist
     * is stored as given, with no conversion.
     */
    private void updateOffRouteDistance(int dist){

        String units = PrefsUtils.getPrefString(requireContext(),
                "key_units","1");
        Objects.requireNonNull(units);

        String unitsSTR = "m";
        if (units.equals("1"))
            unitsSTR = "m";
        else

            unitsSTR ="ft";
        // For example, dist 20 with units "1" shows "20m".
        binding.hintText.setText(String.format("%s%s",dist,unitsSTR));
        PrefsUtils.putPrefInt(requireContext(),"off_route_dist",dist);

    }

    //**********************************************************************************************************************
    //**********************************************************************************************************************

    private void toggleRouteSection( ) {

        if (routeExpanded) {
            ViewAnimation.collapse(binding.headerLayout);
            binding.startButton.setIcon(androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.ic_down_arrow_100));
        } else {
            ViewAnimation.expand(binding.headerLayout,NavigationFragment::onRouteExpanded);
            binding.startButton.setIcon(androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.ic_up_arrow));
        }

        // The flag flips after the animation starts, so it records the state that was just
        // requested.
        routeExpanded = !routeExpanded;
    }

    //**********************************************************************************************************************
    private void toggleTurnSection( ) {

        if (turnExpanded) {
            ViewAnimation.collapse(binding.contentLayout);
            binding.endButton.setIcon(androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_down));
        } else {
            ViewAnimation.expand(binding.contentLayout,NavigationFragment::onTurnExpanded);
            binding.endButton.setIcon(androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_up));
        }

        turnExpanded = !turnExpanded;
    }


    //**********************************************************************************************************************

    private void bindListeners() {

        binding.moreButton.setOnClickListener(this::onCloseClicked);
        binding.startButton.setOnClickListener(this::onRouteToggleClicked);
        binding.endButton.setOnClickListener(this::onTurnToggleClicked);
        binding.secondToggleGroup.addOnButtonCheckedListener(this::onVoiceToggled);
        binding.firstToggleGroup.addOnButtonCheckedListener(this::onOffRouteToggled);
        binding.actionButton.setOnClickListener(this::onStopNavClicked);
        binding.refreshButton.setOnClickListener(this::onPauseNavClicked);
        binding.slider.addOnSliderTouchListener(onSliderChangeListener);

    }

    private void registerReceivers() {

        // Also registered for "bm", but only "navigation" intents change the panel. Other actions
        // are ignored.
        navReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if (action != null) {

                    if (action.equals("navigation")) {

                        String disttogo = intent.getStringExtra("distanceLeft");
                        double time_togo = intent.getDoubleExtra("timeLeft", 0);
                        double total_dist = intent.getDoubleExtra("totalDistance", 0);
                        String distFromStart = intent.getStringExtra("minDtoStart");
                        int progress = intent.getIntExtra("progress", 0);
                        int curprog = intent.getIntExtra("graphProg", 0);

                        String movingtime = intent.getStringExtra("tripMovingTime");
                        String etatime = intent.getStringExtra("eta");
                        boolean offroute = intent.getBooleanExtra("offroute", false);
                        int turn = intent.getIntExtra("turn", ActivityNames.TurnIcon.DEFAULT.getCode());
                        boolean revert = intent.getBooleanExtra("revert", false);

                        if(altitudeView!= null)
                            altitudeView.setProgress(curprog,revert);

                        if (offroute) {
                            // Off route, the alarm icon code replaces the turn. The next-point
                            // distance is cleared.
                            turn = ActivityNames.TurnIcon.ALARM.getCode();
                            binding.valueText.setText("");
                        }else
                        {
                            String nextPDist = intent.getStringExtra("nextPointDist");
                            binding.valueText.setText(nextPDist);

                        }

                        updateTurnIcon(turn);

                        binding.titleText.setText(disttogo);
                        binding.progressBar.setProgress(progress);

                        // The subtitle is left unchanged when neither distFromStart nor the moving
                        // time is present.
                        if (offroute && distFromStart != null){
                            binding.subtitleText.setText(MessageFormat.format("{0} {1}", distFromStart , getString(R.string.from_route) ));
                            binding.subtitleText.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.amber));
                        }
                        else if(movingtime != null){
                            binding.subtitleText.setText(movingtime);
                            binding.subtitleText.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.dark_gray ));
                        }

                        if(etatime != null)
                            binding.captionText.setText(etatime);
                    }
                }

            }
        };


        localBroadcastManager = LocalBroadcastManager.getInstance(requireContext());
        localBroadcastManager.registerReceiver(navReceiver, new IntentFilter("navigation"));
        localBroadcastManager.registerReceiver(navReceiver, new IntentFilter("bm"));

        // Sent after the receiver is registered, so the first update it triggers is not lost.
        sendNavReady();
    }

    //**********************************************************************************************************************

    private void updateTurnIcon(int iconCode) {


        // -1 here means no drawable. Code -1 itself maps to the flag icon. Any code outside -1 to
        // 3 hides the icon.
        int ico=-1;

        switch(iconCode){

            case -1:
                ico = R.drawable.ic_flag_24;
                break;
            case 0:
                ico = R.drawable.ic_turn_left_24;
                break;
            case 1:
                ico = R.drawable.ic_turn_right_24;
                break;
            case 2:
                ico = R.drawable.ic_u_turn_left_24;
                break;
            case 3:
                ico = R.drawable.ic_u_turn_right_24;
                break;
        }

        if(ico !=-1){
            binding.iconImage.setVisibility(View.VISIBLE);
            binding.iconImage.setImageDrawable( androidx.core.content.ContextCompat.getDrawable(requireContext(), ico ));
        }
        else
            binding.iconImage.setVisibility(View.GONE);
    }

    //**********************************************************************************************************************
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // lp is filled in but never applied to the window, so the size is left to the default.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        if (window != null) {
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        }

        return dialog;
    }

    //**********************************************************************************************************************

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        binding = ChartPanelBinding.inflate(inflater, container, false);

        matrixFormat.setMaximumFractionDigits(2);

        LinearLayout llRoot = binding.getRootLayout();

        Bundle args = getArguments();
        // The chart is built only when arguments are present. Otherwise altitudeView stays null,
        // and the receiver skips the chart updates.
        if(args != null){
            float[] alts = args.getFloatArray("alts");
            altitudeView =  new AltitudeView(requireContext(),binding.chart,alts);
            altitudeView.setup();
        }

        // Order matters: listeners first, then the receiver and its navReady broadcast, then
        // loadPreferences, whose check() calls go through those listeners.
        bindListeners();
        registerReceivers();
        loadPreferences();

        return llRoot;
    }

    //**********************************************************************************************************************
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver is registered in onCreateView but removed only here, so onCreateView
        // running again adds another receiver, and only the latest one is removed.
        localBroadcastManager.unregisterReceiver(navReceiver);

    }

    //**********************************************************************************************************************
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
