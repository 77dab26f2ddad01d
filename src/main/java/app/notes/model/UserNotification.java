package app.notes.model;

/**
 * A notification of the trails server for the signed-in user (a rating, comment or upload on a trail), as
 * NotificationStore keeps it; read is "0" until the user has seen it.
 */
public class UserNotification {
    public String id;
    public String type;
    public String trailId;
    public String rating;
    public String uploaderId;
    public String userId;
    public String trailName;
    /**
     * read is a String, not a boolean: "0" means unseen.
     */
    public String read;
}
