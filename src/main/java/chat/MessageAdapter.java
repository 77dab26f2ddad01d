package chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import altitude.alarm.erol.apps.R;
import app.geo.TrailUtils;

/** Shows the trail-condition reports, each in the given row layout (author, kind, date and text). */
public class MessageAdapter<T extends ChatMessage> extends ArrayAdapter<T> {
    private final int layout;

    public MessageAdapter(Context context, int layout, List<T> messages) {
        super(context, layout, messages);
        this.layout = layout;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        // A recycled row is reused; otherwise the row is inflated against parent without being
        // attached, since the ListView adds it.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        // Every field is set on each call, so a recycled row shows nothing from its last item. A
        // null date prints as empty text instead of reaching formatDate.
        ChatMessage message = getItem(position);
        ((TextView) view.findViewById(R.id.message_author)).setText(message.author);
        ((TextView) view.findViewById(R.id.message_type)).setText(message.type);
        ((TextView) view.findViewById(R.id.message_date)).setText(message.date == null ? "" : TrailUtils.formatDate(message.date, "yyyy-MM-dd HH:mm"));
        ((TextView) view.findViewById(R.id.message_text)).setText(message.text);
        return view;
    }
}
