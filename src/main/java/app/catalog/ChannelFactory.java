package app.catalog;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

/** Makes the notification channels that AlarmReceiver posts its notifications on. */
public final class ChannelFactory {
    private ChannelFactory() {
    }

    /**
     * NotificationChannel exists only from API 26, so callers must check the version first.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
