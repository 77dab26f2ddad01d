package network;

import java.util.List;
import java.util.Map;

/** The trails server's notifications for a user. */
public class NotificationsResponse {
    public List<Map<String, Object>> notifications;
}
