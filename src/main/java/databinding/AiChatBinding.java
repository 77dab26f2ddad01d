package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import altitude.alarm.erol.apps.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;

/** The view binding of R.layout.ai_chat, as the build tools generate it: its root and the views with ids. */
public final class AiChatBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ChipGroup filterActivity;

    @NonNull
    public final LinearLayout messageContainer;

    @NonNull
    public final EditText messageInput;

    @NonNull
    public final MaterialButton sendButton;

    private AiChatBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // These lookups rely on R.layout.ai_chat having every one of these ids, or the fields are
        // null despite @NonNull.
        filterActivity = rootView.findViewById(R.id.filter_activity);
        messageContainer = rootView.findViewById(R.id.messageContainer);
        messageInput = rootView.findViewById(R.id.messageInput);
        sendButton = rootView.findViewById(R.id.sendButton);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AiChatBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent. The layout's root must be a LinearLayout, or the cast throws
        // ClassCastException.
        View root = inflater.inflate(R.layout.ai_chat, null, false);
        return new AiChatBinding((LinearLayout) root);
    }
}
