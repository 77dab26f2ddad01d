package app.map;

import java.util.List;

/** Receives the user's notifications from the trails server: success, the notifications (null on failure) and the next page. */
public interface NotificationsCallback {
    /**
     * result is null when success is false; offset starts the next page.
     */
    void onResult(boolean success, List<?> result, int offset);
}
