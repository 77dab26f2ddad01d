package chatui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import altitude.alarm.erol.apps.R;

/** The chat room's lines in the given row layout: a message shows its sender and text, a notice its text in italics. */
public class MessageAdapter extends ArrayAdapter<ChatMessage> {
    private final int layout;

    public MessageAdapter(Context context, int layout, List<ChatMessage> messages) {
        super(context, layout, messages);
        this.layout = layout;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ChatMessage item = getItem(position);
        TextView user = view.findViewById(R.id.message_user);
        TextView body = view.findViewById(R.id.message_body);
        // A null message marks a notice.
        boolean notice = item.message == null;
        user.setText(item.user);
        // The typeface is set both ways, and the body's visibility too, because rows are recycled
        // between messages and notices.
        user.setTypeface(null, notice ? Typeface.ITALIC : Typeface.BOLD);
        body.setText(item.message);
        // GONE, so a notice row keeps no space for the empty body.
        body.setVisibility(notice ? View.GONE : View.VISIBLE);
        return view;
    }
}
