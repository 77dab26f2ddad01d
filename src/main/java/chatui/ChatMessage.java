package chatui;

/**
 * One line of the chat room: a message (the sender's id, name and text), or a notice (a join or leave, or the
 * screen's own words) that has only the text in place of the name and no message.
 */
public class ChatMessage {
    public final String id;
    public final String user;
    public final String message;

    public ChatMessage(String id, String user, String message) {
        this.id = id;
        this.user = user;
        this.message = message;
    }

    @Override
    public String toString() {
        // A notice has a null message, so only its text shows; a message prints as "user:
        // message".
        return message == null ? user : user + ": " + message;
    }
}
