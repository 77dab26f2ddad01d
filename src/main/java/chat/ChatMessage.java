package chat;

import android.content.Context;

import java.util.Date;

/** One trail-condition report in the list: who wrote it, the kind of report (name and number), when, and its text. */
public class ChatMessage {
    public final String author;
    public final String type;
    public final int typeNo;
    /**
     * May be null; MessageAdapter then shows an empty date.
     */
    public final Date date;
    public final String text;

    public ChatMessage(String author, String type, int typeNo, Date date, String text, Context context) {
        this.author = author;
        this.type = type;
        this.typeNo = typeNo;
        this.date = date;
        this.text = text;
    }
}
