package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.trip.TripRepository

/**
 * The host activity's side of the shared-trail sheet (NorriTecFragment): the trail that the user turned down, and
 * whether a start was refused by the gate.
 */
class SharedTrailViewModel : ViewModel() {
    /** The trail that the sheet had loaded when the user cancelled it (null when its file had not come yet). */
    val cancelledTrail = MutableLiveData<TripRepository.TripRecord?>()

    /** True once the user asked to start a trail that TripGate did not let start. */
    val startUnavailable = MutableLiveData(false)

    fun onTrailCancelled(trail: TripRepository.TripRecord?) {
        // Setting value must happen on the main thread.
        cancelledTrail.value = trail
    }

    fun onStartUnavailable() {
        // Nothing here resets this flag, so once true it is handed again to every new observer,
        // for example after a configuration change.
        startUnavailable.value = true
    }
}
