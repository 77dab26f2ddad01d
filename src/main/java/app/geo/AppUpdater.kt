package app.geo

import altitude.alarm.erol.apps.R

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import L6.a_2
import L6.b_2
import L6.c_2

class AppUpdater(private val act: Activity) {

    companion object

    private val appUpdateManager: b_2 = c_2.a(act)

    /**
     * Fires on every install state change; only state 11 leads to the restart snackbar, and all
     * other states are ignored.
     */
    private val installStateListener: O6.b_2 = O6.b_2 { state ->
        if (state.c() == 11)  { // InstallStatus.DOWNLOADED
            Log.e("AppUpdater", "from installStateUpdatedListener popupSnackbarForCompleteUpdate")
            showRestartSnackbar()
        }
    }

    private fun showUpdateDialog(appUpdateInfo: a_2) {
        val dialogView = LayoutInflater.from(act).inflate(R.layout.layout_alert_medium, null)

        val updateButton = dialogView.findViewById<MaterialButton>(R.id.btnPrimary)
        updateButton.setText(R.string.update)
        val laterButton = dialogView.findViewById<MaterialButton>(R.id.btnSecondary)
        laterButton.setText(R.string.later)
        val title = dialogView.findViewById<TextView>(R.id.textViewTitle)
        val msg = dialogView.findViewById<TextView>(R.id.textViewMessage)
        title.setText(R.string.update_available)
        msg.setText(R.string.an_update_is_available_for_this_app_do_you_want_to_download_and_install_this_update)

        val updateDialog = u6.b_2(act, 2132082998).v(dialogView).a()

        // The dialog is dismissed even when starting the flow throws, so a failed start never
        // leaves it on screen.
        updateButton.setOnClickListener {
            try {
                Log.e("AppUpdater", "startUpdateFlowForResult")
                appUpdateManager.b(
                    appUpdateInfo,
                    0, // 0 for flexible update, AppUpdateType.IMMEDIATE for forced update
                    act,
                    3000
                )
            } catch (e: Exception) {
                Log.e("AppUpdater", "Failed to start app update flow", e)
            }

            updateDialog.dismiss()
        }

        laterButton.setOnClickListener {
            updateDialog.dismiss()
        }

        updateDialog.show()
    }


    /**
     * The dialog appears only when availability is 2 and type 0 is allowed; otherwise the check
     * ends silently.
     */
    fun checkForUpdate() {
        val task = appUpdateManager.e()

        task.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.c() == 2 && // UpdateAvailability.UPDATE_AVAILABLE
                appUpdateInfo.a(0)) { // 0 for flexible, 1 for immediate update
                showUpdateDialog(appUpdateInfo)
            }
            // Runs after every successful check, whether or not an update was offered.
            appUpdateManager.c(installStateListener)
        }
    }

    fun registerListener() {
        appUpdateManager.a(installStateListener)
    }

    fun showRestartSnackbar() {
        Log.e("AppUpdater", "popupSnackbarForCompleteUpdate")
        // LENGTH_INDEFINITE keeps the prompt visible until the user acts on it or it is dismissed.
        val snackbar = Snackbar.make(
            act.findViewById<View>(2131362403),
            act.getString(2132017228),
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.setAction(snackbar.context.getString(R.string.restart)) {
            // The restart step runs only from this tap, never automatically.
            appUpdateManager.d()
        }
        snackbar.r0(ContextCompat.getColor(snackbar.context, R.color.app_light_green))
        snackbar.X()
    }

}
