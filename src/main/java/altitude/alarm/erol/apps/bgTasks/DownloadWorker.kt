package altitude.alarm.erol.apps.bgTasks

import app.geo.PrefsUtils
import app.geo.ServerApi

import app.trip.TripRepository

import android.content.Context
import android.util.Log

import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.LinkedBlockingQueue

class DownloadWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    private val TAG = "DownloadWorker"

    override fun doWork(): ListenableWorker.Result {
        val con: Context = applicationContext
        // A missing "file_names" entry makes the !! below throw, failing the work.
        val fileNames : Array<String>? = inputData.getStringArray("file_names")
        Log.e(TAG, "StartTrailDownload size: " + fileNames?.size)
        val handled = LinkedBlockingQueue<Boolean>()
        ServerApi.downloadTrailsFromDb(con, fileNames!!.toList()) { handleTrails(this, con, it); handled.put(it != null) }

        // The work ends once handleTrails has run for the first answer: success when the trails
        // were stored, failure when a file could not be fetched ("trails_fetched" stays unset).
        return if (handled.take()) ListenableWorker.Result.success() else ListenableWorker.Result.failure()
    }

    companion object{
        private  fun handleTrails(worker: DownloadWorker, con: Context?, holders: List<TripRepository.TripRecord?>?) {
            // A null list logs an error and returns early, so "trails_fetched" is not set.
            if (holders == null) {
                Log.e(worker.TAG, "download trail: no trails, error.")
                return
            }
            for (th in holders) {
                if (th != null) {
                    Log.w(worker.TAG, "download trail: downloadTrailFromDB. " + th.title + " Size " + holders.size)
                    TripRepository.recordToJson(th, true)
                }
            }
            // The flag is set even when every record was null or the list was empty.
            PrefsUtils.putPrefBoolean(con, "trails_fetched", true)
        }
    }
}
