package dialogs

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * A message with up to three buttons (negative, neutral, positive): each shows with its text when its visibility
 * is View.VISIBLE, and any of them closes the dialog.
 */
class MessageDialog(
    context: Context, title: String, message: String,
    negative: String?, neutral: String?, positive: String?,
    negativeVisibility: Int, neutralVisibility: Int, positiveVisibility: Int
) {
    /**
     * Each button is added with a null listener, so a tap only closes the dialog. A button whose
     * visibility is INVISIBLE or GONE is never added.
     */
    private val dialog: AlertDialog = MaterialAlertDialogBuilder(context).setTitle(title).setMessage(message).apply {
        if (negativeVisibility == View.VISIBLE) setNegativeButton(negative, null)
        if (neutralVisibility == View.VISIBLE) setNeutralButton(neutral, null)
        if (positiveVisibility == View.VISIBLE) setPositiveButton(positive, null)
    }.create()

    fun show() = dialog.show()
}
