package chat;

import java.util.Date;

/** The older trail-updates screen's report: a ChatMessage whose kind is the trail's condition. */
public class MessageItem extends ChatMessage {
    public MessageItem(String author, String condition, int conditionIndex, Date date, String comment) {
        // Passes null for the context; conditionIndex becomes typeNo.
        super(author, condition, conditionIndex, date, comment, null);
    }
}
