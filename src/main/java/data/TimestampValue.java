package data;

import java.io.Serializable;
import java.util.Date;

/** A point in time stored with a trail-condition comment (the "TimeStamp" entry of its map). */
public class TimestampValue implements Serializable {
    /**
     * Stores millis rather than the Date, so later changes to the caller's Date do not change it.
     * getDate returns a new Date each time.
     */
    private final long millis;

    public TimestampValue(Date date) {
        this.millis = date.getTime();
    }

    public Date getDate() {
        return new Date(millis);
    }
}
