package norriTec

import altitude.alarm.erol.apps.R
import app.geo.ServerApi
import app.geo.PrefsUtils
import app.geo.TrailUtils
import app.catalog.UnitSettings
import app.trip.TripRepository
import dialogs.MessageDialog
import gate.TripGate
import viewmodel.SharedTrailViewModel
import altitude.alarm.erol.apps.tracks_search.ui.routes.TracksSearchRoutes

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels

import com.google.android.material.button.MaterialButton
import com.google.firebase.storage.FirebaseStorage

import java.io.ByteArrayInputStream
import java.text.NumberFormat

class NorriTecFragment : com.google.android.material.bottomsheet.BottomSheetDialogFragment() {

    // Obtain the shared ViewModel
    private val viewModel: SharedTrailViewModel by activityViewModels()

    private var trail: TripRepository.TripRecord? = null
    
    private fun loadTrailFile(fileName: String, view: View) {
        val storage = FirebaseStorage.getInstance()
        val storageRef = storage.reference
        val pathReference = storageRef.child("routes_comp/${fileName}")
        // The limit is 4 MiB (1024 * 1024 * 4 = 4,194,304 bytes). A larger file makes getBytes
        // fail and goes to the failure listener.
        val maxBytes: Long = 1024L * 1024L * 4L
        pathReference.getBytes(maxBytes).addOnSuccessListener {
            try {
                val context = requireContext()
                val decompressed = TrailUtils.decompress(it)
                val inputStream = ByteArrayInputStream(decompressed)
                val outputPath = context.filesDir.path + "trip.json"
                trail = TripRepository.readRecord(inputStream, outputPath, null)
                val trailStart = view.findViewById<MaterialButton>(R.id.startTrail)
                val trailCancel = view.findViewById<MaterialButton>(R.id.cancel_trail)
                // Start and cancel are enabled only once a record has been parsed. After a failed
                // download or parse they keep their layout state.
                trailStart.isEnabled = true
                trailCancel.isEnabled = true
            } catch (e:Exception) {
                // A decompress or parse error leaves trail unset, so onStartClicked returns
                // without starting.
                return@addOnSuccessListener
            }
        }.addOnFailureListener {
            // Download errors are ignored
        }
    }

    private fun loadTrailDetails(fileName: String) {
        val storage = FirebaseStorage.getInstance()
        val context = requireContext()
        val trailImage = requireView().findViewById<ImageView>(R.id.trailImage)

        // "peak.json" splits to ["peak", ""], the trailing empty part is dropped, and the image is
        // "peak.jpg". A name without ".json" is used whole.
        val pathSegments = fileName.split(".json".toRegex())
        val nonEmptySegments = pathSegments.dropLastWhile { it.isEmpty() }
        ServerApi.loadImage(context, trailImage, nonEmptySegments.toTypedArray()[0] + ".jpg", storage)

        // The preference is read once, before the request. Only the value "1" selects metric
        // formatting.
        val metricSetting = PrefsUtils.getPrefString(context, "key_units", "1")
        TracksSearchRoutes.getTrailByName( {
            Log.i("NorriTecInfo", "Trail: $it")
            val metric = metricSetting.equals("1")
            val formatter = TrailUtils.UnitFormatter(metric)
            // The reply can arrive after the view is destroyed. In that case nothing is updated.
            view?.let { view ->
                view.findViewById<TextView>(R.id.trailName).text = it.title

                val trailSpeedTextView = view.findViewById<TextView>(R.id.trailSpeed)
                val trailDescriptionTextView = view.findViewById<TextView>(R.id.trailDescription)
                trailDescriptionTextView.text = it.description
                val trailAuthorTextView = view.findViewById<TextView>(R.id.trailAuthor)
                trailAuthorTextView.text = it.author

                // -1.0 marks an unknown distance or duration. Speed is shown only when both are
                // known.
                if(it.distanceMetric != -1.0 && it.diffSec != -1.0) {
                    // calculate speed
                    var metricUnits: String
                    var multiplier: Float
                    // The speed unit follows UnitSettings.metric, not the key_units value read
                    // above.
                    if (!UnitSettings.metric) {
                        metricUnits = "mp/h"
                        multiplier = 0.621371f
                    } else {
                        metricUnits = "km/h"
                        multiplier = 1.0f
                    }
                    val nb = NumberFormat.getInstance()
                    nb.maximumFractionDigits = 1
                    // Duration is in seconds, so /3600 gives hours. For example, 12 over 7200 s
                    // gives 6 km/h, or 12 * 0.621371 / 2 ≈ 3.7 mp/h.
                    val speed = nb.format((it.distanceMetric * multiplier) / (it.diffSec / 3600))
                    trailSpeedTextView.text = "${speed}${metricUnits}"
                }

                val trailDistanceValue = it.distanceMetric.toFloat()
                val trailDistance = view.findViewById<TextView>(R.id.trailDistance)
                // An unknown distance (-1) hides the field entirely.
                if (trailDistanceValue == -1.0f) {
                    trailDistance.visibility = View.GONE
                } else {
                    trailDistance.text = formatter.formatLongDistance(trailDistanceValue, "", true)
                    trailDistance.visibility = View.VISIBLE
                }

                val trailHeightGain = view.findViewById<TextView>(R.id.trailHeightGain)
                trailHeightGain.text = formatter.formatShortDistance(it.elevationM.toFloat(), "", true)

                val trailDuration = it.diffSec
                val trailDurationTextView = view.findViewById<TextView>(R.id.trailDuration)
                // An unknown duration leaves the field at its layout visibility.
                if (trailDuration != -1.0) {
                    trailDurationTextView.text = TrailUtils.formatDuration(trailDuration)
                    trailDurationTextView.visibility = View.VISIBLE
                }

                val trailUploadTime = it.uploadTime
                val trailUploadTimeTextView = view.findViewById<TextView>(R.id.trailUploadTime)
                if (trailUploadTime != -1.0) {
                    trailUploadTimeTextView.text = TrailUtils.formatDuration(trailUploadTime)
                    trailUploadTimeTextView.visibility = View.VISIBLE
                }

                // set trail type
                val trailTypeView = view.findViewById<MaterialButton>(R.id.trailType)
                val trailTypeIdx = it.actType
                // Only indices 0..11, the 12 activity types, map to an icon. Any other value
                // leaves the button hidden.
                if (trailTypeIdx in 0..11) {
                    val iconRes = TrailUtils.getMarkerIconRes(trailTypeIdx)
                    trailTypeView.icon = ContextCompat.getDrawable(requireContext(), iconRes)
                    trailTypeView.visibility = View.VISIBLE
                }

                // show the difficulty only for trails with fewer than 150 waypoints
                val waypoints = it.waypointCount
                val difficultView = view.findViewById<View>(R.id.trailDifficulty)
                // -1 means an unknown waypoint count, which also hides the difficulty row.
                if (waypoints < 150 && waypoints > -1) {
                    difficultView.visibility = View.VISIBLE
                }
                // difficulty level from the height gain
                val trailDifficulty = view.findViewById<TextView>(R.id.trailDifficultyLevel)
                var difficultyLevel = getString(R.string.moderate)
                val heightGain = it.elevationM
                // Up to 150 is easy and 400 or more is hard. Anything between, for example 250,
                // stays moderate.
                if(heightGain <= 150){
                    difficultyLevel = getString(R.string.easy)
                }else if(heightGain >= 400){
                    difficultyLevel = getString(R.string.hard)
                }
                trailDifficulty.text = difficultyLevel
                trailDifficulty.visibility = View.VISIBLE
            }
        }, {
            Log.e("NorriTecInfo", "Error: $it")
        }, fileName)
    }
    
    private fun bindButtons(view: View) {
        val cancelButton = view.findViewById<MaterialButton>(R.id.cancel_trail)
        // trail may still be null here if the file has not loaded.
        cancelButton.setOnClickListener(this::onCancelClicked)
        val startButton = view.findViewById<MaterialButton>(R.id.startTrail)
        val progressBar: ProgressBar = view.findViewById(R.id.startTrailProgressBar)
        startButton.setOnClickListener { onStartClicked(progressBar, it) }
    }

    private fun onCancelClicked(view: View) {
        viewModel.onTrailCancelled(trail)
        dismiss()
    }
    
    private fun onStartClicked(progressBar: ProgressBar, view: View) {
        // The gate is checked before trail, so an unavailable start is reported even while the
        // file is loading.
        if(TripGate.canStart()) {
            if(trail == null) {
                return
            }
            progressBar.visibility = View.VISIBLE
            TripRepository.recordToJson(trail!!, true)
            val context = requireContext()
            MessageDialog(context
                , getString(R.string.view_existing_tracks)
                , getString(R.string.trip_started_msg)
                , null
                , null
                , getString(R.string.ok)
                , View.GONE
                , View.GONE
                , View.VISIBLE
            ).show()
            progressBar.visibility = View.GONE
        } else {
            viewModel.onStartUnavailable()
        }
    }

    override fun getTheme(): Int = R.style.NorriTecTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
        ): View? = inflater.inflate(R.layout.trail_drawer, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            bindButtons(view)

            // This makes the sheet full width and only as tall as its content.
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Get the trailDescription from the arguments
            val bundle = arguments
            if (bundle != null) {
                val trailDescriptionTextView = view.findViewById<TextView>(R.id.trailDescription)
                val trailDescription = bundle.getString("trailDescription")
                trailDescriptionTextView.text = trailDescription
                try {
                    // The same "trailName" argument is both the id for fetchTrail and the storage
                    // file name.
                    val trailName = bundle.getString("trailName")
                    if (trailName != null) {
                        loadTrailDetails(trailName)
                    }
                    val trailFile = bundle.getString("trailName")
                    if (trailFile != null) {
                        loadTrailFile(trailFile, view)
                    }
                }catch (e:Exception){
                    Log.e(tag, "Error: $e")
                }
            }
        }
}
