package com.mapbox.common

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi

object SystemInformationUtils {
    enum class ApplicationUiState {
        UNKNOWN,
        FOREGROUND,
        BACKGROUND
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getAppStateLollipopAndHigher(context: Context): ApplicationUiState {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var state = ApplicationUiState.BACKGROUND

        // Any single task with an id other than -1 is enough for FOREGROUND; an empty task list
        // leaves BACKGROUND.
        am.appTasks.forEach { task ->
            if (task.taskInfo.id != -1) {
                state = ApplicationUiState.FOREGROUND
            }
        }
        return state
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun getAppStateQAndHigher(context: Context): ApplicationUiState {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Returns on the first running task; with no running tasks the result is BACKGROUND.
        am.appTasks.forEach { task ->
            if (task.taskInfo.isRunning) {
                return ApplicationUiState.FOREGROUND
            }
        }
        return ApplicationUiState.BACKGROUND
    }

    @Suppress("DEPRECATION")
    private fun getAppStatePreLollipop(context: Context): ApplicationUiState {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val packageName = context.applicationContext.packageName

        var isInForeground = ApplicationUiState.UNKNOWN
        val maxRunningTasks = 32
        val tasks = am.getRunningTasks(maxRunningTasks)

        for (task in tasks) {
            if (task == null) {
                continue
            }
            val top = task.topActivity ?: continue
            val activityPackageName: String? = top.packageName
            // A null top-activity package never equals this app's package, so such tasks are
            // ignored.
            if (activityPackageName.equals(packageName)) {
                isInForeground = ApplicationUiState.FOREGROUND
            }
        }
        // A full batch of 32 tasks may have cut off this app's task, so the state stays UNKNOWN;
        // only a shorter list is known to be complete and yields BACKGROUND.
        if (tasks.size < maxRunningTasks && isInForeground == ApplicationUiState.UNKNOWN) {
            isInForeground = ApplicationUiState.BACKGROUND
        }
        return isInForeground
    }

    private fun getApplicationUiStateFromActivityManager(context: Context) : ApplicationUiState{
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> getAppStateQAndHigher(context)
            else -> getAppStateLollipopAndHigher(context)
        }
    }

    fun getApplicationUiState(context: Context): ApplicationUiState {
        // The sequence of states is as follows:
        // "Pause" -> "Stop" -> "SaveInstanceState" -> "Destroyed"
        // "Create" -> "Start" -> "Resume" -> "Pause"-> "Stop" -> "SaveInstanceState" -> "Destroyed"
        // "Create" -> "Start" -> "Resume" -> "Pause"-> "Stop" -> "Start" -> "Resume"
        return when (
            SystemInfoService.getActivityState()
        ) {
            SystemInfoService.ActivityState.Destroyed,
            SystemInfoService.ActivityState.Stopped,
            SystemInfoService.ActivityState.SaveInstanceState,
            SystemInfoService.ActivityState.Paused -> ApplicationUiState.BACKGROUND
            SystemInfoService.ActivityState.Created,
            SystemInfoService.ActivityState.Started,
            SystemInfoService.ActivityState.Resumed -> {
                // Double checking the state while activity is in some of the app-related states
                if (getApplicationUiStateFromActivityManager(context) == ApplicationUiState.BACKGROUND) {
                    ApplicationUiState.BACKGROUND
                } else {
                    ApplicationUiState.FOREGROUND
                }
            }
            SystemInfoService.ActivityState.Unknown -> {
                // Both branches called here return only FOREGROUND or BACKGROUND, never UNKNOWN.
                getApplicationUiStateFromActivityManager(context)
            }
        }
    }

    @JvmStatic
    fun getApplicationUiState(): ApplicationUiState {
        return getApplicationUiState(MapboxSDKCommon.context)
    }
}
