package altitude.alarm.erol.apps.bgTasks

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

class UploadWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    private val workerTag: String = "DownloadWorker"

    /**
     * Returning success means WorkManager will not retry this work.
     */
    override fun doWork(): Result {
        // Both input values are read but unused; the worker always reports success whatever they
        // hold.
        val functionName = inputData.getString("function_name")
        val args = inputData.getStringArray("arguments")
        return Result.success()
    }
}
