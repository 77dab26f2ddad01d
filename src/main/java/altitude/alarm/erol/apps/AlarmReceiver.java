package altitude.alarm.erol.apps;

import app.map.NotificationsCallback;
import app.map.TrailsCallback;

import model.UserQuery;

import app.geo.PrefsUtils;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.catalog.ChannelFactory;
import app.catalog.Trip;

import app.notes.db.NotificationStore;

import app.notes.model.UserNotification;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import app.trip.Calibration;

import altitude.alarm.erol.apps.tracks_search.ui.routes.SearchCategories;
import altitude.alarm.erol.apps.tracks_search.ui.routes.TracksSearchRoutes;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;


/**
 * Handles boot and the three repeating alarms scheduled below; each alarm is told apart only by
 * its action string.
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static void createTrailsChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must equal the one given to the builder in sendExploreNewTrailsNotification,
            // or on Android 8 and later the notification is not shown.
            String channelId = "channel_recommended_trails";
            String channelName = context.getString(R.string.notification_channel_recommended_trails_name);

            NotificationChannel channel = ChannelFactory.create(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    private void createDefaultChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the channel id used by sendWeeklySummary.
            String channelId = "1";
            String channelName = context.getString(R.string.summary_channel_name);

            NotificationChannel channel = ChannelFactory.create(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void createCommentsChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the channel id used by sendTrailsNotification.
            String channelId = "channel_comments";
            String channelName = context.getString(R.string.comments);

            NotificationChannel channel = ChannelFactory.create(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void scheduleCommentsAlarm(Context context) {
        // 86,400,000 ms; added once below to push a start time that has passed to the same hour
        // tomorrow.
        final long ONE_DAY = 1000L * 60L * 60L * 24L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Set the alarm to start at 12:00 p.m.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        // Seconds and milliseconds keep their current values, so the first trigger falls within
        // the minute after 12:00.
        calendar.set(Calendar.MINUTE, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("my_trails_action");
        // All three alarms use request code 0; their differing actions keep the PendingIntents
        // apart, and rescheduling one action replaces its earlier alarm instead of adding a
        // second.
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }

        long millis = calendar.getTimeInMillis();
        // If noon has already passed today, the first trigger moves a day ahead rather than firing
        // at once.
        if (System.currentTimeMillis() > millis) {
            millis += ONE_DAY;
        }
        // Inexact repeating lets the system batch delivery, so the alarm may arrive well after
        // noon; RTC_WAKEUP wakes the device for it.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, millis, ONE_DAY, pendingIntent);
        calendar.setTimeInMillis(millis);
        Log.w("AlarmReceiver", "[ALT@@] SetCommentsAlarmManager set to " + calendar.getTime());
    }

    public static void scheduleRecommendedTrailsAlarm(Context context) {
        final long ONE_DAY = 1000L * 60L * 60L * 24L;
        // 1,209,600,000 ms between runs, while the first run still waits at most one day.
        final long TWO_WEEKS = 1000L * 60L * 60L * 24L * 14;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("recommended_trails_action");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);

        long millis = calendar.getTimeInMillis();
        if (System.currentTimeMillis() > millis) {
            millis += ONE_DAY;
        }
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, millis, TWO_WEEKS, pendingIntent);
        calendar.setTimeInMillis(millis);
        Log.w("AlarmReceiver", "[ALT@@] DEV_DEBUG SetRecommendedTrailsAlarmManager set to " + calendar.getTime());
    }

    public static void scheduleWeeklySummaryAlarm(Context context) {
        final long ONE_DAY = 1000L * 60L * 60L * 24L;
        // 604,800,000 ms between runs; the first run is the next noon, whatever weekday that is.
        final long WEEK = 1000L * 60L * 60L * 24L * 7;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Set the alarm to start at 12:00 p.m.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("my_summary_action");
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }

        long millis = calendar.getTimeInMillis();
        if (System.currentTimeMillis() > millis) {
            millis += ONE_DAY;
        }
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, millis, WEEK, pendingIntent);
        calendar.setTimeInMillis(millis);
        Log.w("AlarmReceiver", "[ALT@@] SetWeeklyAlarmManager set to " + calendar.getTime());
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms do not survive a reboot, so all are registered again here; the weekly one only if
        // the user turned it on.
        if (Objects.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            // Set the alarm here.
            boolean weekly = PrefsUtils.getPrefBoolean(context, "key_notification_weekly_summary", false);
            if (weekly) {
                scheduleWeeklySummaryAlarm(context);
            }
            scheduleCommentsAlarm(context);
            scheduleRecommendedTrailsAlarm(context);

            return;
        } else if (intent.getAction() == null) {
            Log.e("TAG", "DEV_DEBUG SHIT4");
            return;
        }

        // The trails server's address is read through the map SDK's application context (TracksSearchRoutes).
        com.mapbox.mapboxsdk.Mapbox.getInstance(context.getApplicationContext());
        Log.w("AlarmReceiver", "[ALT@@] DEV_DEBUG onReceive " + intent.getAction());
        String action = intent.getAction();

        // These strings must equal the actions set by the schedule methods above.
        switch (action) {
            case "my_summary_action":
                Log.w("AlarmReceiver", "[ALT@@] MY_SUMMARY_ACTION");
                // The channel is created on every run; recreating an existing one keeps it and the
                // user's settings for it.
                createDefaultChannel(context);
                Calendar weekBegin = Calendar.getInstance();
                Calibration weekStats = Trip.computeWeekStats(context.getApplicationContext(), true, weekBegin);
                sendWeeklySummary(context, weekStats);
                break;
            case "my_trails_action":
                Log.w("AlarmReceiver", "[ALT@@] MY_TRAILS_ACTION");
                createCommentsChannel(context);
                downloadNewNotifications(context);
                break;
            case "recommended_trails_action":
                Log.e("TAG", "DEV_DEBUG SHIT3");
                createTrailsChannel(context);
                downloadRecommendedTrails(context);
                break;
            default:
                break;
        }
    }

    private void downloadNewNotifications(Context context) {
        Log.w("AlarmReceiver", "[ALT@@] downloadAsyncMyNewNotifications");

        // The stored time defaults to 0 and is read before being overwritten, so the fetch gets
        // the previous run's time.
        SharedPreferences prefs = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long last = prefs.getLong("last_notification_fetch_time_2", 0);
        long diff =  now - last;
        // Skips only when the clock reads earlier than the stored time.
        if (diff > 0) {

            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser user = mAuth.getCurrentUser();
            // Signed-out users fetch nothing and keep their stored time.
            if (user != null ) {

                // Saved before the request, so a failed request is not retried from the older time
                // next run.
                prefs.edit()
                        .putLong("last_notification_fetch_time_2", now)
                        .apply();

                CompositeDisposable disposables = new CompositeDisposable();
                String id = user.getUid();

                NotificationsCallback callback = (success, result, offset) -> {
                    if (success) {
                        if (result != null) {

                            int counter = 0;
                            // Unchecked cast; any other element type fails with ClassCastException
                            // inside the loop.
                            for (UserNotification notification : (List<UserNotification>) result) {
                                // Each item opens and closes its own store.
                                try (NotificationStore store = new NotificationStore(context)) {

                                    notification.read = "0";
                                    // Only inserts reporting true are counted, so items the store
                                    // rejects do not trigger the notification.
                                    if (store.insertNotification(notification)) {
                                        ++counter;
                                    }
                                }
                            }
                            if (counter > 0) {
                                sendTrailsNotification(context, context.getString(R.string.notifications_new_notifications));
                            }
                        }
                    } else {
                        Log.i("AlarmReceiver","[ALT@@][AlarmRec][downloadAsyncMyNewNotifications] notification Error occurred!");
                    }
                    // Runs on success and failure alike, releasing this fetch's subscriptions.
                    disposables.clear();
                };

                TracksSearchRoutes.RouteApi.getUserNotifications(callback, disposables, id, last);
            }
        }
    }

    private void downloadRecommendedTrails(Context context) {
        Log.e("TAG", "DEV_DEBUG SHIT");
        Log.e("TAG", "downloadAsyncRecommendedTrails enter");
        SearchCategories searchCategories = new SearchCategories(2);
        // Lets the callback post at most once even if loadAll calls it several times.
        AtomicBoolean trailNotificationSent = new AtomicBoolean(false);

        // An unset location reads as 0.0, 0.0 and an unset activity type as -1; both reach the
        // query as they are.
        double lat = PrefsUtils.getPrefDouble(context, "key_lat_new", 0.0);
        double lon = PrefsUtils.getPrefDouble(context, "key_lon_new", 0.0);
        int activity_type = PrefsUtils.getPrefInt(context, "filterActType", -1);
        String country_code = "US";

        UserQuery query = new UserQuery(lat, lon, country_code, 2, activity_type);
        TrailsCallback callback = (success, result, skipCount) -> {
            // notify only once, and only when results were found
            if (result != null) {
                int size = result.size();
                if (size > 0 && !trailNotificationSent.get()) {
                    Log.e("TAG", "downloadAsyncRecommendedTrails getRecommandedRoutes got documents. size " + size);

                    trailNotificationSent.set(true);
                    sendExploreNewTrailsNotification(context);
                } else {
                    Log.e("TAG", "downloadAsyncRecommendedTrails getRecommandedRoutes Error getting documents. ");
                }
            } else {
                Log.e("TAG", "downloadAsyncRecommendedTrails result is null");
            }
        };
        Log.e("TAG", "downloadAsyncRecommendedTrails recommender.recommendTrails ");
        searchCategories.loadAll(query, callback);
    }

    private void sendExploreNewTrailsNotification(Context context) {
        Log.e("TAG", "DEV_DEBUG SHIT0");
        Log.w("AlarmReceiver", "[ALT@@] sendExploreNewTrailsNotification");
        Intent notificationIntent = new Intent(context, activity_main.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.setAction("ACTION_EXPLORE_TRAILS");

        // Low 32 bits of the clock; a fresh request code each time keeps earlier notifications'
        // PendingIntents from being replaced.
        int requestCode = (int) System.currentTimeMillis();

        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_MUTABLE);

        // Action buttons
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(null, context.getString(R.string.explore),
                pendingIntent).build();

        String contentText = context.getString(R.string.explore_new_trails_content_text);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_recommended_trails")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.explore_new_trails))
                .setContentText(contentText)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .addAction(action);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Without POST_NOTIFICATIONS granted the notification is dropped silently.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Log.e("TAG", "DEV_DEBUG SHIT1");
            return;
        }
        // A fixed id per notification kind, so a new one replaces any still showing: 6 here, 2 for
        // the weekly summary, 5 for trails.
        notificationManager.notify(6, builder.build());
    }

    private void sendWeeklySummary(Context context, Calibration weekStats) {
        // No notification when there are no stats or gain is zero.
        if (weekStats == null) {
            return;
        }
        if (weekStats.gain == 0) {
            return;
        }
        // Create a notification
        double unitsFactor;
        float distanceFactor;
        String distanceUnit;
        String heightUnit;
        // Uses locale grouping and decimal marks with at most two fraction digits, so 12.3456
        // shows as 12.35.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        // "1" selects kilometres and metres; any other stored value selects miles and feet.
        String pref_units = PrefsUtils.getPrefString(context, "key_units", "1");
        if (pref_units.equals("1")) {
            unitsFactor = 1.0;
            distanceFactor = 1.f;
            distanceUnit = "KM";
            heightUnit = "M";
        } else {
            distanceFactor = 0.621371f;
            unitsFactor = 0.3048;
            distanceUnit = "MI";
            heightUnit = "FT";
        }
        // gain is treated as kilometres here and in the goal below; 10 km gives 6.21 MI.
        double prefDistance = weekStats.gain * distanceFactor;
        Object[] distArgs = new Object[2];
        distArgs[0] = context.getString(R.string.weekly_summary_notification_title_summary);
        distArgs[1] = numberFormat.format(prefDistance) + distanceUnit;
        String title = MessageFormat.format("{0} {1} ", distArgs);

        // Heights are divided by 0.3048 to give feet, so 100 m shows as 328.08 FT.
        double prefAscent = weekStats.steps / unitsFactor;
        String ascent = numberFormat.format(prefAscent) + heightUnit;
        // Truncated to whole units before formatting, unlike the value above.
        double prefMaxAltitude = (int)(weekStats.scaleFactor / unitsFactor);
        String maxAltitude = numberFormat.format(prefMaxAltitude) + heightUnit;
        int weekly_goal_in_km = PrefsUtils.getPrefInt(context, "weekly_goal_km", -1);
        double weekly_percentage = 0;
        // -1 means no goal and leaves the goal line empty; 30 of 40 km shows 75, and a goal of 0
        // with positive gain gives infinity, so it shows 100.
        if (weekly_goal_in_km > -1) {
            weekly_percentage = (weekStats.gain / (double) weekly_goal_in_km) * 100;
            if (weekly_percentage > 100) {
                weekly_percentage = 100;
            }
        }
        String content = "";
        if (weekly_percentage != 0) {
            content = MessageFormat.format("{0} {1}% {2}", context.getString(R.string.goal), weekly_percentage, context.getString(R.string.achieved));
        }

        content = MessageFormat.format(
            "{0}\n\n{1}: {2}\n{3}: {4}\n{5}: {6} \n{7}",
        context.getString(R.string.weekly_summary_notification_text_beginning),
            context.getString(R.string.distance),
                distArgs[1],
                context.getString(R.string.ascent),
                ascent,
                context.getString(R.string.max_altitude),
                maxAltitude,
                content
        );

        Intent notificationIntent = new Intent(context, activity_main.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.weekly_summary))
                .setContentText(title)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        notificationManager.notify(2, builder.build());
    }

    private void sendTrailsNotification(Context context, String title) {
        Log.w("AlarmReceiver", "[ALT@@] sendTrailsNotification");
        // Create a notification
        Intent notificationIntent = new Intent(context, activity_main.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_comments")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.my_trails))
                .setContentText(title)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        notificationManager.notify(5, builder.build());
    }

}
