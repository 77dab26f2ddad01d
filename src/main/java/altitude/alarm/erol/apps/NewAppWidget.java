package altitude.alarm.erol.apps;

import app.geo.PrefsUtils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class NewAppWidget extends AppWidgetProvider {

    /**
     * Shows the stored altitude and distance, or "-" when none has been saved yet.
     */
    public static void updateWidgetViews(RemoteViews views, Context context) {
        String alt = PrefsUtils.getPrefString(context, "widget_alt", "-");
        String dist = PrefsUtils.getPrefString(context, "widget_dist", "-");
        views.setTextViewText(R.id.AltWid, alt);
        views.setTextViewText(R.id.distValWid, dist);
    }


    /**
     * Request code 0 and a plain action intent, so every call with the same action gets the same
     * PendingIntent. Since API 31 a mutability flag must be given.
     */
    protected PendingIntent createActionPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, this.getClass());
        intent.setAction(action);

        if (Build.VERSION.SDK_INT >= 31)
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class sends update broadcasts on to onUpdate; the custom button action is
        // handled below.
        super.onReceive(context, intent);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        ComponentName thisWidget = new ComponentName(context, NewAppWidget.class);

        if ("automaticWidgetSyncButtonClick".equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            updateWidgetViews(views, context);
            // A partial update keeps the click intents that onUpdate set.
            manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thisWidget), views);

            // Start the main activity when it is not running
            if (!activity_main.isTripServiceRunning()) {
                Intent localIntent = new Intent(context, activity_main.class);
                // NEW_TASK is needed because this starts an activity from a broadcast context, not
                // from an activity.
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(localIntent);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        ComponentName thisWidget = new ComponentName(context, NewAppWidget.class);
        views.setOnClickPendingIntent(R.id.automaticWidgetSyncButton, createActionPendingIntent(context, "automaticWidgetSyncButtonClick"));

        Intent localIntent = new Intent(context, activity_main.class);
        int flags;

        flags = PendingIntent.FLAG_IMMUTABLE;
        if (Build.VERSION.SDK_INT >= 31)
            flags = PendingIntent.FLAG_MUTABLE;

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, localIntent, flags);
        views.setOnClickPendingIntent(R.id.backgroundId, pendingIntent);
        updateWidgetViews(views, context);

        // Updates every instance of this provider at once and ignores appWidgetIds.
        appWidgetManager.updateAppWidget(thisWidget, views);
    }
}
