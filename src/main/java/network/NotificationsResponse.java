package network;

import java.util.List;

import app.notes.model.UserNotification;

/** The trails server's notifications for a user. */
public class NotificationsResponse {
    /**
     * Gson fills this from the JSON field of the same name and leaves it null when that field is
     * absent.
     */
    public List<UserNotification> notifications;
}
