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
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

class AppUpdater(private val act: Activity) {

    companion object

    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(act)

    /**
     * Fires on every install state change; only DOWNLOADED leads to the restart snackbar, and all
     * other states are ignored.
     */
    private val installStateListener: InstallStateUpdatedListener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED)  {
            Log.e("AppUpdater", "from installStateUpdatedListener popupSnackbarForCompleteUpdate")
            showRestartSnackbar()
        }
    }

    private fun showUpdateDialog(appUpdateInfo: AppUpdateInfo) {
        val dialogView = LayoutInflater.from(act).inflate(R.layout.layout_alert_medium, null)

        val updateButton = dialogView.findViewById<MaterialButton>(R.id.btnPrimary)!!
        updateButton.setText(R.string.update)
        val laterButton = dialogView.findViewById<MaterialButton>(R.id.btnSecondary)!!
        laterButton.setText(R.string.later)
        val title = dialogView.findViewById<TextView>(R.id.textViewTitle)!!
        val msg = dialogView.findViewById<TextView>(R.id.textViewMessage)!!
        title.setText(R.string.update_available)
        msg.setText(R.string.an_update_is_available_for_this_app_do_you_want_to_download_and_install_this_update)

        val updateDialog = MaterialAlertDialogBuilder(act, R.style.AppUpdateDialog).setView(dialogView).create()

        // The dialog is dismissed even when starting the flow throws, so a failed start never
        // leaves it on screen.
        updateButton.setOnClickListener {
            try {
                Log.e("AppUpdater", "startUpdateFlowForResult")
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE, // AppUpdateType.IMMEDIATE for forced update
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
     * The dialog appears only when an update is available and a flexible one is allowed; otherwise
     * the check ends silently.
     */
    fun checkForUpdate() {
        val task = appUpdateManager.appUpdateInfo

        task.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                showUpdateDialog(appUpdateInfo)
            }
            // Runs after every successful check, whether or not an update was offered.
            appUpdateManager.unregisterListener(installStateListener)
        }
    }

    fun registerListener() {
        appUpdateManager.registerListener(installStateListener)
    }

    fun showRestartSnackbar() {
        Log.e("AppUpdater", "popupSnackbarForCompleteUpdate")
        // LENGTH_INDEFINITE keeps the prompt visible until the user acts on it or it is dismissed.
        val snackbar = Snackbar.make(
            act.findViewById<View>(R.id.contentLayout)!!,
            act.getString(R.string.update_downloaded),
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.setAction(snackbar.context.getString(R.string.restart)) {
            // The restart step runs only from this tap, never automatically.
            appUpdateManager.completeUpdate()
        }
        snackbar.setActionTextColor(ContextCompat.getColor(snackbar.context, R.color.app_light_green))
        snackbar.show()
    }

}
