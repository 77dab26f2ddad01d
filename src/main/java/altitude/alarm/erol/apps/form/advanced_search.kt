package altitude.alarm.erol.apps.form

import altitude.alarm.erol.apps.ActivityNames
import altitude.alarm.erol.apps.R
import altitude.alarm.erol.apps.bill.BillManager
import altitude.alarm.erol.apps.promote_inapp
import androidx.compose.material3.MaterialTheme
import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import norriTec.activityTypes
import com.google.android.gms.ads.AdView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.slider.RangeSlider
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.TextInputLayout
import config.FeatureFlags
import app.imageselector.ImageSelection
import app.geo.PrefsUtils
import app.geo.TrailUtils

class advanced_search : AppCompatActivity(), View.OnClickListener {
    private var activityType: Int = 0
    private val countryNames: Array<String> = ActivityNames.countryNames
    private val countryCodes: Array<String> = ActivityNames.countryCodes

    private var selectedFilter: Int = -1
    private var countryCode: String = ""
    private var rangeFrom: Int = 0
    private var rangeTo: Int = 70
    private var durationFrom: Int = 0
    private var durationTo: Int = 45
    private var distanceMax: Int = 100
    private var difficulty: Int = -1
    private var showDifficulty: Boolean = true
    private var isPremium: Boolean = true

    private var loopOnly: Boolean = false
    private var isMiles: Boolean = false
    private var firstTime: Boolean = false

    private var prefs: SharedPreferences? = null
    private var filterCountry: Int = 0

    private var inputLayout: TextInputLayout? = null

    private var billManager: BillManager? = null

    private var converter: TrailUtils.UnitFormatter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        billManager = BillManager(this)
        billManager!!.startConnection()
        setContentView(R.layout.activity_advanced_search)
        val adView: AdView = requireViewById(R.id.adView)

        isPremium = intent.getBooleanExtra("premium", false)
        isMiles = intent.getBooleanExtra("isMiles", false)
        val country = intent.getStringExtra("c_code")
        showDifficulty = FeatureFlags.isFilterEnabled()
        TrailUtils.loadAd(this, adView, isPremium)

        val btnOk = requireViewById<Button>(R.id.btnOk)
        val btnCancel = requireViewById<Button>(R.id.btnCancel)
        val distanceDurationGroup = requireViewById<ChipGroup>(R.id.distanceDurationGroup)
        val rangeFromTxt = requireViewById<TextView>(R.id.rangeFromTxt)
        val rangeToTxt = requireViewById<TextView>(R.id.rangeToTxt)
        val howFar = requireViewById<TextView>(R.id.howFar)
        val distanceSlider = requireViewById<RangeSlider>(R.id.distanceSlider)
        val durationSlider = requireViewById<RangeSlider>(R.id.durationSlider)
        val awaySlider = requireViewById<Slider>(R.id.distanceAwaySlider)

        distanceSlider.setValues(
            PrefsUtils.getPrefInt(this, "distance_from", 0).toFloat(),
            PrefsUtils.getPrefInt(this, "distance_to", 200).toFloat()
        )
        durationSlider.setValues(
            PrefsUtils.getPrefInt(this, "duration_from", 0).toFloat(),
            PrefsUtils.getPrefInt(this, "duration_to", 45).toFloat()
        )
        awaySlider.value =
            PrefsUtils.getPrefInt(this, "range_distance_away", distanceMax).toFloat()

        // The factor passed is 0.0 for miles and 1.0 for kilometres.
        converter = TrailUtils.UnitFormatter(if (isMiles) 0.0 else 1.0)

        distanceSlider.addOnChangeListener { slider: RangeSlider, _: Float, _: Boolean ->
            rangeFrom = slider.values[0].toInt()
            rangeTo = slider.values[1].toInt()

            rangeFromTxt.text = converter!!.format(rangeFrom, "", false)
            rangeToTxt.text = converter!!.format(rangeTo, "", false)
            updateSubmit(btnOk)
        }
        // The listener only runs on later changes, so the restored values are copied here by hand.
        rangeFrom = distanceSlider.values[0].toInt()
        rangeTo = distanceSlider.values[1].toInt()

        durationSlider.addOnChangeListener { slider: RangeSlider, _: Float, _: Boolean ->
            durationFrom = slider.values[0].toInt()
            durationTo = slider.values[1].toInt()
            // Both sliders share the same from/to labels. Durations are shown unformatted, while
            // distances go through the converter.
            rangeFromTxt.text = durationFrom.toString()
            rangeToTxt.text = durationTo.toString()

            updateSubmit(btnOk)
        }

        // Every move of this slider by a free user opens the purchase screen. The value is still
        // kept, but onClick drops it for non-premium users.
        awaySlider.addOnChangeListener { slider: Slider, _: Float, _: Boolean ->
            distanceMax = slider.value.toInt()
            // The value 100 is the slider's "no limit" spot, so it shows the "show all" text
            // instead of a distance.
            if (distanceMax == 100)
                howFar.text = getString(R.string.show_all)
            else
                howFar.text = converter!!.format(distanceMax, "", true)
            updateSubmit(btnOk)
            if (!isPremium) {
                val intent = Intent(this, promote_inapp::class.java)
                intent.putExtra("purchase_in_place", true)
                startActivity(intent)
            }
        }
        distanceMax = awaySlider.value.toInt()

        if (distanceMax == 100)
            howFar.text = getString(R.string.show_all)
        else
            howFar.text = converter!!.format(distanceMax, "", true)
        rangeFromTxt.text = converter!!.format(rangeFrom, "", false)
        rangeToTxt.text = converter!!.format(rangeTo, "", false)

        var distanceType = R.string.by_distance
        if (isMiles)
            distanceType = R.string.by_distance_miles
        requireViewById<TextView>(R.id.rangeText).setText(distanceType)

        btnOk.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
        // The button is disabled after the sliders have been set up but before the country is
        // restored. setupCountryDropdown then turns it on again when a saved or matched country
        // exists.
        btnOk.isEnabled = false

        firstTime = intent.getBooleanExtra("firstTime", false)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // A stored -1 means no country was saved yet; the lookup below then tries to match the
        // "c_code" extra. If nothing matches, the value stays -1 and the dropdown shows its error
        // state.
        filterCountry = prefs?.getInt("filter_country", -1) ?: 0
        if (filterCountry == -1) {
            for (i in countryCodes.indices) {
                if (countryCodes[i] == country) {
                    filterCountry = i
                    break
                }
            }
        }
        inputLayout = requireViewById<TextInputLayout>(R.id.inputLayOut)
        val countryAdapter =
            ArrayAdapter(this, androidx.appcompat.R.layout.support_simple_spinner_dropdown_item, countryNames)
        setupCountryDropdown(
            requireViewById<AutoCompleteTextView>(R.id.countrySelect),
            countryAdapter,
            filterCountry,
            btnOk,
            inputLayout,
            3,
            countryNames,
            "filter_country"
        )
        val imageSelection: ComposeView = requireViewById(R.id.imageSelector)
        val savedActivityType = PrefsUtils.getPrefInt(this, "filterActType", 0)
        if (savedActivityType != -1) activityType = savedActivityType

        imageSelection.setContent {
            MaterialTheme {
                ImageSelection(
                    imageItems = activityTypes,
                    defaultImageItemId = if (savedActivityType == -1) ActivityType.Hiking.ordinal else ActivityType.getImageIndex(
                        savedActivityType
                    )
                ) { item, _ ->
                    Log.d("ImageSelection", "onImageSelected: " + item.id)
                    activityType = item.id
                    PrefsUtils.putPrefInt(
                        applicationContext,
                        "filterActType",
                        activityType
                    )
                }
            }
        }

        val difficultyGroup = requireViewById<ChipGroup>(R.id.chipGroup)
        difficulty = PrefsUtils.getPrefInt(this, "difficulty_type", -1)
        applyDifficultyCheck(difficultyGroup, difficulty)
        // When no chip is checked, difficulty keeps its last value. A checked chip that is not
        // easy, medium or hard, such as "any", sets it to -1. The codes 0 = easy, 1 = hard and 2 =
        // medium must match applyDifficultyCheck.
        difficultyGroup.setOnCheckedChangeListener { group, checkedId ->
            if (group.checkedChipId != View.NO_ID) {
                difficulty = -1
                when (checkedId) {
                    R.id.medium -> difficulty = 2
                    R.id.easy -> difficulty = 0
                    R.id.hard -> difficulty = 1
                }
            }
        }
        val loopSwitch = requireViewById<SwitchMaterial>(R.id.loopSwitch)
        loopOnly = PrefsUtils.getPrefBoolean(this, "loop_only", false)
        loopSwitch.isChecked = loopOnly
        loopSwitch.setOnCheckedChangeListener { _, checked -> loopOnly = checked }
        if (!showDifficulty) {
            requireViewById<TextView>(R.id.difficultyText).visibility = View.GONE
            difficultyGroup.visibility = View.GONE
            loopSwitch.visibility = View.GONE
        }
        // The mode is applied before the chip listener is attached, so restoring duration mode
        // does not run the listener. It calls onDistanceModeChanged itself so the sliders and
        // labels match.
        var byDistance = prefs?.getBoolean("distance_duration_switch", true)
        if (byDistance == false) {
            distanceDurationGroup.clearCheck()
            distanceDurationGroup.check(R.id.byDuration)
            onDistanceModeChanged(R.id.byDuration)
        }
        requireViewById<ImageView>(R.id.back).setOnClickListener(this)

        updateSubmit(btnOk)
        // Checking a new chip also fires this listener for the chip being unchecked. The null
        // check skips the event where no chip is left checked.
        distanceDurationGroup.setOnCheckedChangeListener { chipGroup, checkedId ->
            val chip = chipGroup.findViewById<Chip>(checkedId)
            if (chip != null) {
                onDistanceModeChanged(checkedId)
            }
        }

        // The guide runs only on the first visit. The flag is set right after the first step is
        // shown, so the chain is not shown again even if it is dismissed early.
        if (!PrefsUtils.getPrefBoolean(this, "guide_filter_visit", false)) {
            showGuide(
                getString(R.string.help_duration_title),
                getString(R.string.help_duration_message), R.id.inputLayOut, 1
            )
            PrefsUtils.putPrefBoolean(this, "guide_filter_visit", true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i("advanced_search", "[ALT@@][form_activity] onDestroy1: ")
    }

    // The submit button becomes usable once a country has been chosen
    private fun updateSubmit(btnOk: Button) {
        // The button is never disabled here; it starts disabled in onCreate, and once a country is
        // picked it stays enabled.
        if (selectedFilter != -1)
            btnOk.isEnabled = true
    }

    private fun indexOf(array: Array<String>, value: String): Int {
        for (i in array.indices) {
            if (array[i] == value) {
                return i
            }
        }
        return -1
    }

    private fun saveFilter(
        id: Int, position: Int, parent: AdapterView<*>?,
        il: TextInputLayout?, filterKeyword: String, btnOk: Button
    ) {
        var pos = position
        // Only id 3 maps to the country list. A click gives a position in the adapter, which is
        // turned back into an index of countryNames by name, so the same index works in countryCodes.
        // A restored index (parent null) is used as is.
        if (id == 3) {
            if (parent != null) {
                var name: String = parent.getItemAtPosition(pos) as String
                pos = indexOf(countryNames, name)
                countryCode = countryCodes[pos]
            } else if (pos != -1)
                countryCode = countryCodes[pos]
            selectedFilter = pos
        }
        il!!.isErrorEnabled = false
        val edit = prefs!!.edit()
        // The stored value is the index into countryNames and countryCodes, so those two arrays have
        // to stay in the same order between runs.
        edit.putInt(filterKeyword, pos)
        edit.apply()
        updateSubmit(btnOk)
    }

    /**
     * step numbers the guide steps. Each dismiss opens the next step; step 4 stops the chain
     * when difficulty is hidden, and step 6 ends it.
     */
    private fun showGuide(title: String, description: String, targetViewId: Int, step: Int) {
        GuideView.Builder(this)
            .setTitle(title)
            .setContentText(description)
            .setTargetView(findViewById(targetViewId))
            .setContentTextSize(12)
            .setTitleTextSize(18)
            .setDismissType(DismissType.outside)
            .setGravity(Gravity.auto)
            .setGuideListener {
                // Dismissing a guide step opens the next one
                when (step) {
                    1 -> {
                        showGuide(
                            getString(R.string.help_activity_type_title),
                            getString(R.string.help_activity_type_message), R.id.imageSelector, 2
                        )
                    }

                    2 -> {
                        showGuide(
                            getString(R.string.help_by_distance_title),
                            getString(R.string.help_by_distance_message), R.id.distanceDurationGroup, 3
                        )
                    }

                    3 -> {
                        showGuide(
                            getString(R.string.help_by_range_title),
                            getString(R.string.help_by_range_message), R.id.distanceSlider, 4
                        )
                    }

                    // The difficulty views are hidden when showDifficulty is false, so the chain
                    // ends here rather than pointing at a hidden view.
                    4 -> {
                        if (showDifficulty)
                            showGuide(
                                getString(R.string.help_by_difficulty_title),
                                getString(R.string.help_by_difficulty_message), R.id.difficultyLayout, 5
                            )
                    }

                    5 -> {
                        showGuide(
                            getString(R.string.how_far_from_here),
                            getString(R.string.help_away_km_message), R.id.loopSwitch, 6
                        )
                    }
                }
            }
            .build()
            .show()
    }

    private fun setupCountryDropdown(
        autoCompleteTextView: AutoCompleteTextView,
        countryAdapter: ArrayAdapter<String>,
        filterCountry: Int,
        btnOk: Button,
        inputLayout: TextInputLayout?,
        saveFilterId: Int,
        countryNames: Array<String>,
        filterKeyword: String
    ) {
        autoCompleteTextView.setAdapter(countryAdapter)

        if (filterCountry != -1) {
            saveFilter(saveFilterId, filterCountry, null, inputLayout, filterKeyword, btnOk)
            autoCompleteTextView.setText(
                countryNames[filterCountry],
                false
            )
        } else inputLayout!!.setErrorEnabled(true)

        autoCompleteTextView.setOnItemClickListener {
                parent: AdapterView<*>,
                _: View?,
                position: Int,
                _: Long ->
            saveFilter(
                saveFilterId,
                position,
                parent,
                inputLayout,
                filterKeyword,
                btnOk
            )
        }
    }

    fun onDistanceModeChanged(checkedId: Int) {
        val edit: SharedPreferences.Editor = prefs!!.edit()
        val rangeSlider = requireViewById<RangeSlider>(R.id.distanceSlider)
        val durationSlider = requireViewById<RangeSlider>(R.id.durationSlider)
        val rangeText = requireViewById<TextView>(R.id.rangeText)
        val rangeFromTxt = requireViewById<TextView>(R.id.rangeFromTxt)
        val rangeToTxt = requireViewById<TextView>(R.id.rangeToTxt)
        // Only the visible slider is read back into the fields. The other pair keeps its last
        // values until it is shown again.
        if (checkedId == R.id.byDuration) {
            rangeSlider.visibility = View.GONE
            durationSlider.visibility = View.VISIBLE
            edit.putBoolean("distance_duration_switch", false)
            rangeText.setText(R.string.by_duration)
            durationFrom = durationSlider.values[0].toInt()
            durationTo = durationSlider.values[1].toInt()
            rangeFromTxt.text = durationFrom.toString()
            rangeToTxt.text = durationTo.toString()
        } else {
            durationSlider.visibility = View.GONE
            rangeSlider.visibility = View.VISIBLE
            edit.putBoolean("distance_duration_switch", true)
            rangeText.setText(if (isMiles) R.string.by_distance_miles else R.string.by_distance)
            rangeFrom = rangeSlider.values[0].toInt()
            rangeTo = rangeSlider.values[1].toInt()
            rangeFromTxt.text = converter!!.format(rangeFrom, "", false)
            rangeToTxt.text = converter!!.format(rangeTo, "", false)
        }
        edit.apply()
    }

    private fun applyDifficultyCheck(difficultyGroup: ChipGroup, difficulty: Int) {
        when (difficulty) {
            0 -> difficultyGroup.check(R.id.easy)
            1 -> difficultyGroup.check(R.id.hard)
            2 -> difficultyGroup.check(R.id.medium)
            else -> difficultyGroup.check(R.id.any)
        }
    }

    override fun onClick(v: View) {
        val returnIntent: Intent = Intent()
        when (v.id) {
            R.id.btnOk -> {
                val durationGroup = requireViewById<ChipGroup>(R.id.distanceDurationGroup)
                returnIntent.putExtra("activity_type", activityType)
                // range_from and range_to mean distance or duration depending on this flag, so the
                // caller needs it to read them correctly.
                returnIntent.putExtra("byDistance", (durationGroup.checkedChipId == R.id.byDistance))

                returnIntent.putExtra("c_code", countryCode)
                returnIntent.putExtra("loop_only", loopOnly)
                returnIntent.putExtra("difficulty_type", difficulty)
                if (durationGroup.checkedChipId == R.id.byDistance) {
                    returnIntent.putExtra("range_from", rangeFrom)
                    returnIntent.putExtra("range_to", rangeTo)
                } else {
                    returnIntent.putExtra("range_from", durationFrom)
                    returnIntent.putExtra("range_to", durationTo)
                }

                // Free users never send a distance limit, and the slider's top value 100 also
                // means no limit; both are sent as -1 so the caller treats them alike.
                if (!isPremium || distanceMax == 100)
                    distanceMax = -1
                returnIntent.putExtra("distance_max_away", distanceMax)
                // The stored value is the slider position, not the sent value, so -1 is turned
                // back into 100 and the slider reopens at "show all" instead of an invalid
                // position.
                PrefsUtils.putPrefInt(this, "range_distance_away", if (distanceMax != -1) distanceMax else 100)
                // Both slider pairs are saved whichever mode is active, so switching modes next
                // time restores the hidden slider too.
                PrefsUtils.putPrefInt(this, "duration_from", durationFrom)
                PrefsUtils.putPrefInt(this, "duration_to", durationTo)
                PrefsUtils.putPrefInt(this, "distance_from", rangeFrom)
                PrefsUtils.putPrefInt(this, "distance_to", rangeTo)
                PrefsUtils.putPrefBoolean(this, "loop_only", loopOnly)
                PrefsUtils.putPrefInt(this, "difficulty_type", difficulty)
                setResult(RESULT_OK, returnIntent)
                finish()
            }

            R.id.btnCancel -> {
                // The cancel button returns result code 107 instead of RESULT_CANCELED, while the
                // back icon finishes with no result set.
                val CLOSE_APP_NOW = 107
                setResult(CLOSE_APP_NOW, returnIntent)
                finish()
            }

            R.id.back -> {
                finish()
            }
        }
    }

    /**
     * Premium status is checked again on each resume, for example after returning from the
     * purchase screen. Ads are only set up again when the result is premium.
     */
    override fun onResume() {
        billManager = BillManager(this)

        // This overwrites the "premium" extra read in onCreate.
        isPremium = billManager!!.checkPremium(true, this)
        if (isPremium)
            TrailUtils.loadAd(this, requireViewById(R.id.adView), isPremium)
        super.onResume()
    }


    companion object
}
